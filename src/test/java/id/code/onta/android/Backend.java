package id.code.onta.android;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * What the backend stand-in holds, read the way a client of the API reads it (GET with a session
 * token), so a test can check what the server now sees.
 */
public final class Backend {
    private Backend() {
    }

    /** GET https://app.example/app/api/mobile/v1/{path}: the "data" of the answer. */
    public static JSONObject get(String path, String authToken) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://app.example/app/api/mobile/v1/" + path).openConnection();
        if (authToken != null) connection.setRequestProperty("Authorization", authToken);
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        in.close();
        JSONObject answer = new JSONObject(out.toString("UTF-8"));
        if (status >= 400) throw new AssertionError("GET " + path + ": " + status + " " + answer);
        return answer.getJSONObject("data");
    }
}
