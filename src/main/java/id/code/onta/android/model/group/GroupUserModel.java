/*
 * Describes one user's membership in a group and builds its own JSON from scratch for requests,
 * leaving out all of Model's fields.
 */
package id.code.onta.android.model.group;

import id.code.commons.android.model.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupUserModel extends Model {
    private long groupId;
    private long userId;
    private boolean admin;

    public long getUserId() {
        return userId;
    }

    public GroupUserModel() {
    }

    /**
     * The arguments take userId before groupId, the reverse of the field order.
     */
    public GroupUserModel(long userId, long groupId, boolean admin) {
        this.groupId = groupId;
        this.userId = userId;
        this.admin = admin;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("groupId", groupId);
        object.put("userId", userId);
        // The admin flag is sent as 1 or 0 rather than as a boolean.
        object.put("admin", admin ? 1 : 0);
        return object;
    }
}
