/*
 * Opens TimelinePhotoScreenActivity with a post of three medias built from JSON, passing the post
 * and its second media as extras keyed by their class simple names. The test checks that the pager
 * holds all three medias, the video included, and starts at the tapped media's index.
 */
package id.code.onta.android.activity.timeline;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import id.code.onta.android.Host;
import id.code.onta.android.R;
import id.code.onta.android.model.timeline.TimelineMediaModel;
import id.code.onta.android.model.timeline.TimelinePostModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimelinePhotoScreenActivityTest {

    @Test
    public void opensOnTheTappedMediaOfThePost() throws Exception {
        // Only the backend is started, with no sign-in, and the post is built locally and never
        // sent.
        Host.startBackend();
        TimelinePostModel post = new TimelinePostModel(new JSONObject().put("id", 9).put("message", "Three days in Flores")
                .put("medias", new JSONArray()
                        .put(new JSONObject().put("id", 1).put("mediaType", 0).put("mediaPath", "media/posts/flores-1.jpg"))
                        .put(new JSONObject().put("id", 2).put("mediaType", 0).put("mediaPath", "media/posts/flores-2.jpg"))
                        .put(new JSONObject().put("id", 3).put("mediaType", 1).put("mediaPath", "media/posts/flores-3.mp4"))));
        // Index 1 is the second image, and the pager is expected to open at this same position.
        TimelineMediaModel tapped = post.getMedias().get(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimelinePhotoScreenActivity.class)
                .putExtra(TimelinePostModel.class.getSimpleName(), post)
                .putExtra(TimelineMediaModel.class.getSimpleName(), tapped);

        TimelinePhotoScreenActivity screen = Robolectric.buildActivity(TimelinePhotoScreenActivity.class, intent).setup().get();

        ViewPager pager = screen.findViewById(R.id.viewPager);
        // The mediaType 1 entry also becomes a page, so the count is 3, not 2.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }
}
