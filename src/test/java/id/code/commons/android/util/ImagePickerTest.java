/*
 * Checks how GroupCreateActivity's photo reaches the saved group through ImagePicker. A gallery
 * pick is copied and scaled down, from width 2048 to 1024. A camera capture that is already small
 * is kept as that same file. Setup resets the static storage and capture paths, signs in, grants
 * storage permissions and opens the form. Each test then feeds an image back as the activity
 * result, waits for the activity's photoFile field to be set, and saves the group to read the
 * photo path from the result intent.
 */
package id.code.commons.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import id.code.onta.android.App;
import id.code.onta.android.Host;
import id.code.onta.android.R;
import id.code.onta.android.activity.group.GroupCreateActivity;
import id.code.onta.android.binding.GroupFormBinding;
import id.code.onta.android.model.group.GroupModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** The group form's photo, picked from the gallery or taken with the camera app, goes with the new group. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {
    /**
     * Created fresh in setUp for every test.
     */
    private GroupCreateActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test gets new app directories, while the storage paths are kept for the process:
        // start from none, as a new process does (the camera's FileProvider checks them).
        for (String name : new String[]{"externalCacheDir", "externalFilesDir", "tempDir"}) {
            // Clears each cached path field by reflection; the null target works because the
            // fields are static.
            java.lang.reflect.Field field = StorageUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The capture directory is cached the same way and is cleared as well, so
        // getCaptureDirectory works it out again under this test's directories.
        java.lang.reflect.Field capture = ImagePicker.class.getDeclaredField("captureDirectory");
        capture.setAccessible(true);
        capture.set(null, null);
        // Signs in before the form is opened.
        Host.signIn("tom@onta.example", "leader123");
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Built from an explicit intent and taken through setup, then the loop is idled so posted
        // startup work has run.
        activity = Robolectric.buildActivity(GroupCreateActivity.class, new Intent(App.getInstance(), GroupCreateActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A solid blue bitmap of the given size, compressed at quality 90; PNG ignores the quality
     * value and JPEG uses it.
     */
    private static byte[] image(int width, int height, Bitmap.CompressFormat format) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 90, out);
        return out.toByteArray();
    }

    /** Saves the group and answers the photo file it hands to the upload. */
    private File saveGroup() throws Exception {
        // Reaches the form's data binding through the save button's view.
        GroupFormBinding form = DataBindingUtil.findBinding(activity.findViewById(R.id.btnSave));
        // The nanoTime suffix gives each save a different group name.
        form.nameInput.setText("Lombok Hikers " + System.nanoTime());
        form.saveButton.performClick();
        // Saving finishes the activity, so the loop is pumped until then before the result is
        // read.
        Host.idleUntil(activity::isFinishing);
        // The group comes back as a parcelable extra keyed by GroupModel's simple class name, and
        // its profilePicture is a file path.
        GroupModel group = shadowOf(activity).getResultIntent().getParcelableExtra(GroupModel.class.getSimpleName());
        return new File(group.getProfilePicture());
    }

    private static int width(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        // With inJustDecodeBounds only the size is read, not the pixels; outWidth is -1 when the
        // file cannot be decoded.
        return bounds.outWidth;
    }

    @Test
    public void galleryPictureIsCopiedAndScaledDownToTheImageDimension() throws Exception {
        // A 2048 by 1536 PNG is served behind this URI.
        Uri picked = Uri.parse("content://gallery.example/images/9");
        shadowOf(activity.getContentResolver()).registerInputStream(picked,
                new ByteArrayInputStream(image(2048, 1536, Bitmap.CompressFormat.PNG)));

        DataBindingUtil.<GroupFormBinding>findBinding(activity.findViewById(R.id.btnSave)).galleryText.performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // photoFile is read by reflection; the wait covers any posted work between the result and
        // the field being set.
        Host.idleUntil(() -> ReflectionHelpers.getField(activity, "photoFile") != null);

        File photo = saveGroup();
        assertTrue(photo.isFile());
        // Width 2048 becomes 1024, half, and the file exists, so the picture was copied and
        // scaled.
        assertEquals(1024, width(photo));
    }

    @Test
    public void cameraPictureWithinTheDimensionIsKeptAsTaken() throws Exception {
        DataBindingUtil.<GroupFormBinding>findBinding(activity.findViewById(R.id.btnSave)).cameraText.performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent carries the output URI, and its last path segment is the file name
        // inside the capture directory.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File capture = new File(ImagePicker.getCaptureDirectory(activity), output.getLastPathSegment());
        // Writes a 640 by 480 JPEG where the camera app would put it, before the result is
        // returned.
        try (OutputStream out = new FileOutputStream(capture)) {
            out.write(image(640, 480, Bitmap.CompressFormat.JPEG));
        }
        // There is no data intent, since the image is read from the output file.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Host.idleUntil(() -> ReflectionHelpers.getField(activity, "photoFile") != null);

        File photo = saveGroup();
        // Same file name and width 640: an image within the limit is used as taken, neither copied
        // nor resized.
        assertEquals(capture.getName(), photo.getName());
        assertEquals(640, width(photo));
    }
}
