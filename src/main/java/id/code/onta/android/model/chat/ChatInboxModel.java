/*
 * Reads the unread inbox count from a JSON object; the object is not passed to the IndexResponse
 * constructor, so only this count is taken from it.
 */
package id.code.onta.android.model.chat;

import com.zalravex.onta.android.dialog.JsonReader;
import com.zalravex.onta.common.networks.responses.IndexResponse;

import org.json.JSONObject;

public class ChatInboxModel extends IndexResponse {

    private int inboxUnreadCount;

    public ChatInboxModel(JSONObject jsonObject) {
        this.inboxUnreadCount = JsonReader.Companion.getInstance().getIntAttribute(jsonObject, "inboxUnreadCount");
    }

    public int getInboxUnreadCount() {
        return inboxUnreadCount;
    }
}
