/*
 * Tests NotificationRatingActivity's calls to the server and the screen itself. Each call goes
 * through ApiRepository with a pair of Volley listeners, and the reply is parsed with the same
 * response classes the screen uses. The call helper waits for whichever listener fires and fails
 * the test unless a JSONObject arrived. setUp signs Budi in and copies his token into
 * AppPreferences, so the repository's requests run in his session. One test opens the screen from
 * the hub's menu and checks its first row and its up arrow.
 */
package com.zalravex.onta.android.activity.marketplace.notificationrating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.volley.Response;
import com.zalravex.onta.android.activity.MarketplaceActivity;
import com.zalravex.onta.android.manager.AppPreferences;
import com.zalravex.onta.android.manager.NetworkHolder;
import com.zalravex.onta.android.model.NotificationModel;
import com.zalravex.onta.android.network.api.ApiRepository;
import com.zalravex.onta.android.network.responses.NotificationRatingListResponse;
import com.zalravex.onta.android.network.responses.NotificationResponse;
import com.zalravex.onta.common.models.Notification;
import com.zalravex.onta.common.models.enums.NotificationStatus;

import id.code.onta.android.Host;
import id.code.onta.android.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * NotificationRatingActivity's calls (the seller's ratings, their status change), sent through
 * ApiRepository and parsed into the responses the screen reads, against the backend stand-in; and
 * the screen as the hub's menu opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationRatingApiTest {
    private ApiRepository api;

    @Before
    public void setUp() throws Exception {
        Host.signIn("budi@onta.example", "vendor123");
        // Host.token carries a "Bearer " prefix, which is cut off because AppPreferences keeps
        // only the token itself.
        AppPreferences.Companion.getInstance().setAuthToken(Host.token().substring("Bearer ".length()));
        api = NetworkHolder.Companion.getInstance().getNetworkClient();
    }

    @Test
    public void theSellerSeesWhoRatedWhichServiceAndDeletedRatingsAreGone() throws Exception {
        List<Notification> ratings = ratings();
        // The first entry is expected to be the newest rating, Rina's rating of service 1, still
        // in NEW status.
        NotificationModel newest = (NotificationModel) ratings.get(0);
        assertEquals("Rina Wijaya", newest.getName());
        assertEquals(1, newest.getServiceId());
        assertEquals(NotificationStatus.NEW, newest.getStatus());
        assertEquals(1562284800000L, newest.getCreatedAt());

        NotificationModel older = (NotificationModel) ratings.get(1);
        // Sets the older rating to DELETED by its rating id, using the same call the screen uses.
        NotificationResponse deleted = new NotificationResponse(call((ok, error) -> api.updateNotificationStatus(2,
                NotificationStatus.DELETED.toString(), Collections.singletonList(older.getRatingId()), ok, error)));
        assertTrue(deleted.isSuccess());
        // The server's answer echoes the changed ids, which the response exposes through getIds.
        assertEquals(Collections.singletonList(older.getRatingId()), deleted.getIds());
        // Fetches the ratings again, so the deleted one is checked for absence in what the server
        // now returns.
        for (Notification left : ratings()) {
            assertTrue(((NotificationModel) left).getRatingId() != (long) older.getRatingId());
        }
    }

    @Test
    public void theHubsMenuOpensTheSellersRatings() throws Exception {
        MarketplaceActivity hub = Robolectric.buildActivity(MarketplaceActivity.class).setup().get();
        shadowOf(hub).clickMenuItem(R.id.menu_marketplace_notifications);
        Intent opened = shadowOf(hub).getNextStartedActivity();
        NotificationRatingActivity screen = Robolectric.buildActivity(NotificationRatingActivity.class, opened).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_notification_rating);
        Host.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // Measuring with zero specs and then laying out gives the RecyclerView size, so it creates
        // its row views.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        // The title row fills Rina's name into the has_rated_your_vote string.
        assertEquals(screen.getString(R.string.has_rated_your_vote, "Rina Wijaya"),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_title_notification)).getText().toString());

        // the action bar's up arrow closes the screen
        shadowOf(screen).clickMenuItem(android.R.id.home);
        // The up arrow only has to finish the activity.
        assertTrue(screen.isFinishing());
    }

    private List<Notification> ratings() throws Exception {
        return new NotificationRatingListResponse(call((ok, error) -> api.getNotificationRatings(2, ok, error))).getNotifications();
    }

    private interface Call {
        /**
         * Mirrors the success and error listener pair that ApiRepository's methods take, so any of
         * them fits in a lambda.
         */
        void run(Response.Listener<JSONObject> ok, Response.ErrorListener error);
    }

    private static JSONObject call(Call call) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        // Both listeners store into the same reference. A success stores a JSONObject and a
        // failure stores Volley's error, whichever comes first.
        call.run(result::set, result::set);
        Host.idleUntil(() -> result.get() != null);
        // The stored value's string form becomes the failure message, so a server error shows up
        // in the failed assertion.
        assertTrue(String.valueOf(result.get()), result.get() instanceof JSONObject);
        return (JSONObject) result.get();
    }
}
