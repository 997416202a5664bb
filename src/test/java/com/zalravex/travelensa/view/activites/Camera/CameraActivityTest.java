/*
 * Drives CameraActivity under Robolectric in its two modes. With actionMode true it shows the
 * capture button. After a capture and a typed description it finishes with result code 301 and an
 * intent that carries the slot position and a JSON array of image items. With actionMode false it
 * starts a content picker for result, copies the picked image into the app cache and returns it
 * the same way, or passes RESULT_CANCELED on when the pick is cancelled.
 */
package com.zalravex.travelensa.view.activites.Camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import id.code.onta.android.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
    /**
     * The Robolectric application, used to build intents and to reach its package manager, content
     * resolver and cache directory.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Camera and storage permissions are granted up front on the application's shadow, before
        // every test.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** As the service form starts it for a photo slot: the captured photo comes back with its description. */
    @Test
    public void capturedPhotoIsReturnedToTheCaller() throws Exception {
        // Position 2 names the photo slot and must come back unchanged in the result; actionMode
        // true selects capture over the picker.
        Intent intent = new Intent(app, CameraActivity.class).putExtra("position", 2).putExtra("actionMode", true);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // Runs posted main-thread work so the layout is settled before the capture button is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bringbax_selfie_capture).getVisibility());

        activity.findViewById(R.id.bringbax_selfie_capture).performClick();
        // Capture completes through posted work, so the loop is idled before the description panel
        // is expected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayout_imageDescription).getVisibility());

        ((EditText) activity.findViewById(R.id.editText_imageDescription)).setText("Our boat");
        // Sending ends the activity, and the result is read from its shadow afterward.
        activity.findViewById(R.id.fab_sendImage).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(301, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // Read as a serializable extra and compared with the int 2, which boxes to Integer, so the
        // position must come back as an Integer.
        assertEquals(2, result.getSerializableExtra("position"));
        // imageItems is the JSON text of an array. optJSONObject(0) gives null for an empty array,
        // which then fails on the next line.
        JSONObject item = new JSONArray(result.getStringExtra("imageItems")).optJSONObject(0);
        assertEquals("Our boat", item.optString("description"));
        // localImageUrl is a file path, and that file must hold bytes, so the capture was written
        // to disk.
        assertTrue(new File(item.optString("localImageUrl")).length() > 0);
    }

    /** Without a camera action the device picker opens; a picked image is copied into the app's cache. */
    @Test
    public void pickedImageIsCopiedAndACancelledPickIsPassedOn() throws Exception {
        // Registers a handler for a GET_CONTENT image intent so that the picker intent the
        // activity starts can be resolved.
        Intent picker = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "gallery.example";
        info.activityInfo.name = "Gallery";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(picker, info);

        Uri picked = Uri.parse("content://gallery.example/images/1");
        // An 8 by 8 green PNG is served as the content behind the picked URI, so the copy has real
        // image bytes.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));

        // bucketPath must come back as remoteImageUrl in the returned item.
        Intent intent = new Intent(app, CameraActivity.class).putExtra("actionMode", false).putExtra("bucketPath", "services/7");
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        // No click is needed: in picker mode, setup alone starts the picker for result with
        // request code 1301.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        assertEquals(1301, started.requestCode);

        // Returns the picked URI as the picker's data. The result is checked without idling the
        // loop, so it must be set within receiveResult.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(301, shadowOf(activity).getResultCode());
        JSONObject item = new JSONArray(shadowOf(activity).getResultIntent().getStringExtra("imageItems")).getJSONObject(0);
        assertEquals("services/7", item.getString("remoteImageUrl"));
        // The copy lives under the app cache directory, not at the content URI.
        assertTrue(item.getString("localImageUrl").startsWith(app.getCacheDir().getPath()));

        // A fresh activity from the same intent, so the cancel path starts from a picker request
        // of its own.
        ActivityController<CameraActivity> cancelled = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        started = shadowOf(cancelled.get()).getNextStartedActivityForResult();
        // Cancelled with no data intent; the activity must pass RESULT_CANCELED on and finish.
        shadowOf(cancelled.get()).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled.get()).getResultCode());
        assertTrue(cancelled.get().isFinishing());
    }
}
