package id.code.onta.android.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.zalravex.onta.android.activity.MarketplaceActivity;

import id.code.onta.android.App;
import id.code.onta.android.Host;
import id.code.onta.android.R;
import id.code.onta.android.component.service.ChatSendService;
import id.code.onta.android.database.ChatMessageQueue;
import id.code.onta.android.model.chat.UserChatModel;
import id.code.onta.android.Views;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chat list and a conversation, from Rina's side and then from her partner's. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    @Before
    public void setUp() throws Exception {
        Host.signIn("rina@onta.example", "secret123");
    }

    @Test
    public void theChatListShowsTheNewestConversationFirst() throws Exception {
        // The marketplace hub's menu opens the chats.
        MarketplaceActivity hub = Robolectric.buildActivity(MarketplaceActivity.class).setup().get();
        shadowOf(hub).clickMenuItem(R.id.menu_marketplace_chats);
        ChatListActivity chats = Robolectric.buildActivity(ChatListActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();

        RecyclerView list = Views.loaded((RecyclerView) chats.findViewById(R.id.recyclerView));
        assertTrue(Views.texts(list.getChildAt(0)).contains("Budi Santoso"));
    }

    @Test
    public void aSentMessageGoesThroughTheOutboxAndThePartnersConversationShowsIt() throws Exception {
        String text = "See you at eight " + System.nanoTime();
        ChatConversationActivity mine = open(chatWith(2, "Budi Santoso"));
        ((EditText) mine.findViewById(R.id.textMessage)).setText(text);
        mine.findViewById(R.id.btnSend).performClick();

        assertEquals(text, ChatMessageQueue.loadOldestOutbox().getMessage());
        Intent send = shadowOf(App.getInstance()).getNextStartedService();
        assertEquals(ChatSendService.class.getName(), send.getComponent().getClassName());
        Robolectric.buildService(ChatSendService.class, send).create().startCommand(0, 1);
        Host.idleUntil(() -> ChatMessageQueue.loadOldestOutbox() == null);

        Host.signIn("budi@onta.example", "vendor123");
        ChatConversationActivity partners = open(chatWith(1, "Rina Wijaya"));
        RecyclerView list = Views.loaded((RecyclerView) partners.findViewById(R.id.recyclerView));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Views.loaded(list);
        assertTrue(Views.texts(list).contains(text));
    }

    /** The chat extra as the profile popup's chat button builds it. */
    private static UserChatModel chatWith(long userId, String name) {
        UserChatModel chat = new UserChatModel();
        chat.setId(userId);
        chat.setFullName(name);
        chat.setPivot(new UserChatModel.PivotChat(0, userId));
        return chat;
    }

    private static ChatConversationActivity open(UserChatModel chat) throws Exception {
        ChatConversationActivity activity = Robolectric.buildActivity(ChatConversationActivity.class,
                new Intent(App.getInstance(), ChatConversationActivity.class)
                        .putExtra(UserChatModel.class.getSimpleName(), chat)).setup().get();
        Views.loaded((RecyclerView) activity.findViewById(R.id.recyclerView));
        return activity;
    }
}
