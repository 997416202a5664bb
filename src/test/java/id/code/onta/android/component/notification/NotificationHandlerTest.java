/*
 * Drives NotificationHandler.handle with FCM data payloads built from key/value pairs, and records
 * every call it makes on a stub Navigator instead of posting real notifications. The recorded
 * argument arrays show which payloads lead to a display and what models a chat payload is read
 * into. The last test goes through FcmMessagingService and the system NotificationManager instead,
 * to check pushes dropped by the settings switch or by signing out. setUp signs in before each
 * test.
 */
package id.code.onta.android.component.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import id.code.onta.android.Host;
import id.code.onta.android.component.service.FcmMessagingService;
import id.code.onta.android.model.AppSettings;
import id.code.onta.android.model.chat.ChatMessageModel;
import id.code.onta.android.model.chat.UserChatModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The routing rules: which payloads are shown, how a chat payload is read, when a push is dropped. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHandlerTest {
    private Application app;
    /**
     * Each Navigator call appends its arguments in parameter order, so for a chat entry index 0 is
     * the user, 1 the message, 2 the notification id and 3 the media path; the tests cast by these
     * positions.
     */
    private final List<Object[]> shown = new ArrayList<>();
    private final NotificationHandler.Navigator navigator = new NotificationHandler.Navigator() {
        @Override
        public void showChatNotification(UserChatModel user, ChatMessageModel message, int notificationId, String mediaPath) {
            shown.add(new Object[]{user, message, notificationId, mediaPath});
        }

        @Override
        public void showNotification(Intent intent, String title, String subject, boolean justHome) {
            shown.add(new Object[]{intent, title, subject, justHome});
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.signIn("rina@onta.example", "secret123");
    }

    /**
     * Arguments must come in key, value pairs, read two at a time.
     */
    private void handle(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("onTAfcm");
        for (int i = 0; i < data.length; i += 2) message.addData(data[i], data[i + 1]);
        NotificationHandler.getInstance().handle(app, message.build(), navigator);
    }

    @Test
    public void payloadsWithoutAKnownTypeOrAFoundRecordShowNothing() throws Exception {
        // Covers an empty payload, an unknown numeric type, a non-numeric type, a chat payload
        // without user ids and a post id the backend has no record of; none may reach the
        // navigator.
        handle();
        handle("notificationType", "9");
        handle("notificationType", "chat");
        handle("notificationType", "3", "message", "no user ids");
        handle("notificationType", "0", "postId", "999");
        // Idles for 1500 ms so that any lookup started for the post id has answered before the
        // empty check; without it, a late display would go unnoticed.
        Host.idleFor(1500);
        assertTrue(shown.isEmpty());
    }

    @Test
    public void chatPayloadIsReadIntoTheConversationModels() {
        // Seconds, because a payload without messageDate is expected to get the current time in
        // seconds.
        long before = System.currentTimeMillis() / 1000L;
        // Text payload without id, messageDate or mediaUrl: expected to give id -1, a date of now,
        // no media and an empty media path.
        handle("notificationType", "3", "message", "Hi", "fullName", "Tom Becker", "profilePhoto", "",
                "userId", "1", "partnerUserId", "4");
        // Same conversation with id, messageDate and mediaUrl, which should be taken as given,
        // with media type 0.
        handle("notificationType", "3", "message", "Photo", "fullName", "Tom Becker", "profilePhoto", "",
                "userId", "1", "partnerUserId", "4", "id", "7", "messageDate", "1562115600", "mediaUrl", "media/chat/7.jpg");

        ChatMessageModel text = (ChatMessageModel) shown.get(0)[1];
        assertEquals(-1, text.getId());
        assertTrue(text.getMessageDate() >= before);
        assertNull(text.getMedia());
        assertEquals("", shown.get(0)[3]);
        assertEquals(4, text.getPartnerUserId());
        assertEquals("Tom Becker", ((UserChatModel) shown.get(0)[0]).getFullName());
        // The id handed to the navigator must be the one stored on the message model.
        assertEquals(text.getNotificationId(), shown.get(0)[2]);

        ChatMessageModel photo = (ChatMessageModel) shown.get(1)[1];
        assertEquals(7, photo.getId());
        assertEquals(1562115600L, photo.getMessageDate());
        assertEquals("media/chat/7.jpg", photo.getMedia().getMediaPath());
        assertEquals(Integer.valueOf(0), photo.getMediaType());
        // Two messages in the same conversation must get different notification ids, or the second
        // would replace the first.
        assertTrue(photo.getNotificationId() != text.getNotificationId());
    }

    @Test
    public void pushIsDroppedWhenSignedOutOrNotificationsAreOff() throws Exception {
        // Uses the real service and the system NotificationManager, so a drop anywhere before
        // posting shows up as zero notifications.
        FcmMessagingService service = Robolectric.buildService(FcmMessagingService.class).create().get();
        // Type 5 with no other data; the same message is sent in both cases.
        RemoteMessage inbox = new RemoteMessage.Builder("onTAfcm").addData("notificationType", "5").build();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        AppSettings settings = AppSettings.getInstance(app);
        settings.setNotificationVisible(false);
        // Saved before the push so that the service reads the switched-off value.
        settings.save(app);
        service.onMessageReceived(inbox);
        assertEquals(0, shadowOf(manager).size());

        settings.setNotificationVisible(true);
        settings.save(app);
        // Notifications are switched back on first, so only the sign-out can account for the
        // second drop.
        Host.signOut();
        service.onMessageReceived(inbox);
        assertEquals(0, shadowOf(manager).size());
    }
}
