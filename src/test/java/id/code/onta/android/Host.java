package id.code.onta.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zalravex.onta.android.manager.AppPreferences;

import id.code.commons.android.model.Session;
import id.code.commons.android.session.UserSession;
import id.code.onta.android.model.user.UserModel;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * The host's part in tests: the backend stand-in running, a seeded user signed in the way the
 * login page keeps a session, plain calls to read or change what the server holds, and the main
 * looper turned until a network result has been delivered.
 */
public final class Host {
    /** The social pages' base; the marketplace's is MARKET. */
    public static final String API = "https://app.example/app/api/mobile/v1/";
    public static final String MARKET = "https://app.example/api/api/mobile/v1/";

    private Host() {
    }

    public static void startBackend() {
        stubs.server.BackendServer.start();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The server's login answer for a seeded user (id, token, user), leaving the app's session alone. */
    public static JSONObject login(String email, String password) throws Exception {
        startBackend();
        return call("POST", "users/login", null, new JSONObject().put("email", email).put("password", password))
                .getJSONObject("data");
    }

    /** A token for a seeded user, without touching the app's session ("Bearer ..."). */
    public static String token(String email, String password) throws Exception {
        return "Bearer " + login(email, password).getString("token");
    }

    /** The signed-in user's token, as the app sends it. */
    public static String token() {
        return Session.getInstance(app()).getAuthToken();
    }

    /**
     * Signs a seeded user in and keeps the session as the login page does (Session, the
     * AppPreferences token and user, the stored UserModel); answers the user's id.
     */
    public static long signIn(String email, String password) throws Exception {
        UserSession.getSession(app()).clear(app());
        JSONObject data = login(email, password);
        String token = "Bearer " + data.getString("token");
        Session.getInstance(app()).withId(data.getLong("id")).withAuthToken(token).save(app());
        AppPreferences.Companion.getInstance().setAuthToken(token);
        new UserModel(data.getJSONObject("user")).saveToPreferences(app());
        AppPreferences.Companion.getInstance().setUserModel(UserModel.loadFromPreferences(app()));
        return data.getLong("id");
    }

    public static void signOut() {
        UserSession.getSession(app()).clear(app());
        AppPreferences.Companion.getInstance().setAuthToken(null);
        AppPreferences.Companion.getInstance().setUserModel(null);
        UserModel.clearPreferences(app());
    }

    /** A rule: the user signed in before each test and signed out after it. */
    public static ExternalResource signedIn(final String email, final String password) {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                signIn(email, password);
            }

            @Override
            protected void after() {
                signOut();
            }
        };
    }

    /** A request signed as the session is; see the other call. */
    public static JSONObject call(String method, String path, JSONObject body) throws Exception {
        return call(method, path, token(), body);
    }

    /**
     * One request to the backend (the path under API, or a whole URL); answers the JSON body,
     * envelope included, also for error statuses.
     */
    public static JSONObject call(String method, String path, String token, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(path.startsWith("https:") ? path : API + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) c.setRequestProperty("Authorization", token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            return new JSONObject(bytes.toString("UTF-8"));
        }
    }

    /**
     * Uploads a photo as the app's forms do (multipart), for the owner part given (serviceId 0 for
     * the service form, or a postId); answers the stored media.
     */
    public static JSONObject uploadPhoto(String token, String owner, long ownerId) throws Exception {
        String boundary = "test-upload";
        HttpURLConnection connection = (HttpURLConnection) new URL(API + "medias").openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Authorization", token);
        connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + owner + "\"\r\n\r\n" + ownerId + "\r\n"
                    + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"p.jpg\"\r\n"
                    + "Content-Type: image/jpeg\r\n\r\nJPEG\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
        }
    }

    /** Turns the main looper for a while, so network results that arrive meanwhile are delivered. */
    public static void idleFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Idles the main looper (where Volley delivers) until the condition holds, for at most 15 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the network");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
