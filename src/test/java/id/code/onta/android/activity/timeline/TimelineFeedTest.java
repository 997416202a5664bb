/*
 * Exercises the feed as a signed-in user sees it: the latest tab's order, voting, the voters
 * screen, expanding a long post, and touches over a post's photos. Each test posts through Backend
 * as another user so the new post tops the feed. It opens MainActivity on the timeline and reads
 * row texts through TimelineScreens. Server state is then checked with direct Host.call requests,
 * so both the view and what reached the backend are covered. tearDown signs out after each test.
 */
package id.code.onta.android.activity.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;

import com.zalravex.onta.android.activity.timeline.SeeVotersActivity;

import id.code.onta.android.Host;
import id.code.onta.android.R;
import id.code.onta.android.Views;
import id.code.onta.android.activity.home.MainActivity;
import id.code.onta.android.component.service.TimelineVoteService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimelineFeedTest {

    @After
    public void tearDown() {
        Host.signOut();
    }

    @Test
    public void theLatestTabShowsThePublicPostsNewestFirst() throws Exception {
        Host.signIn("rina@onta.example", "secret123");
        Backend.post(Host.token("budi@onta.example", "vendor123"), "Fresh grilled fish at Senggigi tonight.");
        // The server's first page of 20 is the reference for both the order and the count.
        JSONArray rows = Host.call("POST", "posts/latest", Host.token(),
                new JSONObject().put("last", 0).put("limit", 20)).getJSONObject("data").getJSONArray("row");

        MainActivity activity = TimelineScreens.openTimeline();
        RecyclerView list = TimelineScreens.laidOutFeed(activity);

        assertEquals("Timeline", activity.getTitle().toString());
        // An ad sits before the eleventh post.
        assertEquals(rows.length() + (rows.length() > 10 ? 1 : 0), list.getAdapter().getItemCount());
        List<String> first = TimelineScreens.texts(list.findViewHolderForAdapterPosition(0).itemView);
        assertTrue(first.toString(), first.contains("Fresh grilled fish at Senggigi tonight."));
        assertTrue(first.toString(), first.contains("Budi Santoso"));
        // Positions are compared by index only up to ten, since the ad shifts every later post
        // down by one place.
        for (int i = 0; i < Math.min(rows.length(), 10); i++) {
            List<String> shown = TimelineScreens.texts(list.findViewHolderForAdapterPosition(i).itemView);
            assertTrue(shown.toString(), shown.contains(rows.getJSONObject(i).getString("message")));
            // Group posts stay in their groups.
            assertFalse(shown.contains("Borobudur opens at 6 am; come early to avoid the crowds."));
        }
    }

    @Test
    public void voteOnAPostCountsItAndTheServiceSendsIt() throws Exception {
        Host.signIn("rina@onta.example", "secret123");
        // The id returned by the post call is what the vote service's intent and the later GET
        // must both carry.
        long id = Backend.post(Host.token("sari@onta.example", "guide123"), "Merapi sunrise tour this Sunday.").getLong("id");
        MainActivity activity = TimelineScreens.openTimeline();
        RecyclerView list = TimelineScreens.laidOutFeed(activity);
        View post = list.findViewHolderForAdapterPosition(0).itemView;
        // A fresh post starts with no votes.
        assertTrue(TimelineScreens.texts(post).contains("Voted by 0 people"));

        post.findViewById(R.id.btnVote).performClick();
        // Idling the main looper runs the work the click posted before the row is read again.
        shadowOf(Looper.getMainLooper()).idle();

        // The row's count changes right after the tap, before the service has run.
        assertTrue(TimelineScreens.texts(post).toString(), TimelineScreens.texts(post).contains("Voted by 1 people"));
        // Robolectric records the service intent instead of running it, so the test can inspect it
        // and then run it by hand.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TimelineVoteService.class.getName(), sent.getComponent().getClassName());
        assertEquals(id, sent.getLongExtra("id", 0));
        // A default of true makes the check fail if the extra is absent, so it proves a vote and
        // not an unvote.
        assertFalse(sent.getBooleanExtra("extra.unvote", true));
        // Running the IntentService here is what sends the vote, and only after this does the
        // server change.
        Robolectric.buildIntentService(TimelineVoteService.class, sent).create().handleIntent();
        JSONObject onServer = Host.call("GET", "posts/" + id, null)
                .getJSONArray("data").getJSONObject(0);
        // The single handled intent leaves both the vote field and voteCount at 1.
        assertEquals(1, onServer.getInt("vote"));
        assertEquals(1, onServer.getInt("voteCount"));
    }

    @Test
    public void theVotersLinkListsWhoVotedOnThePost() throws Exception {
        Host.signIn("rina@onta.example", "secret123");
        long id = Backend.post(Host.token("tom@onta.example", "leader123"), "Who joins the Rinjani trek in May?").getLong("id");
        // Two other users vote straight on the server, in this order, which is the order the
        // voters list must show.
        Host.call("POST", "posts/" + id + "/votes", Host.token("sari@onta.example", "guide123"), null);
        Host.call("POST", "posts/" + id + "/votes", Host.token("budi@onta.example", "vendor123"), null);
        MainActivity main = TimelineScreens.openTimeline();
        TimelineScreens.laidOutFeed(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtVoters).performClick();

        // The tap on the voters text starts an activity, and its recorded intent is replayed into
        // SeeVotersActivity.
        Intent open = shadowOf(main).getNextStartedActivity();
        SeeVotersActivity voters = Robolectric.buildActivity(SeeVotersActivity.class, open).setup().get();
        Toolbar bar = Views.find(voters.getWindow().getDecorView(), Toolbar.class);
        assertNotNull("the screen shows no action bar", bar);
        assertTrue(Views.texts(bar).contains("Voters"));
        assertNotNull("Up", bar.getNavigationIcon());
        List<String> shown = Views.texts(Views.loaded((RecyclerView) voters.findViewById(R.id.rv_voters)));
        // Comparing the whole list as a string checks that exactly these two names show, in voting
        // order.
        assertEquals("[Sari Dewi, Budi Santoso]", shown.toString());
    }

    @Test
    public void showMoreOnALongPostShowsAllOfIt() throws Exception {
        Host.signIn("rina@onta.example", "secret123");
        StringBuilder tips = new StringBuilder();
        // Twelve repeated sentences make a message long enough to be collapsed behind a show-more
        // button.
        for (int day = 1; day <= 12; day++) tips.append("Day ").append(day).append(": walk, swim and eat well. ");
        Backend.post(Host.token("tom@onta.example", "leader123"), tips.toString());
        View post = TimelineScreens.laidOutFeed(TimelineScreens.openTimeline()).findViewHolderForAdapterPosition(0).itemView;

        post.findViewById(R.id.btnArticleShowMore).performClick();
        assertEquals(View.GONE, post.findViewById(R.id.btnArticleShowMore).getVisibility());
        // A max-lines limit of Integer.MAX_VALUE means the text is no longer clipped.
        assertEquals(Integer.MAX_VALUE, ((android.widget.TextView) post.findViewById(R.id.postContent)).getMaxLines());
    }

    @Test
    public void aSwipeOnAPostsPhotosIsLeftToThePhotos() throws Exception {
        Host.signIn("rina@onta.example", "secret123");
        String tom = Host.token("tom@onta.example", "leader123");
        long id = Backend.post(tom, "Two views of Kelimutu.").getLong("id");
        Host.uploadPhoto(tom, "postId", id);
        Host.uploadPhoto(tom, "postId", id);
        MainActivity main = TimelineScreens.openTimeline();
        View photos = TimelineScreens.laidOutFeed(main).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.viewPagerMedia);
        ViewPager tabs = main.findViewById(R.id.viewPager);
        int[] at = new int[2];
        int[] tabsAt = new int[2];
        photos.getLocationInWindow(at);
        tabs.getLocationInWindow(tabsAt);
        // Converts to the pager's own frame: the photo's window position minus the pager's, plus
        // half the photo's size, gives the photo's centre.
        float x = at[0] - tabsAt[0] + photos.getWidth() / 2f;
        float y = at[1] - tabsAt[1] + photos.getHeight() / 2f;
        // The down event comes first so the pager records the start point that the next move is
        // measured from.
        tabs.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // towards a previous photo, which the first one lacks: the tabs would take this swipe
        assertFalse(tabs.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 300, y, 0)));
    }
}
