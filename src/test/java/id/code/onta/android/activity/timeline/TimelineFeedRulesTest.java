/*
 * Checks three timeline rules in Robolectric against the backend that Host signs into. The first
 * is that a list fetches its next page when its last rows bind. The second is that the search box
 * refilters only after typing pauses, and the third is that the favourite tab shows a guest a
 * login prompt. Each test signs in or starts the backend and opens MainActivity. It then polls the
 * main looper until the adapter count reaches the expected value.
 */
package id.code.onta.android.activity.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import id.code.onta.android.Host;
import id.code.onta.android.R;
import id.code.onta.android.Views;
import id.code.onta.android.activity.home.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The feed's paging, search and unauthorized rules. */
@RunWith(RobolectricTestRunner.class)
public class TimelineFeedRulesTest {

    @After
    public void tearDown() {
        // Runs after every test, failing ones included, so the next test starts without a session.
        Host.signOut();
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAfterTheRowsShown() throws Exception {
        long budi = Host.signIn("budi@onta.example", "vendor123");
        String token = Host.token();
        // Twenty-four posts are more than the 20 rows of the first page, so a second request has
        // to follow.
        for (int i = 1; i <= 24; i++) Backend.post(token, "Trip note " + i);
        // The server's own list, fetched with a limit of 100 so all 24 come back in one call, is
        // the reference order; row i's message is later matched against adapter position i.
        JSONArray all = Host.call("POST", "users/" + budi + "/posts", token,
                new JSONObject().put("last", 0).put("limit", 100)).getJSONObject("data").getJSONArray("row");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("navigationPage", "myPost");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("My posts", main.getTitle().toString());
        // The list is reached through the first top fragment and its first child, because this is
        // the "myPost" page rather than the tabbed timeline TimelineScreens walks.
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        RecyclerView list = home.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.recyclerView);
        Host.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // Only the first page of 20 out of 24 is shown at first.
        assertEquals(20, list.getAdapter().getItemCount());

        // Binding the last rows asks for the next page, after the 20 rows shown.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        // A 100000-pixel-tall layout binds every row at once, including the last ones, and binding
        // them is what starts the next-page request.
        list.layout(0, 0, 1080, 100000);
        Host.idleUntil(() -> list.getAdapter().getItemCount() == all.length());
        // Laying out again binds the rows that arrived with the second page, so
        // findViewHolderForAdapterPosition returns them instead of null.
        list.layout(0, 0, 1080, 100000);
        for (int i = 0; i < all.length(); i++) {
            assertTrue(i + "", TimelineScreens.texts(list.findViewHolderForAdapterPosition(i).itemView)
                    .contains(all.getJSONObject(i).getString("message")));
        }
    }

    @Test
    public void typingInTheSearchBoxShowsThePostsThatMatchOnceTypingPauses() throws Exception {
        Host.signIn("rina@onta.example", "secret123");
        Backend.post(Host.token("sari@onta.example", "guide123"), "Snorkelling spots around Gili Air?");
        MainActivity main = TimelineScreens.openTimeline();
        RecyclerView list = TimelineScreens.laidOutFeed(main);
        assertTrue(list.getAdapter().getItemCount() > 1);

        ((EditText) TimelineScreens.currentPage(main).findViewById(R.id.txtSearch)).setText("snorkel");
        // Advancing the clock by a full second lets any delayed search run, because setting the
        // text by itself does not refilter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Only one post contains "snorkel", so the list shrinks from several rows to exactly 1.
        Host.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        list.layout(0, 0, 1080, 4000);
        assertTrue(TimelineScreens.texts(list.findViewHolderForAdapterPosition(0).itemView)
                .contains("Snorkelling spots around Gili Air?"));
    }

    @Test
    public void aGuestOnTheFavouriteTabIsOfferedTheLogin() throws Exception {
        Host.startBackend();
        MainActivity main = TimelineScreens.openTimeline();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        View page = TimelineScreens.currentPage(main);
        Host.idleUntil(() -> TimelineScreens.texts(page).contains("Please Login"));
        Button login = Views.find(page, Button.class);
        assertEquals("Login", login.getText().toString());

        login.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No timeline page fragments remain after the tap, because the login screen replaced the
        // timeline.
        assertTrue(TimelineScreens.pages(main).isEmpty());
    }
}
