package id.code.onta.android.activity.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import id.code.onta.android.App;
import id.code.onta.android.Host;
import id.code.onta.android.R;
import id.code.onta.android.activity.home.MainActivity;
import id.code.onta.android.Views;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The drawer's notifications page (InboxFragment in MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class InboxFragmentTest {

    @Before
    public void setUp() throws Exception {
        Host.signIn("rina@onta.example", "secret123");
    }

    @Test
    public void theInboxShowsWhoDidWhatAndTheShownItemsAreReadOnTheServer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(App.getInstance(), MainActivity.class)
                .putExtra("navigationPage", "notification")).setup().get();

        RecyclerView list = Views.loaded((RecyclerView) main.findViewById(R.id.recyclerView));
        assertTrue(Views.texts(list.getChildAt(0)).contains("Budi Santoso created a new post"));
        Host.idleUntil(() -> !unread("users/1/inbox", 2));
    }

    @Test
    public void theRatingPageListsTheSellersRatingsAndTheShownOnesAreRead() throws Exception {
        Host.signIn("budi@onta.example", "vendor123");
        JSONArray ratings = Host.call("POST", "users/2/inbox/rating", new JSONObject().put("limit", 50))
                .getJSONObject("data").getJSONArray("row");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(App.getInstance(), MainActivity.class)
                .putExtra("navigationPage", "rating")).setup().get();

        long newest = ratings.getJSONObject(0).getLong("id");
        try {
            RecyclerView list = Views.loaded((RecyclerView) main.findViewById(R.id.recyclerView));
            assertEquals(ratings.length(), list.getAdapter().getItemCount());
            List<String> first = Views.texts(list.getChildAt(0));
            assertTrue(first.toString(), first.contains("You have a new rating"));
            assertTrue(first.toString(), first.contains(ratings.getJSONObject(0).getString("message")));
            Host.idleUntil(() -> !unread("users/2/inbox/rating", newest));
        } finally {
            // unread again, as the seed has it (NotificationRatingApiTest reads it so)
            Host.call("PUT", "users/2/inbox", new JSONObject().put("inboxIds", new JSONArray().put(newest)).put("status", 1));
        }
    }

    private boolean unread(String inbox, long id) throws Exception {
        JSONArray rows = Host.call("POST", inbox, new JSONObject().put("limit", 50))
                .getJSONObject("data").getJSONArray("row");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getLong("id") == id) return rows.getJSONObject(i).getInt("unread") != 0;
        }
        throw new AssertionError("no inbox item " + id);
    }
}
