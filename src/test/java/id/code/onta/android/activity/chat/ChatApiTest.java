/*
 * Calls the chat endpoints the same way the chat screens do, without building any screen, and
 * parses the answers into the screens' models. Both tests share the seeded conversations of the
 * user signed in by setUp. The first test checks the list order and the unread count of the top
 * partner. The second marks partner 3's unread messages as seen, checks that the count drops to
 * zero, then deletes the conversation and checks it is gone from the list. chats() rebuilds the
 * list after each change, so every assertion reads the server's current state.
 */
package id.code.onta.android.activity.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.zalravex.onta.android.manager.AppPreferences;
import com.zalravex.onta.android.manager.NetworkHolder;

import id.code.onta.android.Host;
import id.code.onta.android.model.PaginationModel;
import id.code.onta.android.model.chat.ChatMessageModel;
import id.code.onta.android.model.chat.ChatUpdateModel;
import id.code.onta.android.model.chat.UserChatModel;
import id.code.onta.android.social.SocialApi;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The calls of ChatListActivity (list, delete) and ChatConversationActivity (messages, seen),
 * sent and parsed as the screens do, against the backend stand-in. The screens join the build with
 * the profile and marketplace screens they open.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatApiTest {
    /**
     * The conversation list is read under this base, while messages, seen updates and deletes go
     * to BACKEND.
     */
    private static final String SERVICE = "https://service.example/app/api/mobile/v1/";
    private static final String BACKEND = "https://backend.example/api/mobile/v1/";

    @Before
    public void setUp() throws Exception {
        Host.signIn("rina@onta.example", "secret123");
        // AppPreferences gets the bare token: the 7 characters of "Bearer " are cut off, while the
        // Session keeps the full value.
        AppPreferences.Companion.getInstance().setAuthToken(Host.token().substring("Bearer ".length()));
    }

    @Test
    public void theChatListShowsPartnersNewestFirstWithTheirUnreadCount() throws Exception {
        // Only adjacent pairs are compared, which is enough to prove a non-increasing order over
        // the whole list.
        List<UserChatModel> chats = chats();
        assertEquals("Budi Santoso", chats.get(0).getFullName());
        assertTrue(chats.get(0).getPivot().getUnreadCount() >= 1);
        for (int i = 1; i < chats.size(); i++) {
            assertTrue(chats.get(i - 1).getPivot().getLastMessageDate() >= chats.get(i).getPivot().getLastMessageDate());
        }
    }

    @Test
    public void readMessagesLeaveTheUnreadCountAndARemovedChatLeavesTheList() throws Exception {
        List<Integer> unread = new ArrayList<>();
        // The partner's messages that do not yet have status 2 are the unread ones. Status 2 is
        // the value the update below sends. Ids are narrowed to int because ChatUpdateModel takes
        // an Integer array.
        for (ChatMessageModel message : messages(3)) {
            if (message.getUserId() == 3 && message.getStatus() != 2) unread.add((int) message.getId());
        }
        // Without an unread seeded message the update below would have nothing to change, and the
        // zero-count check would pass without testing anything.
        assertFalse(unread.isEmpty());
        SocialApi.send(Request.Method.PUT, BACKEND + "conversations/users",
                new ChatUpdateModel(3, unread.toArray(new Integer[0]), 2));
        // The list is fetched again so the count is the server's value after the update, not a
        // stale copy.
        UserChatModel sari = partner(chats(), 3);
        assertEquals(0, sari.getPivot().getUnreadCount());

        AtomicReference<Object> deleted = new AtomicReference<>();
        // The success and error callbacks both fill the holder, so the wait ends either way. The
        // assertNull below is what checks that the delete took effect.
        NetworkHolder.Companion.getInstance().getNetworkClient()
                .deleteConversation(sari.getPivot().getConversationId(), deleted::set, deleted::set);
        Host.idleUntil(() -> deleted.get() != null);
        assertNull(partner(chats(), 3));
    }

    /** The list as ChatListActivity keeps it: removed conversations out, newest first. */
    private static List<UserChatModel> chats() throws Exception {
        // The path names user 1, and getDataArray gives the rows from the response envelope.
        JSONArray rows = SocialApi.send(Request.Method.GET, SERVICE + "users/1/conversations", null).getDataArray();
        List<UserChatModel> chats = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            UserChatModel chat = new UserChatModel(rows.optJSONObject(i));
            // Rows flagged as deleted are dropped here. This is why a removed conversation is
            // missing from a later call even if the server still returns the row.
            if (chat.getPivot().isDeleted() == 0) chats.add(chat);
        }
        // The arguments are swapped (b before a), so the sort is descending by last message date.
        // Long.compare avoids the overflow that subtracting two longs could cause.
        Collections.sort(chats, (a, b) -> Long.compare(b.getPivot().getLastMessageDate(), a.getPivot().getLastMessageDate()));
        return chats;
    }

    private static UserChatModel partner(List<UserChatModel> chats, long id) {
        // A linear scan by partner id; it answers null when that partner has no conversation left.
        for (UserChatModel chat : chats) if (chat.getId() == id) return chat;
        return null;
    }

    /** The first page of the conversation, as ChatConversationActivity asks for it. */
    private static List<ChatMessageModel> messages(long partnerId) throws Exception {
        PaginationModel pagination = new PaginationModel(0, 15, Long.MAX_VALUE);
        Map<String, Object> params = new TreeMap<>();
        // Long.MAX_VALUE is a date bound that no stored date can exceed.
        params.put("messageDate", Long.MAX_VALUE);
        pagination.setExtraParams(params);
        params.put("partnerId", partnerId);
        // The rows are read from the paged envelope through getPageData, not from a plain data
        // array as in chats().
        JSONArray rows = SocialApi.send(Request.Method.POST, BACKEND + "conversations/users", pagination).getPageData().getRows();
        List<ChatMessageModel> messages = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) messages.add(new ChatMessageModel(rows.optJSONObject(i)));
        return messages;
    }
}
