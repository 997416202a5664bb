package id.code.onta.android.activity.timeline;

import android.content.Context;

import com.zalravex.onta.android.manager.AppPreferences;

import id.code.commons.android.model.Session;
import id.code.onta.android.Host;
import id.code.onta.android.model.user.UserModel;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Test access to the backend stand-in: a seeded user signed in the way the login screen keeps a
 * session (Session, AppPreferences token, UserModel), and plain calls to read what the server
 * holds.
 */
public final class Backend {
    public static final String API = "https://app.example/app/api/mobile/v1/";

    private Backend() {
    }

    /** Signs in a seeded user and stores the session the app reads; returns the user id. */
    public static long signIn(Context context, String email, String password) throws Exception {
        Host.startBackend();
        JSONObject data = call("POST", "users/login", null,
                new JSONObject().put("email", email).put("password", password)).getJSONObject("data");
        String token = "Bearer " + data.getString("token");
        long id = data.getLong("id");
        Session.getInstance(context).withId(id).withAuthToken(token).save(context);
        AppPreferences.Companion.getInstance().setAuthToken(token);
        new UserModel(data.getJSONObject("user")).saveToPreferences(context);
        return id;
    }

    /** A token for a seeded user, without touching the app's session ("Bearer ..."). */
    public static String token(String email, String password) throws Exception {
        Host.startBackend();
        return "Bearer " + call("POST", "users/login", null,
                new JSONObject().put("email", email).put("password", password)).getJSONObject("data").getString("token");
    }

    /** A new public post of the token's user, as the create screen leaves it; returns the post. */
    public static JSONObject post(String token, String message) throws Exception {
        return call("POST", "posts", token, new JSONObject().put("message", message)
                .put("locationName", "Senggigi").put("locationCountryCode", "ID").put("removed", 0)
                .put("requestId", System.nanoTime())).getJSONObject("data");
    }

    public static void signOut(Context context) {
        Session.getInstance(context).clear(context);
        AppPreferences.Companion.getInstance().setAuthToken(null);
    }

    /** One request to the backend; answers the JSON body, also for error statuses. */
    public static JSONObject call(String method, String path, String token, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        in.close();
        return new JSONObject(bytes.toString("UTF-8"));
    }
}
