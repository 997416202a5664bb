/*
 * Checks GroupPhotoUploadService uploading a local photo file as a group's picture. On success it
 * posts a GroupPhotoEvent on the default EventBus, removes the local file, and the backend serves
 * the same bytes at the new path; on refusal it posts no event and leaves a notification whose tap
 * retries the upload. The test subscribes itself around each test, so the last event lands in the
 * event field, and runs onHandleIntent directly so that all the work has finished when it returns.
 */
package id.code.onta.android.component.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import id.code.onta.android.App;
import id.code.onta.android.Host;
import id.code.onta.android.model.group.GroupModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class GroupPhotoUploadServiceTest {
    /**
     * Fixed bytes written as the photo and compared byte for byte after the download.
     */
    private final byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
    /**
     * Null until an event arrives; the refusal test relies on it staying null.
     */
    private GroupPhotoUploadService.GroupPhotoEvent event;
    private App app;

    @Before
    public void setUp() throws Exception {
        Host.startBackend();
        app = App.getInstance();
        Host.signIn("rina@onta.example", "secret123");
        // Registered before any upload so the event is caught; tearDown unregisters so that no
        // test instance stays subscribed.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers on the posting thread by default, and the upload runs on the test thread,
     * so this field is set by the time upload returns.
     */
    @Subscribe
    public void onGroupPhoto(GroupPhotoUploadService.GroupPhotoEvent event) {
        this.event = event;
    }

    @Test
    public void theGroupGetsThePhotoAndTheScreensHearOfIt() throws Exception {
        File file = photoFile();
        GroupModel group = group(1, file);

        upload(group, 0);

        assertEquals(1, event.getModel().getId());
        // The local file is removed once the upload succeeds.
        assertFalse(file.exists());
        String path = Host.call("GET", "groups/1", null, null).getJSONArray("data").getJSONObject(0)
                .getString("profilePicturePath");
        // The stored path is built from the group id and the model's request id.
        assertEquals("media/groups/1-" + group.getRequestId() + ".jpg", path);
        // Fetches the file from the backend's media location and compares it with the bytes that
        // were written.
        assertArrayEquals(photo, download("https://app.example/app/" + path));
    }

    @Test
    public void aRefusedUploadLeavesARetryNotificationForTheSameGroup() throws Exception {
        // Rina is a member of group 2 but not one of its admins
        GroupModel group = group(2, photoFile());

        // 77 is passed as notification.id; the failure notification must use that id and carry it
        // in the retry intent.
        upload(group, 77);

        assertNull(event);
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(77);
        assertNotNull(shown);
        Intent retry = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(GroupPhotoUploadService.class.getName(), retry.getComponent().getClassName());
        assertEquals(2, ((GroupModel) retry.getParcelableExtra(GroupModel.class.getSimpleName())).getId());
        assertEquals(77, retry.getIntExtra("notification.id", 0));
        // The group's picture path is unchanged, so the refused upload stored nothing.
        assertTrue(Host.call("GET", "groups/2", null, null).getJSONArray("data").getJSONObject(0)
                .getString("profilePicturePath").startsWith("media/groups/temples"));
    }

    private File photoFile() throws Exception {
        // nanoTime in the name keeps the files of separate tests apart in the upload directory.
        File file = new File(app.getUploadDir(), "group-" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(photo);
        }
        return file;
    }

    private static GroupModel group(long id, File photo) {
        GroupModel group = new GroupModel();
        group.setId(id);
        // The model carries the local file path as its profile picture, which is where the service
        // reads the photo from.
        group.setProfilePicture(photo.getAbsolutePath());
        return group;
    }

    private void upload(GroupModel group, int notificationId) {
        Intent intent = new Intent(app, GroupPhotoUploadService.class).putExtra(GroupModel.class.getSimpleName(), group);
        // Zero leaves the extra out, as the success test does.
        if (notificationId != 0) intent.putExtra("notification.id", notificationId);
        Robolectric.buildService(GroupPhotoUploadService.class, intent).create().get().onHandleIntent(intent);
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Copies up to 1024 bytes at a time until the stream ends.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
