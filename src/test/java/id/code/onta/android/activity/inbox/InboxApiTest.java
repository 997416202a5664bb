/*
 * Calls the endpoints the inbox fragment uses through SocialApi and parses each row into an
 * InboxModel, checking order, read state, the rating-only list and removal. load posts a
 * pagination request for 50 rows to a user's inbox path and returns the rows in server order. Each
 * test signs in as the inbox's owner.
 */
package id.code.onta.android.activity.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;

import id.code.onta.android.Host;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.PaginationModel;
import id.code.onta.android.model.inbox.InboxModel;
import id.code.onta.android.model.inbox.InboxStatusRequest;
import id.code.onta.android.social.SocialApi;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * InboxFragment's calls (list, rating list, mark read, remove), sent and parsed as the fragment
 * does, against the backend stand-in. The fragment joins the build with the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxApiTest {
    private static final String USERS = "https://app.example/api/mobile/v1/users/";

    @Before
    public void setUp() {
        Host.startBackend();
    }

    @Test
    public void theInboxListsNewestFirstWithTheActorAndAReadItemStaysRead() throws Exception {
        Host.signIn("rina@onta.example", "secret123");
        List<InboxModel> inbox = load("1/inbox");
        // Rina's first item must be Budi's with reference 4 and type 0, and the next one must have
        // type 1.
        assertEquals(0, inbox.get(0).getType());
        assertEquals(4, inbox.get(0).getReferenceId());
        assertEquals("Budi Santoso", inbox.get(0).getActorUser().getFullName());
        assertEquals(1, inbox.get(1).getType());
        assertTrue(inbox.get(0).isUnread());

        // Sending the item's id with false must leave it read when the inbox is loaded again.
        SocialApi.send(Request.Method.PUT, USERS + "1/inbox", new InboxStatusRequest(inbox.get(0).getId(), false));
        assertFalse(load("1/inbox").get(0).isUnread());
    }

    @Test
    public void theRatingListHoldsRatingsOnlyAndRemovedItemsAreGone() throws Exception {
        Host.signIn("budi@onta.example", "vendor123");
        List<InboxModel> ratings = load("2/inbox/rating");
        assertFalse(ratings.isEmpty());
        // Every row of the rating list must have type 9.
        for (InboxModel rating : ratings) assertEquals(9, rating.getType());

        List<InboxModel> inbox = load("2/inbox");
        // The last, oldest row must have type 7; after it is removed, the inbox is exactly one row
        // shorter.
        InboxModel booking = inbox.get(inbox.size() - 1);
        assertEquals(7, booking.getType());
        SocialApi.send(Request.Method.POST, USERS + "2/remove_inbox",
                new InboxStatusRequest(new ArrayList<>(Collections.singletonList(booking))));
        assertEquals(inbox.size() - 1, load("2/inbox").size());

        // Item 1 belongs to another user, so removing it through Budi's path gets status 10007.
        assertEquals("another user's item", 10007, SocialApi.send(Request.Method.POST, USERS + "2/remove_inbox",
                new InboxStatusRequest(1, false)).getStatusCode());
    }

    private static List<InboxModel> load(String path) throws Exception {
        ApiResponse response = SocialApi.send(Request.Method.POST, USERS + path,
                new PaginationModel(0, 50, System.currentTimeMillis()));
        JSONArray rows = response.getPageData().getRows();
        List<InboxModel> items = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) items.add(new InboxModel(rows.optJSONObject(i)));
        return items;
    }
}
