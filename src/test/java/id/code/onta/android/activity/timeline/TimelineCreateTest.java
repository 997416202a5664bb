package id.code.onta.android.activity.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import id.code.onta.android.Host;
import id.code.onta.android.R;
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

@RunWith(RobolectricTestRunner.class)
public class TimelineCreateTest {

    @After
    public void tearDown() {
        Host.signOut();
    }

    @Test
    public void aQuestionAskedFromTheQaTabAppearsAtTheTopOfTheTab() throws Exception {
        Host.signIn("sari@onta.example", "guide123");
        MainActivity main = TimelineScreens.openTimeline();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(3);
        RecyclerView qa = TimelineScreens.laidOutFeed(main);
        int before = qa.getAdapter().getItemCount();

        TimelineScreens.currentPage(main).findViewById(R.id.btnFab).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(TimelineCreateActivity.class.getName(), request.getComponent().getClassName());
        assertTrue(request.getBooleanExtra("isQa", false));

        TimelineCreateActivity create = Robolectric.buildActivity(TimelineCreateActivity.class, request).setup().get();
        assertEquals("New question", create.getTitle().toString());
        Views.find(create.findViewById(R.id.layoutContainer), EditText.class).setText("Is the Kawah Ijen blue fire visible in August?");
        CityModel city = new CityModel(new JSONObject().put("id", 7).put("name", "Banyuwangi").put("countriesCode", "ID"));
        create.findViewById(R.id.btnCityCountry).performClick();
        Intent citySearch = shadowOf(create).getNextStartedActivity();
        assertEquals(ProfileSearchCityDomicileActivity.class.getName(), citySearch.getComponent().getClassName());
        shadowOf(create).receiveResult(citySearch, Activity.RESULT_OK, new Intent().putExtra("extra.search.result.single", city));
        shadowOf(create).clickMenuItem(R.id.actionMenuSave);
        Host.idleUntil(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());

        JSONArray rows = Host.call("POST", "posts/qa", Host.token(),
                new JSONObject().put("last", 0).put("limit", 20)).getJSONObject("data").getJSONArray("row");
        assertEquals("Is the Kawah Ijen blue fire visible in August?", rows.getJSONObject(0).getString("message"));
        assertEquals("Banyuwangi", rows.getJSONObject(0).getString("cityName"));
        assertEquals(0, rows.getJSONObject(0).getInt("removed"));

        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        Host.idleUntil(() -> qa.getAdapter().getItemCount() == before + 1);
        qa.layout(0, 0, 1080, 4000);
        assertTrue(TimelineScreens.texts(qa.findViewHolderForAdapterPosition(0).itemView)
                .contains("Is the Kawah Ijen blue fire visible in August?"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
