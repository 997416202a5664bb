/*
 * Checks the local chat outbox: loadOutboxForPartner returns one partner's queued messages in
 * insertion order, and loadOldestOutbox with deleteOutbox drains every partner's messages oldest
 * first until it returns null.
 */
package id.code.onta.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import id.code.commons.android.model.Model;
import id.code.onta.android.model.chat.ChatMessageModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatMessageQueueTest {

    @Test
    public void outboxKeepsOrderPerPartnerAndDrainsOldestFirst() {
        // Request ids 101 to 103 are inserted in rising order, with partner 20's two messages
        // split by one to partner 30.
        ChatMessageQueue.insertOutbox(7, 101, 20, "first to 20", 0);
        ChatMessageQueue.insertOutbox(7, 102, 30, "to 30", 1);
        ChatMessageQueue.insertOutbox(7, 103, 20, "second to 20", 0);

        List<Model> forPartner = new ArrayList<>();
        ChatMessageQueue.loadOutboxForPartner(20, forPartner);
        assertEquals(2, forPartner.size());
        assertEquals("first to 20", ((ChatMessageModel) forPartner.get(0)).getMessage());
        assertEquals("second to 20", ((ChatMessageModel) forPartner.get(1)).getMessage());

        assertEquals(101, ChatMessageQueue.loadOldestOutbox().getRequestId());
        ChatMessageQueue.deleteOutbox(101);
        ChatMessageModel next = ChatMessageQueue.loadOldestOutbox();
        assertEquals(102, next.getRequestId());
        // The last insertOutbox argument comes back as the media type.
        assertEquals(1, (int) next.getMediaType());
        ChatMessageQueue.deleteOutbox(102);
        ChatMessageQueue.deleteOutbox(103);
        // Returns null, not an exception, once every row is deleted.
        assertNull(ChatMessageQueue.loadOldestOutbox());
    }
}
