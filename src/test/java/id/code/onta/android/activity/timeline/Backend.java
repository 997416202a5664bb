package id.code.onta.android.activity.timeline;

import id.code.onta.android.Host;

import org.json.JSONObject;

/** The timeline's part of the server: a post made as another member's device makes it. */
public final class Backend {
    private Backend() {
    }

    /** A new public post of the token's user, as the create screen leaves it; returns the post. */
    public static JSONObject post(String token, String message) throws Exception {
        return post(token, 0, message);
    }

    /** The same in a group (0: none). */
    public static JSONObject post(String token, long groupId, String message) throws Exception {
        return Host.call("POST", "posts", token, new JSONObject().put("message", message).put("groupId", groupId)
                .put("locationName", "Senggigi").put("locationCountryCode", "ID").put("removed", 0)
                .put("requestId", System.nanoTime())).getJSONObject("data");
    }
}
