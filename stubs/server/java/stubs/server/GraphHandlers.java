package stubs.server;

import org.json.JSONException;
import org.json.JSONObject;

import stubs.server.Router.ApiError;
import stubs.server.Router.Call;
import stubs.server.Router.Reply;

/**
 * Facebook's Graph API as a Facebook login reaches it (the real one cannot be reached here): the
 * profile of the person an access token belongs to (GET {version}/me, asked by the Facebook SDK's
 * "me" request) and that person's picture (GET {facebookId}/picture, downloaded by the app). The
 * people are the "facebook_accounts" rows of the seed {facebookId, accessToken, email, first_name,
 * last_name, gender, birthday MM/dd/yyyy, about}. Answers are Graph's own JSON, not the app
 * envelope; an unknown token answers Graph's OAuth error (code 190).
 */
final class GraphHandlers {

    private GraphHandlers() {
    }

    static void register(Router router, final Store store) {
        router.add("GET", "{version}/me", call -> me(store, call))
              .add("GET", "{id}/picture", call -> picture(store, call));
    }

    private static Reply me(Store store, Call call) throws JSONException {
        if (!call.path("version").matches("v\\d+\\.\\d+")) throw ApiError.notFound("Not found: " + call.path);
        JSONObject account = store.first("facebook_accounts", "accessToken", call.param("access_token"));
        if (account == null) {
            return json(new JSONObject().put("error", new JSONObject()
                    .put("message", "Invalid OAuth access token.").put("type", "OAuthException").put("code", 190)));
        }
        // The fields asked for ("id, email, gender, ..."), "id" always.
        JSONObject person = new JSONObject().put("id", account.getString("facebookId"));
        String fields = call.param("fields");
        if (fields != null) {
            for (String field : fields.split(",")) {
                String key = field.trim();
                if (!key.isEmpty() && !key.equals("id") && account.has(key)) person.put(key, account.get(key));
            }
        }
        return json(person);
    }

    private static Reply picture(Store store, Call call) throws Exception {
        JSONObject account = store.first("facebook_accounts", "facebookId", call.path("id"));
        if (account == null) throw ApiError.notFound("No picture for " + call.path("id"));
        return Reply.bytes("image/png", MediaHandlers.png("facebook/" + call.path("id")));
    }

    private static Reply json(JSONObject body) {
        try {
            return Reply.bytes("application/json; charset=utf-8", body.toString().getBytes("UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
