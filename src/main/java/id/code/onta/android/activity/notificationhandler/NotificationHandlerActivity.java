/*
 * Turns a tapped push notification back into a message and routes it. Every intent extra is copied
 * as data into a RemoteMessage, and the shared NotificationHandler instance interprets it. The
 * handler then calls back into this activity as its Navigator, which opens the target screen.
 */
package id.code.onta.android.activity.notificationhandler;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import id.code.onta.android.activity.chat.ChatConversationActivity;
import id.code.onta.android.component.notification.NotificationHandler;
import id.code.onta.android.model.chat.ChatMessageModel;
import id.code.onta.android.model.chat.UserChatModel;

import java.util.Set;

public class NotificationHandlerActivity extends AppCompatActivity implements NotificationHandler.Navigator{
    Bundle extras;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        extras = getIntent().getExtras();
        Set<String> keys = extras.keySet();

        // Rebuild the push message from the extras of the notification intent
        RemoteMessage.Builder builder = new RemoteMessage.Builder("onTAfcm");

        for (String strKey : keys) {
            Log.i("Key to string", strKey);
            // Bundle.getString returns null for extras that are not strings, so only string values
            // carry over intact.
            builder.addData(strKey, extras.getString(strKey));
        }

        RemoteMessage remoteMessage = builder.build();

        // This activity is passed both as the context and as the Navigator that receives the
        // result.
        NotificationHandler.getInstance().handle(this, remoteMessage, this);
    }

    @Override
    public void showNotification(Intent intent, String title, String text, boolean isPopUp) {
        // Only the intent is used here; the destination the handler prepared is opened directly.
        startActivity(intent);
    }

    @Override
    public void showChatNotification(UserChatModel userChat, ChatMessageModel chatMessage, int talkId, String textMessage) {
        // Opens the conversation with both models as extras keyed by their simple class names.
        startActivity(new Intent(this, ChatConversationActivity.class)
                .putExtra(UserChatModel.class.getSimpleName(), userChat)
                .putExtra(ChatMessageModel.class.getSimpleName(), chatMessage));
    }
}
