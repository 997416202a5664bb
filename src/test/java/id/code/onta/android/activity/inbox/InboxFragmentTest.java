/*
 * Opens the notification and rating pages of MainActivity and compares what their lists show with
 * the inbox rows the server holds, read through Host.call. The helpers ids and unread post a
 * 50-row request to an inbox path and read ids or the unread flag from the data.row array. Tests
 * that change shared seed rows either pick a row no other test reads or put it back in a finally
 * block.
 */
package id.code.onta.android.activity.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import id.code.commons.android.adapter.RecyclerListAdapter;

import id.code.onta.android.App;
import id.code.onta.android.Host;
import id.code.onta.android.R;
import id.code.onta.android.activity.home.MainActivity;
import id.code.onta.android.Views;
import id.code.onta.android.model.inbox.InboxModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The drawer's notifications page (InboxFragment in MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class InboxFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Rina's inbox is the default; the rating test signs in as Budi over this session.
        Host.signIn("rina@onta.example", "secret123");
    }

    @Test
    public void theInboxShowsWhoDidWhatAndTheShownItemsAreReadOnTheServer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(App.getInstance(), MainActivity.class)
                .putExtra("navigationPage", "notification")).setup().get();

        RecyclerView list = Views.loaded((RecyclerView) main.findViewById(R.id.recyclerView));
        // The first row must name the actor and the action, and seed item 2 must end read on the
        // server once the page has shown it.
        assertTrue(Views.texts(list.getChildAt(0)).contains("Budi Santoso created a new post"));
        Host.idleUntil(() -> !unread("users/1/inbox", 2));
    }

    @Test
    public void afterADeleteTheListRefillsWithEachRowOnceAsTheServerHoldsThem() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(App.getInstance(), MainActivity.class)
                .putExtra("navigationPage", "notification")).setup().get();
        RecyclerView list = Views.loaded((RecyclerView) main.findViewById(R.id.recyclerView));

        // the oldest row (seed inbox 3, Sari's upvote) is the one no other test reads
        RecyclerListAdapter<?, ?> rows = (RecyclerListAdapter<?, ?>) list.getAdapter();
        // Row ids come from the adapter's models; the last row must be seed item 3 before it is
        // deleted.
        assertEquals(3L, ((InboxModel) rows.getItem(rows.getItemCount() - 1)).getId());
        // A long click on the row, the delete menu item, then the dialog's positive button is the
        // delete path.
        list.findViewHolderForAdapterPosition(rows.getItemCount() - 1).itemView.performLongClick();
        shadowOf(main).clickMenuItem(R.id.actionDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> !ids("users/1/inbox").contains(3L));
        Host.idleFor(1500); // the load-more that follows a delete

        List<Long> shown = new ArrayList<>();
        for (int i = 0; i < rows.getItemCount(); i++) shown.add(((InboxModel) rows.getItem(i)).getId());
        // The adapter's ids must equal the server's in the same order, so a refill that repeats or
        // skips a row fails.
        assertEquals(ids("users/1/inbox"), shown);
    }

    @Test
    public void theRatingPageListsTheSellersRatingsAndTheShownOnesAreRead() throws Exception {
        Host.signIn("budi@onta.example", "vendor123");
        // The ratings are read from the server first, so the page's count and first row can be
        // matched against them.
        JSONArray ratings = Host.call("POST", "users/2/inbox/rating", new JSONObject().put("limit", 50))
                .getJSONObject("data").getJSONArray("row");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(App.getInstance(), MainActivity.class)
                .putExtra("navigationPage", "rating")).setup().get();

        long newest = ratings.getJSONObject(0).getLong("id");
        try {
            RecyclerView list = Views.loaded((RecyclerView) main.findViewById(R.id.recyclerView));
            // The list must hold every rating, and its first row must show the newest rating's
            // message.
            assertEquals(ratings.length(), list.getAdapter().getItemCount());
            List<String> first = Views.texts(list.getChildAt(0));
            assertTrue(first.toString(), first.contains("You have a new rating"));
            assertTrue(first.toString(), first.contains(ratings.getJSONObject(0).getString("message")));
            // The newest rating must end read once the page shows it; the finally block sets
            // status 1 so it is unread again.
            Host.idleUntil(() -> !unread("users/2/inbox/rating", newest));
        } finally {
            // unread again, as the seed has it (NotificationRatingApiTest reads it so)
            Host.call("PUT", "users/2/inbox", new JSONObject().put("inboxIds", new JSONArray().put(newest)).put("status", 1));
        }
    }

    /** The ids of the inbox rows the server holds, in its order. */
    private List<Long> ids(String inbox) throws Exception {
        // One page of 50 rows is taken as the whole inbox.
        JSONArray rows = Host.call("POST", inbox, new JSONObject().put("limit", 50))
                .getJSONObject("data").getJSONArray("row");
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) ids.add(rows.getJSONObject(i).getLong("id"));
        return ids;
    }

    private boolean unread(String inbox, long id) throws Exception {
        JSONArray rows = Host.call("POST", inbox, new JSONObject().put("limit", 50))
                .getJSONObject("data").getJSONArray("row");
        for (int i = 0; i < rows.length(); i++) {
            // A non-zero unread field counts as unread; an id not found fails the test rather than
            // counting as read.
            if (rows.getJSONObject(i).getLong("id") == id) return rows.getJSONObject(i).getInt("unread") != 0;
        }
        throw new AssertionError("no inbox item " + id);
    }
}
