/*
 * Checks that the application Robolectric builds from the manifest is the shared App instance and
 * that its startup has run. It looks for the chat outbox table in the writable database, checks
 * that both video preferences are on, and sends one request through each network path. One is a
 * JSON request through RequestManager that is parsed to its data array, and the other is a plain
 * string request through VolleyManager. Both results are delivered on the main looper, so the test
 * turns that looper until both holders are filled.
 */
package id.code.onta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zalravex.onta.android.manager.AppPreferences;
import com.zalravex.onta.android.network.VolleyManager;

import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.network.RequestManager;
import id.code.onta.android.model.ApiResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Before
    public void setUp() {
        // Requests made during the test need the backend, so it is started before each test.
        Host.startBackend();
    }

    @Test
    public void onCreateOpensTheDatabaseTheQueuesAndThePreferences() throws Exception {
        // The cast works only while the manifest names App as the application class; assertSame
        // then checks that the static accessor hands back this same object.
        final App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, App.getInstance());

        SQLiteDatabase db = app.getServiceComponent().getWritableDatabase();
        // sqlite_master lists every table in the database, so a count of exactly 1 means the
        // startup schema created the outbox table.
        try (Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{"chatOutbox"})) {
            assertEquals(1, tables.getCount());
        }

        assertTrue(AppPreferences.Companion.getInstance().isLoopVideo());
        assertTrue(AppPreferences.Companion.getInstance().isStartVideo());

        // This holds either the parsed JSONArray or the VolleyError. Either value ends the wait
        // below, and the instanceof check then tells success from failure.
        final AtomicReference<Object> social = new AtomicReference<>();
        RequestManager.add(new JsonRequest<>(new JsonRequest.RequestHost() {
            @Override
            public Context getContext() {
                return app;
            }

            @Override
            public boolean isDestroyed() {
                return false;
            }
        }, Request.Method.GET, "https://app.example/app/api/mobile/v1/business_types", "business_types",
                new JsonRequest.Callback() {
                    @Override
                    public void onResponse(JsonRequest request, Object response) {
                        social.set(response);
                    }

                    @Override
                    public Object parseResponse(JsonRequest request, JSONObject response) {
                        // The parsed value is what onResponse receives, so a success stores the
                        // envelope's data array rather than the raw JSONObject.
                        return new ApiResponse(response).getDataArray();
                    }

                    @Override
                    public void onError(JsonRequest request, VolleyError error) {
                        social.set(error);
                    }
                }));

        final AtomicReference<Object> marketplace = new AtomicReference<>();
        // The same method reference serves as the success and the error listener, so the holder
        // gets the body String or a VolleyError.
        VolleyManager.addToQueue(new StringRequest(Request.Method.GET, "https://app.example/api/api/mobile/v1/category",
                marketplace::set, marketplace::set));

        // This waits for at most 15 seconds before failing with a timeout.
        Host.idleUntil(() -> social.get() != null && marketplace.get() != null);
        // The failure message is the stored value's text, so an error result shows the VolleyError
        // instead of a bare false.
        assertTrue(String.valueOf(social.get()), social.get() instanceof JSONArray);
        assertTrue(((JSONArray) social.get()).length() > 1);
        assertTrue(new JSONObject((String) marketplace.get()).getJSONArray("categories").length() > 1);
    }
}
