package com.zalravex.onta.android.activity.marketplace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalravex.onta.android.manager.AppPreferences;

import id.code.commons.android.session.UserSession;
import id.code.onta.android.activity.timeline.Backend;
import id.code.onta.android.model.user.UserModel;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import java.util.ArrayList;
import java.util.List;

/**
 * What the marketplace screen tests share: a seeded user signed in the way the login page keeps
 * the session, the texts a list shows, and the activity a screen started.
 */
final class Market {
    private static final String API = "https://app.example/api/api/mobile/v1/";

    private Market() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs a seeded user in (session, token, stored user) and answers the user's id. */
    static long signIn(String email, String password) throws Exception {
        UserSession.getSession(app()).clear(app());
        long id = Backend.signIn(app(), email, password);
        AppPreferences.Companion.getInstance().setUserModel(UserModel.loadFromPreferences(app()));
        return id;
    }

    /** One request to the marketplace's base on the backend stand-in, signed as the session is. */
    static JSONObject call(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
        c.setRequestMethod(method);
        String token = AppPreferences.Companion.getInstance().getAuthToken();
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

    static void signOut() {
        UserSession.getSession(app()).clear(app());
        AppPreferences.Companion.getInstance().setAuthToken(null);
        AppPreferences.Companion.getInstance().setUserModel(null);
        UserModel.clearPreferences(app());
    }

    /** Lays the view out at phone size, so a list's rows or a pager's pages exist. */
    static <T extends View> T laidOut(T list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, Math.max(list.getMeasuredHeight(), 4000));
        return list;
    }

    /** The texts of one view id in each row of the list. */
    static List<String> column(RecyclerView list, int id) {
        laidOut(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null) texts.add(view.getText().toString());
        }
        return texts;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The activity the given one started last, or null. */
    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
