/*
 * Resolves the app's cache, files and temp directories once, caches them in static fields and
 * creates them if missing; later calls return the cached File whatever Context is passed. Each
 * directory getter tries candidates in order and takes the first that is not null, and the temp
 * directory sits under the files directory. The remaining helpers join path strings, create files
 * and directories, and delete a file only when it lies under the temp or cache directory.
 */
package id.code.commons.android.util;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.IOException;

public class StorageUtils {
    /**
     * Filled lazily and never reset; the fields are not synchronised, so two threads can both run
     * the lookup the first time.
     */
    private static File externalCacheDir;
    private static File externalFilesDir;
    private static File tempDir;

    public static File getCacheDirectory(Context context) {
        if (externalCacheDir == null) {
            // Index 0 is the primary external storage; the array or its entry can be null when
            // storage is unavailable, which leads to the fallbacks below.
            File[] externalCacheDirs = ContextCompat.getExternalCacheDirs(context);
            if (externalCacheDirs != null && externalCacheDirs.length > 0)
                externalCacheDir = externalCacheDirs[0];

            if (externalCacheDir == null)
                externalCacheDir = context.getExternalCacheDir();

            if (externalCacheDir == null)
                externalCacheDir = context.getCacheDir();

            // The result of mkdirs is not checked, so a directory that could not be created is
            // still returned and cached.
            if (!externalCacheDir.exists()) externalCacheDir.mkdirs();
        }
        return externalCacheDir;
    }

    public static File getFilesDirectory(Context context) {
        if (StorageUtils.externalFilesDir == null) {
            File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, null);
            if (externalFilesDirs != null && externalFilesDirs.length > 0)
                StorageUtils.externalFilesDir = externalFilesDirs[0];

            if (StorageUtils.externalFilesDir == null)
                StorageUtils.externalFilesDir = context.getExternalFilesDir(null);

            // getDataDir exists only from API 24, hence the version check.
            if (StorageUtils.externalFilesDir == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                StorageUtils.externalFilesDir = context.getDataDir();

            if (StorageUtils.externalFilesDir == null)
                StorageUtils.externalFilesDir = context.getFilesDir();

            if (StorageUtils.externalFilesDir == null)
                StorageUtils.externalFilesDir = new File(context.getApplicationInfo().dataDir);

            if (StorageUtils.externalFilesDir == null)
                StorageUtils.externalFilesDir = new File(getCacheDirectory(context) + "/data");

            if (!StorageUtils.externalFilesDir.exists())
                StorageUtils.externalFilesDir.mkdirs();
        }
        return StorageUtils.externalFilesDir;
    }

    public static File getTempDirectory(Context context) {
        if (StorageUtils.tempDir == null) {
            // Depends on getFilesDirectory, so the files directory is resolved first.
            StorageUtils.tempDir = new File(getFilesDirectory(context) + "/temp");
            if (!StorageUtils.tempDir.exists())
                StorageUtils.tempDir.mkdirs();
        }
        return StorageUtils.tempDir;
    }

    /**
     * Adds a '/' only when the previous element does not end with one: ("a/", "b", "c") gives
     * "a/b/c", while ("a", "/b") gives "a//b". An empty argument list throws
     * ArrayIndexOutOfBoundsException, and the result is the StringBuilder itself.
     */
    public static CharSequence joinPaths(String... paths) {
        StringBuilder builder = new StringBuilder(paths[0]);
        for (int i = 1, pathsLength = paths.length; i < pathsLength; i++) {
            String path = paths[i];

            if (!paths[i - 1].endsWith("/"))
                builder.append('/');

            builder.append(path);
        }
        return builder;
    }

    public static File ensureParentDir(File file) {
        File parent = file.getParentFile();
        // The file must have a parent path; a bare name has no parent and fails here.
        if (!parent.exists())
            parent.mkdirs();
        return file;
    }

    public static File ensureDir(File file) {
        file.mkdirs();
        return file;
    }

    public static File createFile(File file) throws IOException {
        // createNewFile returns false when the file already exists; that result is ignored, so an
        // existing file is kept as it is.
        ensureParentDir(file).createNewFile();
        return file;
    }

    public static boolean deleteFile(File file) {
        if (file == null) return false;
        return file.delete();
    }

    public static boolean deleteCacheFile(Context context,
                                          File file) {
        if (file == null) return false;
        // Anything outside the temp and cache directories is left in place and reported as not
        // deleted.
        if (isInCacheDir(context, file))
            return file.delete();
        return false;
    }

    public static boolean isInCacheDir(Context context, File file) {
        // A plain string prefix test: with a cache path of /x/cache, a file at /x/cacheOld/f also
        // counts as inside it.
        return file.getAbsolutePath().startsWith(getTempDirectory(context).getAbsolutePath()) ||
                file.getAbsolutePath().startsWith(getCacheDirectory(context).getAbsolutePath());
    }
}
