package id.code.onta.android;

import com.zalravex.onta.android.manager.AppPreferences;

import id.code.commons.android.model.Session;
import id.code.onta.android.model.user.UserModel;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A signed-in user for tests, stored where the app's login keeps it (Session, AppPreferences,
 * UserModel), and plain calls to the backend stand-in to check what it holds.
 */
public final class SignIn {
    public static final String API = "https://app.example/app/api/mobile/v1/";

    private SignIn() {
    }

    /** Logs in at the backend stand-in; returns the user id. */
    public static long as(String email, String password) throws Exception {
        JSONObject data = call("POST", "users/login", new JSONObject().put("email", email).put("password", password), null)
                .getJSONObject("data");
        String bearer = "Bearer " + data.getString("token");
        long id = data.getLong("id");
        Session.getInstance(RuntimeEnvironment.getApplication()).withId(id).withAuthToken(bearer)
                .save(RuntimeEnvironment.getApplication());
        AppPreferences.Companion.getInstance().setAuthToken(bearer);
        new UserModel(data.getJSONObject("user")).saveToPreferences(RuntimeEnvironment.getApplication());
        return id;
    }

    /** The token of the signed-in user, as the app sends it. */
    public static String token() {
        return Session.getInstance(RuntimeEnvironment.getApplication()).getAuthToken();
    }

    /** A request to the backend stand-in; answers its JSON whatever the status. */
    public static JSONObject call(String method, String path, JSONObject body, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(API + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) connection.setRequestProperty("Authorization", token);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        in.close();
        return new JSONObject(bytes.toString("UTF-8"));
    }
}
