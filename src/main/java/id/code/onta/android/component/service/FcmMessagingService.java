/*
 * Receives Firebase Cloud Messaging messages and hands them to NotificationHandler, which gets
 * this service both as its context and as the navigator it calls back into. Plain notifications
 * come back through showNotification, which picks one of two posting helpers, and chat messages
 * through showChatNotification, which also broadcasts the message to this app's own package.
 * Nothing is handled while no auth token is stored or notifications are turned off in AppSettings.
 * The nested FcmInstanceIdListener starts FcmPostTokenService when Firebase refreshes the token.
 */
package id.code.onta.android.component.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.model.Session;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.activity.chat.ChatConversationActivity;
import id.code.onta.android.component.RemoteConfig;
import id.code.onta.android.component.notification.NotificationHandler;
import id.code.onta.android.model.AppSettings;
import id.code.onta.android.model.chat.ChatMessageModel;
import id.code.onta.android.model.chat.UserChatModel;

public class FcmMessagingService extends FirebaseMessagingService implements JsonRequest.RequestHost, NotificationHandler.Navigator
{
    /**
     * Hands the message to the notification handler while a user is signed in and notifications
     * are enabled.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // Returning here also skips the superclass call below.
        if (TextUtils.isEmpty(Session.getInstance(this).getAuthToken()) || !AppSettings.getInstance(this).isNotificationVisible())
            return;

        NotificationHandler.getInstance().handle(this, remoteMessage, this);

        super.onMessageReceived(remoteMessage);
    }

    private void postNotification(String title, String message, Intent self)
    {
        // The same number serves as both the PendingIntent request code and the notification id;
        // tapping the notification launches self.
        final int requestId = RemoteConfig.nextRequestId();
        // FLAG_UPDATE_CURRENT keeps an existing PendingIntent with this request code and an equal
        // intent, replacing its extras with those of self.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, requestId, self, PendingIntent.FLAG_UPDATE_CURRENT);
        final NotificationCompat.Builder size = new NotificationCompat.Builder(this)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setLargeIcon(App.getInstance().getDefaultIcon())
                .setSmallIcon(R.drawable.ic_launcher_gray_scale)
                .setContentIntent(pendingIntent)
                .setContentText(message).setContentTitle(title).setAutoCancel(true).setPriority(Notification.PRIORITY_MAX).setGroup("Post");

        final NotificationManager nm = (NotificationManager) super.getSystemService(NOTIFICATION_SERVICE);
        nm.notify(requestId, size.build());
    }

    private void postNewTaskNotification(String title, String message, Intent self)
    {
        final int requestId = RemoteConfig.nextRequestId();
        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before making a new one,
        // so an older notification holding it no longer launches anything; this flag is the only
        // difference from postNotification.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, requestId, self, PendingIntent.FLAG_CANCEL_CURRENT);
        final NotificationCompat.Builder size = new NotificationCompat.Builder(this)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setLargeIcon(App.getInstance().getDefaultIcon())
                .setSmallIcon(R.drawable.ic_launcher_gray_scale)
                .setContentIntent(pendingIntent)
                .setContentText(message).setContentTitle(title).setAutoCancel(true).setPriority(Notification.PRIORITY_MAX).setGroup("Post");

        final NotificationManager nm = (NotificationManager) super.getSystemService(NOTIFICATION_SERVICE);
        nm.notify(requestId, size.build());
    }

    public void postChatNotification(Context context, UserChatModel userChatModel, ChatMessageModel messageInfo, int notificationID)
    {
        Intent intent = new Intent(context, ChatConversationActivity.class)
                .putExtra(UserChatModel.class.getSimpleName(), userChatModel)
                .putExtra(ChatMessageModel.class.getSimpleName(), messageInfo);

        // The partner's user id, cast to int, is the request code, so notifications for one
        // partner share a PendingIntent and FLAG_UPDATE_CURRENT makes it carry the newest
        // message's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) messageInfo.getPartnerUserId(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The text reads as the sender's full name, then ": ", then the message, under the message
        // subtitle as title.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context).setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setLargeIcon(App.getInstance().getDefaultIcon())
                .setSmallIcon(R.drawable.ic_launcher_gray_scale)
                .setContentText(userChatModel.getFullName() + ": " + messageInfo.getMessage()).setContentTitle(messageInfo.getSubtitle())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true).setPriority(Notification.PRIORITY_MAX).setGroup("Chat");

        NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        // The caller's id decides whether this replaces an earlier chat notification posted with
        // the same id.
        nm.notify(notificationID /* ID of notification */, notificationBuilder.build());

    }

    /**
     * Post notification to {@link android.app.NotificationManager}.
     *
     * @param intent   The intent to be sent if notification is tapped.
     * @param title    The notification title.
     * @param text     The notification text.
     * @param newGroup Whether a pending intent with the same request code is cancelled instead of updated.
     */
    @Override public void showNotification(Intent intent, String title, String text, boolean newGroup)
    {
        if (newGroup)
            postNewTaskNotification(title, text, intent);
        else
            postNotification(title, text, intent);
    }

    /**
     * Shows the chat notification, then broadcasts the message, -1L as conversationId and the
     * media URL; setPackage limits delivery to receivers in this app.
     */
    @Override public void showChatNotification(UserChatModel userChatModel, ChatMessageModel messageInfo, int notificationID, String mediaUrl)
    {
        postChatNotification(this, userChatModel, messageInfo, notificationID);
        Log.d("chatUpdate", "completion fcm service chat from " + messageInfo.getSubtitle() + "\nmessage: " + messageInfo.getMessage());
        Intent intent = new Intent();
        intent.putExtra("message", messageInfo);
        intent.putExtra("conversationId", -1L);
        intent.putExtra("mediaUrl", mediaUrl);
        intent.setAction("com.zalravex.onta.android.onMessageReceived");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Starts {@link FcmPostTokenService} from the Firebase instance id callback.
     */
    public static class FcmInstanceIdListener extends FirebaseInstanceIdService
    {
        @Override public void onTokenRefresh()
        {
            super.onTokenRefresh();

            startService(new Intent(this, FcmPostTokenService.class));
        }
    }

    /**
     * Returns null as the request host context; isDestroyed below always answers false.
     */
    @Override public Context getContext()
    {
        return null;
    }

    @Override public boolean isDestroyed()
    {
        return false;
    }
}
