/*
 * Opens YouNeedActivity for a category passed as a parcelable extra. It checks that the screen
 * lists that category's places under the category's name. It then checks that tapping a place's
 * website icon starts an ACTION_VIEW intent for that place's URL.
 */
package id.code.onta.android.activity.youneed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import id.code.onta.android.Host;
import id.code.onta.android.R;
import id.code.onta.android.model.youneed.YouNeedModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class YouNeedActivityTest {

    @Test
    public void listsThePlacesOfTheCategoryAndOpensTheirWebsite() throws Exception {
        Host.signIn("rina@onta.example", "secret123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YouNeedActivity.class)
                .putExtra(YouNeedModel.class.getSimpleName(), new YouNeedModel(1, "Hospitals"));
        ActivityController<YouNeedActivity> controller = Robolectric.buildActivity(YouNeedActivity.class, intent).setup();
        final YouNeedActivity activity = controller.get();
        final RecyclerView list = activity.findViewById(R.id.recyclerView);

        Host.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("Hospitals", activity.getTitle().toString());
        // The category has two places on the server.
        assertEquals(2, list.getAdapter().getItemCount());

        // Measure specs of 0 are UNSPECIFIED, so the list sizes itself to its content before the
        // layout binds the rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgWebsiteUrl).performClick();
        // Robolectric records the started intent rather than opening a browser.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://hospital.example/mataram", opened.getDataString());
    }
}
