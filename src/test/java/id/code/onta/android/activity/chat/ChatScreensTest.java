/*
 * Drives the chat screens under Robolectric, first as the user signed in by setUp and then as the
 * partner. The list is opened through the marketplace hub's menu, and a long press on its top row
 * must show a dialog without starting any activity. A typed message must land in the outbox; the
 * test then runs ChatSendService itself, because Robolectric only records started services, and
 * waits for the outbox to empty. A photo travels through the camera page's activity result and the
 * send service until the server lists one media item on the newest message. Each sending test then
 * signs in as the partner and checks that the partner's conversation shows what was sent.
 */
package id.code.onta.android.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zalravex.onta.android.activity.MarketplaceActivity;
import com.zalravex.travelensa.view.activites.Camera.CameraActivity;

import id.code.onta.android.App;
import id.code.onta.android.Host;
import id.code.onta.android.R;
import id.code.onta.android.component.service.ChatSendService;
import id.code.onta.android.database.ChatMessageQueue;
import id.code.onta.android.model.chat.UserChatModel;
import id.code.onta.android.Views;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The chat list and a conversation, from Rina's side and then from her partner's. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    @Before
    public void setUp() throws Exception {
        // signIn clears any earlier session first, so a test that switched to the partner does not
        // carry that sign-in into the next test.
        Host.signIn("rina@onta.example", "secret123");
    }

    @Test
    public void theChatListShowsTheNewestConversationFirst() throws Exception {
        // The marketplace hub's menu opens the chats.
        MarketplaceActivity hub = Robolectric.buildActivity(MarketplaceActivity.class).setup().get();
        // The started intent is taken from the hub's shadow and built by hand, because Robolectric
        // records started activities but does not launch them.
        shadowOf(hub).clickMenuItem(R.id.menu_marketplace_chats);
        ChatListActivity chats = Robolectric.buildActivity(ChatListActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();

        // Views.loaded waits until the list has rows and lays it out, so child 0 is the bound top
        // row.
        RecyclerView list = Views.loaded((RecyclerView) chats.findViewById(R.id.recyclerView));
        assertTrue(Views.texts(list.getChildAt(0)).contains("Budi Santoso"));

        // a long press on the row offers Delete and opens no conversation
        View row = ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        // Down and up share one downTime, and the main looper is advanced by a full second between
        // them. That is longer than the long-press timeout, so the press counts as long instead of
        // a tap.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // A null here shows that the long press did not also count as a tap that opens the
        // conversation.
        assertNull(shadowOf(chats).getNextStartedActivity());
    }

    @Test
    public void aSentMessageGoesThroughTheOutboxAndThePartnersConversationShowsIt() throws Exception {
        // The nanoTime suffix makes the text unique, so a message left on the server by an earlier
        // run cannot satisfy the final contains check.
        String text = "See you at eight " + System.nanoTime();
        ChatConversationActivity mine = open(chatWith(2, "Budi Santoso"));
        ((EditText) mine.findViewById(R.id.textMessage)).setText(text);
        mine.findViewById(R.id.btnSend).performClick();

        // Right after the click the message is still in the local outbox, because nothing sends it
        // until the service runs.
        assertEquals(text, ChatMessageQueue.loadOldestOutbox().getMessage());
        Intent send = shadowOf(App.getInstance()).getNextStartedService();
        assertEquals(ChatSendService.class.getName(), send.getComponent().getClassName());
        // The service is built from the very intent the screen started and given start id 1. The
        // wait below ends once the outbox has no message left.
        Robolectric.buildService(ChatSendService.class, send).create().startCommand(0, 1);
        Host.idleUntil(() -> ChatMessageQueue.loadOldestOutbox() == null);

        Host.signIn("budi@onta.example", "vendor123");
        ChatConversationActivity partners = open(chatWith(1, "Rina Wijaya"));
        RecyclerView list = Views.loaded((RecyclerView) partners.findViewById(R.id.recyclerView));
        // The newest message is at the end of the adapter, so the list is scrolled there and laid
        // out again. Views.texts only sees rows that are bound.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Views.loaded(list);
        assertTrue(Views.texts(list).contains(text));
    }

    @Test
    public void aPhotoTakenOnTheCameraPageIsSentWithItsImage() throws Exception {
        ChatConversationActivity mine = open(chatWith(2, "Budi Santoso"));
        mine.findViewById(R.id.btnAttach).performClick();
        // Item 1 of the attach dialog is the choice this test expects to start the camera page for
        // a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // This keeps the request intent, which receiveResult needs below to route the answer back
        // to the same request.
        ShadowActivity.IntentForResult takePhoto = shadowOf(mine).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), takePhoto.intent.getComponent().getClassName());

        // The camera page takes the photo and returns it as it does to every caller.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, takePhoto.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Each click is followed by turning the looper, so the work it posts has run before the
        // next step.
        camera.findViewById(R.id.bringbax_selfie_capture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        camera.findViewById(R.id.fab_sendImage).performClick();
        // The camera page's result code and intent are passed back to the conversation's
        // onActivityResult under the original request.
        shadowOf(mine).receiveResult(takePhoto.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        Intent send = shadowOf(App.getInstance()).getNextStartedService();
        assertNotNull("the photo was not sent", send);
        Robolectric.buildService(ChatSendService.class, send).create().startCommand(0, 1);
        // The sent message's id comes back to the conversation, which uploads the photo under it.
        Host.idleUntil(() -> {
            JSONObject newest = Host.call("POST", "conversations/users", new JSONObject().put("partnerId", 2)
                    .put("last", 0).put("limit", 1)).getJSONObject("data").getJSONArray("row").getJSONObject(0);
            return newest.getJSONArray("media").length() == 1;
        });

        // the partner's conversation shows the photo
        Host.signIn("budi@onta.example", "vendor123");
        RecyclerView list = Views.loaded((RecyclerView) open(chatWith(1, "Rina Wijaya")).findViewById(R.id.recyclerView));
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Views.loaded(list);
        // After scrolling and layout, the last bound child holds the newest message, and its
        // partner image view must be visible.
        assertTrue(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.imgChatImagePartner).isShown());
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
        // The extra key is the class's simple name, so the activity has to read it under the same
        // key.
        ChatConversationActivity activity = Robolectric.buildActivity(ChatConversationActivity.class,
                new Intent(App.getInstance(), ChatConversationActivity.class)
                        .putExtra(UserChatModel.class.getSimpleName(), chat)).setup().get();
        // open waits until the conversation shows at least one row, so it relies on existing
        // messages with that partner and fails after 15 s otherwise.
        Views.loaded((RecyclerView) activity.findViewById(R.id.recyclerView));
        return activity;
    }
}
