package id.code.onta.android.social;

import android.content.Context;

import id.code.commons.android.model.Session;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The tests' direct line to the backend stand-in: signs a seeded user in (as the login screen
 * leaves the session) and reads or changes the server's state the way another device would.
 */
public final class Backend {
    private static final String BASE = "https://app.example/app/api/mobile/v1/";

    private Backend() {
    }

    /** Logs the user in on the server and stores the session the app reads; returns its token. */
    public static String signIn(Context context, String email, String password) throws Exception {
        JSONObject data = call("POST", "users/login", null,
                new JSONObject().put("email", email).put("password", password)).getJSONObject("data");
        String token = "Bearer " + data.getString("token");
        Session.getInstance(context).withId(data.getLong("id")).withAuthToken(token).save(context);
        return token;
    }

    /** The server's whole answer (envelope included), whatever its HTTP status. */
    public static JSONObject call(String method, String path, String token, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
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
