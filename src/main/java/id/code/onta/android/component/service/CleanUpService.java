/*
 * Deletes stale files from four places at most once every six hours: the image capture directory,
 * the app's upload directory, and the glide and volley folders under the cache directory. Each
 * cleaner compares a file's last-modified time with its own age limit and removes older files
 * through StorageUtils.deleteFile. The time of the last completed run is kept in private
 * SharedPreferences named after the class.
 */
package id.code.onta.android.component.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import id.code.commons.android.util.ImagePicker;
import id.code.commons.android.util.StorageUtils;
import id.code.onta.android.App;

import java.io.File;

public class CleanUpService extends IntentService
{
    private static final String TAG = CleanUpService.class.getSimpleName();

    public CleanUpService()
    {
        super(TAG);
    }

    @Override protected void onHandleIntent(Intent intent)
    {
        try
        {
            final SharedPreferences prefs = super.getSharedPreferences(TAG, MODE_PRIVATE);

            // 6 * 60 * 60 * 1000 = 21,600,000 ms, which is six hours since the stored lastRun. With
            // no lastRun stored yet, the first start cleans at once.
            if (prefs.getLong("lastRun", 0) < System.currentTimeMillis() - (6 * 60 * 60 * 1000))
            {
                cleanCacheDir();
                cleanAppFiles();

                cleanGlideCache();

                cleanVolleyCache();

                // Stored only after all four cleaners finish; an exception in any of them skips
                // this, so the next start tries again.
                prefs.edit().putLong("lastRun", System.currentTimeMillis()).apply();
            }
        } catch (Exception e)
        {
            // Errors are logged instead of being thrown out of the service.
            App.logError(TAG, e, true);
        }
    }

    private void cleanCacheDir()
    {
        final File cacheDir = ImagePicker.getCaptureDirectory(this);
        // 86,400,000 ms is one day; capture files older than that are removed.
        final long expiry = System.currentTimeMillis() - 86400000;
        final File[] files = cacheDir.listFiles();

        for (int i = 0; i < files.length; ++i)
        {
            if (files[i].lastModified() < expiry)
                StorageUtils.deleteFile(files[i]);
        }
    }

    private void cleanAppFiles()
    {
        // 259,200,000 ms is three days, the limit for files in the upload directory.
        final long expiry = System.currentTimeMillis() - 259200000;
        final File[] files = App.getInstance().getUploadDir().listFiles();

        for (int i = 0; i < files.length; ++i)
        {
            if (files[i].lastModified() < expiry)
                StorageUtils.deleteFile(files[i]);
        }
    }

    private void cleanGlideCache()
    {
        final File cacheDir = StorageUtils.ensureDir(new File(StorageUtils.getCacheDirectory(this).getAbsolutePath(), "glide"));
        // 7 * 86,400,000 = 604,800,000 ms, seven days, which still fits in an int before it is
        // subtracted from the long time.
        final long expiry = System.currentTimeMillis() - (7 * 86400000);
        final File[] files = cacheDir.listFiles();

        for (int i = 0; i < files.length; ++i)
        {
            if (files[i].lastModified() < expiry)
                StorageUtils.deleteFile(files[i]);
        }
    }

    private void cleanVolleyCache()
    {
        final File cacheDir = StorageUtils.ensureDir(new File(StorageUtils.getCacheDirectory(this).getAbsolutePath(), "volley"));
        // Volley cache entries also expire after one day.
        final long expiry = System.currentTimeMillis() - 86400000;
        final File[] files = cacheDir.listFiles();

        for (int i = 0; i < files.length; ++i)
        {
            if (files[i].lastModified() < expiry)
                StorageUtils.deleteFile(files[i]);
        }
    }
}
