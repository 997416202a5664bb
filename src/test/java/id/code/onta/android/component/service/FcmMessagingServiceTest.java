/*
 * Feeds FCM data payloads of each notification type into FcmMessagingService while signed in, and
 * checks the posted notification's title, its text and the intent its tap fires. receive builds a
 * message from key/value pairs, waits until the shadow NotificationManager holds one more
 * notification, and returns the newest, so one test can send several pushes in turn. The expected
 * texts include data the payload lacks, such as a post's author, so posting can lag behind the
 * call, which is why receive waits.
 */
package id.code.onta.android.component.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import id.code.onta.android.Host;
import id.code.onta.android.activity.chat.ChatConversationActivity;
import id.code.onta.android.activity.home.MainActivity;
import id.code.onta.android.activity.timeline.TimelinePostCommentReplyActivity;
import id.code.onta.android.activity.timeline.TimelinePostDetailActivity;
import id.code.onta.android.model.chat.ChatMessageModel;
import id.code.onta.android.model.chat.UserChatModel;
import id.code.onta.android.model.timeline.TimelinePostCommentModel;
import id.code.onta.android.model.timeline.TimelinePostModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

/** A push of each type, received while signed in, posts a notification whose tap opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class FcmMessagingServiceTest {
    private Application app;
    private FcmMessagingService service;
    /**
     * Shadow of the system NotificationManager, used to count and read the posted notifications.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.signIn("rina@onta.example", "secret123");
        service = Robolectric.buildService(FcmMessagingService.class).create().get();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Data arguments alternate between key and value.
     */
    private Notification receive(String... data) throws Exception {
        RemoteMessage.Builder message = new RemoteMessage.Builder("onTAfcm");
        for (int i = 0; i < data.length; i += 2) message.addData(data[i], data[i + 1]);
        // Counted before sending, so the wait ends on this push's notification and not on one left
        // by an earlier call in the same test.
        int before = notifications.size();
        service.onMessageReceived(message.build());
        // Returns once the count has grown; a push that posts nothing never meets this condition.
        Host.idleUntil(() -> notifications.size() > before);
        List<Notification> all = notifications.getAllNotifications();
        return all.get(all.size() - 1);
    }

    /**
     * Reads the intent saved in the notification's PendingIntent, which is what a tap would
     * launch.
     */
    private static Intent tap(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void newPostAndUpvoteOpenThePost() throws Exception {
        // Type 0 with postId 2 gives a new-post notification whose text names the post's author,
        // so the post is loaded and not only read from the payload.
        Notification post = receive("notificationType", "0", "postId", "2");
        assertEquals("A new post in OnTA", shadowOf(post).getContentTitle());
        assertEquals("New post by Sari Dewi", shadowOf(post).getContentText());
        Intent open = tap(post);
        assertEquals(TimelinePostDetailActivity.class.getName(), open.getComponent().getClassName());
        // The detail screen receives the loaded model under the key TimelinePostModel, with the id
        // from the payload.
        assertEquals(2, ((TimelinePostModel) open.getParcelableExtra("TimelinePostModel")).getId());

        // Type 4, an upvote, opens the same screen as a new post.
        Notification upvote = receive("notificationType", "4", "postId", "1");
        assertEquals("A New upvote in OnTA", shadowOf(upvote).getContentTitle());
        assertEquals(1, ((TimelinePostModel) tap(upvote).getParcelableExtra("TimelinePostModel")).getId());
    }

    @Test
    public void commentAndReplyOpenTheReplies() throws Exception {
        // Types 1 and 2 carry a commentId, and both open the reply screen with the comment model.
        Notification comment = receive("notificationType", "1", "commentId", "2");
        assertEquals("A new comment in OnTA", shadowOf(comment).getContentTitle());
        Intent open = tap(comment);
        assertEquals(TimelinePostCommentReplyActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(2, ((TimelinePostCommentModel) open.getParcelableExtra("TimelinePostCommentModel")).getId());

        Notification reply = receive("notificationType", "2", "commentId", "1");
        assertEquals("A New comment reply in OnTA", shadowOf(reply).getContentTitle());
        assertEquals(1, ((TimelinePostCommentModel) tap(reply).getParcelableExtra("TimelinePostCommentModel")).getId());
    }

    @Test
    public void chatMessageOpensTheConversationAndIsBroadcast() throws Exception {
        // Type 3 carries the whole message in its payload; the text shows the sender's name, a
        // colon and the message.
        Notification chat = receive("notificationType", "3", "message", "See you at the harbour", "fullName", "Sari Dewi",
                "profilePhoto", "", "userId", "1", "partnerUserId", "3", "id", "41", "messageDate", "1562115600");
        assertEquals("New chat message", shadowOf(chat).getContentTitle());
        assertEquals("Sari Dewi: See you at the harbour", shadowOf(chat).getContentText());
        Intent open = tap(chat);
        assertEquals(ChatConversationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Sari Dewi", ((UserChatModel) open.getParcelableExtra("UserChatModel")).getFullName());

        // Besides the notification, a chat push goes out as a broadcast; the newest one is
        // checked.
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent broadcast = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.zalravex.onta.android.onMessageReceived", broadcast.getAction());
        assertEquals("See you at the harbour", ((ChatMessageModel) broadcast.getParcelableExtra("message")).getMessage());
        // The default here is 0, so reading -1 shows that the service put -1 in the extra.
        assertEquals(-1L, broadcast.getLongExtra("conversationId", 0));
    }

    @Test
    public void refreshedTokenStartsItsPost() {
        // A token refresh must start FcmPostTokenService.
        Robolectric.buildService(FcmMessagingService.FcmInstanceIdListener.class).create().get().onTokenRefresh();
        assertEquals(FcmPostTokenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void removedPostOpensTheInbox() throws Exception {
        // Type 5 carries no id; it opens the main screen with the inbox flag set.
        Notification removed = receive("notificationType", "5");
        assertEquals("A post removed in OnTA", shadowOf(removed).getContentTitle());
        Intent open = tap(removed);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("inbox", false));
    }
}
