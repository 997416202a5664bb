/*
 * Checks the age limits CleanUpService applies to the capture, upload and cache directories, and
 * that it does nothing if started again within six hours. Files are created with back-dated
 * modification times, the service is started from the intent the marketplace hub sends, and the
 * test then checks which files still exist. From the cases, captures and volley files aged two
 * days are removed, uploads are removed at four days but not at two, and glide files at eight days
 * but not at two.
 */
package id.code.onta.android.component.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalravex.onta.android.activity.MarketplaceActivity;

import id.code.commons.android.util.ImagePicker;
import id.code.commons.android.util.StorageUtils;
import id.code.onta.android.App;
import id.code.onta.android.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class CleanUpServiceTest {
    /**
     * One day in milliseconds, the unit File.setLastModified takes.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Creates the directory if needed, then an empty file whose modification time lies age
     * milliseconds in the past.
     */
    private static File file(File dir, String name, long age) throws IOException {
        File f = new File(StorageUtils.ensureDir(dir), name);
        f.createNewFile();
        f.setLastModified(System.currentTimeMillis() - age);
        return f;
    }

    /** The marketplace hub starts the service on each start. */
    private static void run() throws Exception {
        // setup() takes the activity through its start, where the hub is expected to start the
        // service.
        MarketplaceActivity hub = Robolectric.buildActivity(MarketplaceActivity.class).setup().get();
        Intent start = shadowOf(hub).getNextStartedService();
        assertEquals(CleanUpService.class.getName(), start.getComponent().getClassName());
        // Runs the captured intent through handleIntent on this thread, so the deletions are done
        // when it returns.
        Robolectric.buildIntentService(CleanUpService.class, start).create().handleIntent();
        Host.idleFor(500); // the hub's own requests answer within this test, not in the next one
    }

    @Before
    public void setUp() {
        Host.startBackend();
    }

    @Test
    public void deletesExpiredFilesAtMostOnceInSixHours() throws Exception {
        App app = App.getInstance();
        File cache = StorageUtils.getCacheDirectory(app);
        File oldCapture = file(ImagePicker.getCaptureDirectory(app), "old.jpg", 2 * DAY);
        File newCapture = file(ImagePicker.getCaptureDirectory(app), "new.jpg", 0);
        File oldUpload = file(app.getUploadDir(), "old.mp4", 4 * DAY);
        File recentUpload = file(app.getUploadDir(), "recent.mp4", 2 * DAY);
        File oldGlide = file(new File(cache, "glide"), "old", 8 * DAY);
        File recentGlide = file(new File(cache, "glide"), "recent", 2 * DAY);
        File oldVolley = file(new File(cache, "volley"), "old", 2 * DAY);

        run();

        assertFalse(oldCapture.exists());
        assertTrue(newCapture.exists());
        assertFalse(oldUpload.exists());
        assertTrue(recentUpload.exists());
        assertFalse(oldGlide.exists());
        assertTrue(recentGlide.exists());
        assertFalse(oldVolley.exists());

        // A second start within six hours leaves even expired files alone.
        newCapture.setLastModified(System.currentTimeMillis() - 2 * DAY);
        // newCapture was just back-dated two days, past the limit the first run applied to
        // captures, so its survival shows that the second run skipped the clean-up.
        run();
        assertTrue(newCapture.exists());
    }
}
