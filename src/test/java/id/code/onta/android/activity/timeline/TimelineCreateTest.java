/*
 * Creates timeline posts through the create screen and checks the results. One test asks a
 * question from the Q&A tab, reads the newest Q&A row from the server, and waits for the tab to
 * show it first. The other sets up a fake gallery with a package-manager entry, a content provider
 * and an input stream. It then picks a video through the camera screen and checks the media
 * counter. Both tests sign in themselves, and every test ends signed out.
 */
package id.code.onta.android.activity.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.zalravex.travelensa.view.activites.Camera.CameraActivity;

import id.code.onta.android.Host;
import id.code.onta.android.R;
import id.code.onta.android.ShownDialog;
import id.code.onta.android.Views;
import id.code.onta.android.activity.home.MainActivity;
import id.code.onta.android.activity.profile.ProfileSearchCityDomicileActivity;
import id.code.onta.android.model.CityModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class TimelineCreateTest {

    @After
    public void tearDown() {
        // Signing out after each test keeps the signed-in user from leaking into the next test.
        Host.signOut();
    }

    @Test
    public void aQuestionAskedFromTheQaTabAppearsAtTheTopOfTheTab() throws Exception {
        Host.signIn("sari@onta.example", "guide123");
        MainActivity main = TimelineScreens.openTimeline();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(3);
        RecyclerView qa = TimelineScreens.laidOutFeed(main);
        // The count before posting lets the test wait for exactly one new item.
        int before = qa.getAdapter().getItemCount();

        TimelineScreens.currentPage(main).findViewById(R.id.btnFab).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(TimelineCreateActivity.class.getName(), request.getComponent().getClassName());
        // The `isQa` extra puts the create screen into question mode, which the "New question"
        // title confirms.
        assertTrue(request.getBooleanExtra("isQa", false));

        TimelineCreateActivity create = Robolectric.buildActivity(TimelineCreateActivity.class, request).setup().get();
        assertEquals("New question", create.getTitle().toString());
        // The question is typed into the first `EditText` inside the screen's container.
        Views.find(create.findViewById(R.id.layoutContainer), EditText.class).setText("Is the Kawah Ijen blue fire visible in August?");
        // The city is built in the test and handed back as the city search's answer, so the search
        // screen itself never runs.
        CityModel city = new CityModel(new JSONObject().put("id", 7).put("name", "Banyuwangi").put("countriesCode", "ID"));
        create.findViewById(R.id.btnCityCountry).performClick();
        Intent citySearch = shadowOf(create).getNextStartedActivity();
        assertEquals(ProfileSearchCityDomicileActivity.class.getName(), citySearch.getComponent().getClassName());
        shadowOf(create).receiveResult(citySearch, Activity.RESULT_OK, new Intent().putExtra("extra.search.result.single", city));
        // The save menu item sends the question, and the screen finishes once the server answers.
        shadowOf(create).clickMenuItem(R.id.actionMenuSave);
        Host.idleUntil(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

        // The Q&A feed is read from the server from the start, up to 20 rows. The new question is
        // expected as row 0.
        JSONArray rows = Host.call("POST", "posts/qa", Host.token(),
                new JSONObject().put("last", 0).put("limit", 20)).getJSONObject("data").getJSONArray("row");
        assertEquals("Is the Kawah Ijen blue fire visible in August?", rows.getJSONObject(0).getString("message"));
        assertEquals("Banyuwangi", rows.getJSONObject(0).getString("cityName"));
        assertEquals(0, rows.getJSONObject(0).getInt("removed"));

        // Telling the main screen that the create screen returned `RESULT_OK` makes the tab load
        // again.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        Host.idleUntil(() -> qa.getAdapter().getItemCount() == before + 1);
        // View holders exist only for laid-out rows, so the list is given a size before row 0 is
        // read.
        qa.layout(0, 0, 1080, 4000);
        assertTrue(TimelineScreens.texts(qa.findViewHolderForAdapterPosition(0).itemView)
                .contains("Is the Kawah Ijen blue fire visible in August?"));
        // Runs whatever is still queued before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aVideoPickedFromTheGalleryIsAttachedToThePost() throws Exception {
        Host.signIn("sari@onta.example", "guide123");
        // The device's gallery answers a pick of images and videos with a video it serves.
        Application app = RuntimeEnvironment.getApplication();
        // A gallery entry is registered for the exact `GET_CONTENT` intent, with both image and
        // video types, so the pick started by the camera screen resolves.
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery.example";
        gallery.activityInfo.name = "Gallery";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/* video/*").addCategory(Intent.CATEGORY_OPENABLE), gallery);
        // The video's address uses the authority of the provider registered below.
        Uri video = Uri.parse("content://gallery.example/video/1");
        // The provider only has to report the type as `video/mp4`; its other operations return
        // nothing.
        ShadowContentResolver.registerProviderInternal("gallery.example", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public String getType(Uri uri) { return "video/mp4"; }
            @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
        });
        // The video's content is 4096 zero bytes. The file only needs to be readable, not a real
        // video.
        shadowOf(app.getContentResolver()).registerInputStream(video, new ByteArrayInputStream(new byte[4096]));

        MainActivity main = TimelineScreens.openTimeline();
        // The timeline page must be in place before its button is tapped.
        Host.idleUntil(() -> TimelineScreens.currentPage(main) != null);
        TimelineScreens.currentPage(main).findViewById(R.id.btnFab).performClick();
        TimelineCreateActivity create = Robolectric.buildActivity(TimelineCreateActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Choosing media starts the camera screen for a result.
        create.findViewById(R.id.btnChooseMedia).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(create).getNextStartedActivityForResult();
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, choose.intent).setup().get();
        // The camera screen starts the gallery pick for a result, and the test answers it
        // directly.
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        Intent picked = new Intent();
        // The picked video comes back as clip data rather than as the intent's data.
        picked.setClipData(ClipData.newRawUri(null, video));
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        // The camera's result is passed on to the create screen, as the system would do when the
        // camera finishes.
        shadowOf(create).receiveResult(choose.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        TextView count = create.findViewById(R.id.txtMediaNumber);
        String unreadable = create.getString(R.string.errorFileNotAccessible);
        // Either the counter fills in or a "file not accessible" dialog appears. The wait stops at
        // whichever comes first.
        Host.idleUntil(() -> count.getText().length() > 0 || ShownDialog.withMessage(unreadable) != null);
        // No error dialog may have been shown for the video.
        assertNull(ShownDialog.withMessage(unreadable));
        // One attached video is counted as "Video 1 of 1".
        assertEquals("Video 1 of 1", count.getText().toString());
    }
}
