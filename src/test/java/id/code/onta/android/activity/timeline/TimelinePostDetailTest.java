/*
 * Follows one comment and one reply from the feed to the server and back into the lists. A
 * signed-in user opens a post's detail from its comment button and sends a comment through the
 * thread's last row. The test then checks the server copy, the profile card behind the commenter's
 * photo and the row's menu. Tapping the comment opens the replies screen, where a reply is sent
 * and checked the same way. Each step waits for the list to grow before querying the server, since
 * sends finish asynchronously.
 */
package id.code.onta.android.activity.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import de.hdodenhof.circleimageview.CircleImageView;

import id.code.onta.android.Host;
import id.code.onta.android.R;
import id.code.onta.android.Views;
import id.code.onta.android.activity.home.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimelinePostDetailTest {

    @After
    public void tearDown() {
        Host.signOut();
    }

    @Test
    public void aCommentAndAReplyReachTheServerAndTheThread() throws Exception {
        Host.signIn("rina@onta.example", "secret123");
        String token = Host.token();
        long id = Backend.post(Host.token("tom@onta.example", "leader123"), "Night bus from Mataram to Bima: worth it?").getLong("id");
        MainActivity main = TimelineScreens.openTimeline();
        RecyclerView feed = TimelineScreens.laidOutFeed(main);
        feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnComment).performClick();
        // Tapping comment starts the detail activity, and the recorded intent is reused to build
        // it with whatever extras the feed set.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(TimelinePostDetailActivity.class.getName(), open.getComponent().getClassName());

        TimelinePostDetailActivity detail = Robolectric.buildActivity(TimelinePostDetailActivity.class, open).setup().get();
        // The list turns visible only once the post has loaded, so waiting on visibility avoids
        // reading an empty thread.
        Host.idleUntil(() -> detail.findViewById(R.id.recyclerView).getVisibility() == View.VISIBLE);
        RecyclerView thread = TimelineScreens.thread(detail);
        // post header, content and actions, then the send row
        assertEquals(4, thread.getAdapter().getItemCount());
        // Position 1 is the content row, which carries the message.
        assertTrue(TimelineScreens.texts(thread.findViewHolderForAdapterPosition(1).itemView)
                .contains("Night bus from Mataram to Bima: worth it?"));

        TimelineScreens.send(thread, "Yes, if you take the front seats.");
        // Five items means the new comment was inserted between the three post rows and the send
        // row.
        Host.idleUntil(() -> thread.getAdapter().getItemCount() == 5);
        JSONObject post = Host.call("GET", "posts/" + id, token, null).getJSONArray("data").getJSONObject(0);
        assertEquals(1, post.getInt("commentCount"));
        // Each comment sits wrapped under a "comments" key inside shadow_comments, and this post
        // has only the one.
        JSONObject comment = post.getJSONArray("shadow_comments").getJSONObject(0).getJSONObject("comments");
        assertEquals("Yes, if you take the front seats.", comment.getString("message"));
        // The server must have recorded the comment under user id 1.
        assertEquals(1, comment.getJSONObject("user").getLong("id"));

        // Measuring and laying out again binds the inserted row, so position 3 gets a view holder.
        TimelineScreens.thread(detail);
        // Position 3 is the new comment, right after the three post rows.
        View rinasComment = thread.findViewHolderForAdapterPosition(3).itemView;
        assertTrue(TimelineScreens.texts(rinasComment).contains("Yes, if you take the front seats."));
        // her photo shows her profile card
        Views.find(rinasComment, CircleImageView.class).performClick();
        // A short idle lets the dialog show before ShadowDialog is asked for it.
        Host.idleFor(100);
        Dialog profile = ShadowDialog.getLatestDialog();
        assertTrue("the profile card shows", profile != null && profile.isShowing());
        assertTrue(Views.texts(profile.getWindow().getDecorView()).contains("Rina Wijaya"));
        profile.dismiss();
        // the ⋮ at the row's end offers what one may do with one's own comment
        ViewGroup container = rinasComment.findViewById(R.id.layoutContainer);
        // The menu button is taken to be the container's last child.
        container.getChildAt(container.getChildCount() - 1).performClick();
        Host.idleFor(100);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the comment's menu shows", popup);
        ListView menu = Views.find(popup.getContentView(), ListView.class);
        List<String> items = new ArrayList<>();
        // The popup's adapter items are read as strings so they can be compared, in order, with
        // the localized resource strings.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) items.add(menu.getAdapter().getItem(i).toString());
        assertEquals(Arrays.asList(detail.getString(R.string.reply), detail.getString(R.string.delete),
                detail.getString(R.string.reportAbuse)), items);
        popup.dismiss();
        // A tap on the comment row itself, not its menu, opens the replies screen.
        rinasComment.performClick();
        Intent reply = shadowOf(detail).getNextStartedActivity();
        assertEquals(TimelinePostCommentReplyActivity.class.getName(), reply.getComponent().getClassName());

        TimelinePostCommentReplyActivity replies = Robolectric.buildActivity(TimelinePostCommentReplyActivity.class, reply).setup().get();
        Host.idleUntil(() -> replies.findViewById(R.id.recyclerView).getVisibility() == View.VISIBLE);
        RecyclerView replyList = TimelineScreens.thread(replies);
        // Two items: the comment on top and the send row below it.
        assertEquals(2, replyList.getAdapter().getItemCount());
        TimelineScreens.send(replyList, "And bring a jacket, it is cold.");
        Host.idleUntil(() -> replyList.getAdapter().getItemCount() == 3);

        // The comment's id from the earlier GET is used to fetch it again, now with its reply
        // count.
        comment = Host.call("GET", "comments/" + comment.getLong("id"), token, null).getJSONArray("data").getJSONObject(0);
        assertEquals(1, comment.getInt("replyCount"));
        assertEquals("And bring a jacket, it is cold.", comment.getJSONArray("shadow_comment_replies")
                .getJSONObject(0).getJSONObject("comment_replies").getString("message"));
        TimelineScreens.thread(replies);
        assertTrue(TimelineScreens.texts(replyList.findViewHolderForAdapterPosition(1).itemView).contains("And bring a jacket, it is cold."));
        // A last idle drains work still queued on the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
