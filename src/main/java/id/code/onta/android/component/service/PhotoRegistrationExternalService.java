package id.code.onta.android.component.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;

import id.code.commons.android.util.IoUtils;
import id.code.commons.android.util.StorageUtils;
import id.code.commons.android.util.StringUtils;
import id.code.onta.android.App;
import id.code.onta.android.model.user.UserModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a user's photo into the temp directory and announces it with a local "photo.downloaded"
 * broadcast. Subclasses reuse downloadUserPhoto.
 */
public class PhotoRegistrationExternalService extends IntentService {
    private static final String TAG = PhotoRegistrationExternalService.class.getSimpleName();

    public PhotoRegistrationExternalService() {
		super(TAG);
	}

    public PhotoRegistrationExternalService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
        if (intent != null)
            downloadUserPhoto((UserModel) intent.getParcelableExtra(UserModel.class.getSimpleName()));
    }

    /**
     * Download user's photo from external service and save it to the temp directory.
     * Photo is cached with name:
     *  - Facebook: {facebookId}.jpg, eq 12345678.jpg
     *  - Google: {googleId}.jpg
     *  - other: {currentTime: long}.jpg, eq 123456789.jpg
     * @param user holder of user data, its profile photo is set to the downloaded file
     * @return true if user's photo is downloaded successfully else false
     */
    protected boolean downloadUserPhoto(UserModel user) {
        File file = null;
        String url = null;

        try {
            // A Facebook id takes precedence: the URL is built from the id alone and profilePhoto
            // is ignored. The Google branch needs both an id and a profilePhoto to use as the URL.
            if (!StringUtils.isBlank(user.getFacebookId())) {
                file = StorageUtils.createFile(new File(StorageUtils.joinPaths(StorageUtils.getTempDirectory(this).getAbsolutePath(), user.getFacebookId() + ".jpg").toString()));
                url = "https://graph.facebook.com/" + user.getFacebookId() + "/picture?type=large";
            } else if (!StringUtils.isBlank(user.getGoogleId()) && !StringUtils.isBlank(user.getProfilePhoto())) {
                file = StorageUtils.createFile(new File(StorageUtils.joinPaths(StorageUtils.getTempDirectory(this).getAbsolutePath(), user.getGoogleId() + ".jpg").toString()));
                url = user.getProfilePhoto();
            } else if (!StringUtils.isBlank(user.getProfilePhoto()) && user.getProfilePhoto().startsWith("http")) {
                file = StorageUtils.createFile(new File(StorageUtils.joinPaths(StorageUtils.getTempDirectory(this).getAbsolutePath(), Long.toString(System.currentTimeMillis()) + ".jpg").toString()));
                url = user.getProfilePhoto();
            }

            // If no branch matched, file and url are both null and downloadFile returns false.
            if (downloadFile(url, file)) {
                // profilePhoto is overwritten with the local path, so callers go on to upload from
                // disk.
                user.setProfilePhoto(file.getAbsolutePath());
                return true;
            }
        } catch (IOException e) {
            App.logError(TAG, e, true);
            // Deleting the partial file keeps the existence check in downloadFile from accepting
            // it on a later call.
            if (file != null)
                file.delete();
        }
        return false;
    }

    /**
     * Download file from url and save it to dest.
     * @param url source file
     * @param dest path where file is saved
     * @return true if file is downloaded or already exists, else false
     */
    protected boolean downloadFile(String url, File dest) {
        HttpURLConnection connection = null;
        InputStream i = null;
        FileOutputStream o = null;

        try {
            final int megabyte = 32767;
            // return true if file exists and already downloaded
            if (dest != null && dest.exists() && dest.length() > 0) {
                // A cached file is still broadcast, so listeners see it the same way as a fresh
                // download. Photos named by Facebook or Google id are fetched only once while the
                // file stays.
                broadcastPhotoDownloaded(dest);
                return true;
            // nothing to download without a destination or url
            } else if (dest == null || StringUtils.isBlank(url)) {
                return false;
            }

            final byte[] buffer = new byte[megabyte];
            int length;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(true);
            i = connection.getInputStream();
            o = new FileOutputStream(dest);

            // read returns -1 at end of stream, and the loop also ends on 0.
            while ((length = i.read(buffer)) > 0d) {
                o.write(buffer, 0, length);
            }
            o.close();
            IoUtils.closeQuietly(i);
            disconnectQuietly(connection);
        } catch (IOException e) {
            IoUtils.closeQuietly(o);
            IoUtils.closeQuietly(i);
            disconnectQuietly(connection);
            App.logError(TAG, e, true);
            // The truncated file is removed so that the length check above cannot treat it as
            // finished.
            if (dest != null)
                dest.delete();
            return false;
        }
        broadcastPhotoDownloaded(dest);
        return true;
    }

    private void broadcastPhotoDownloaded(File dest) {
        final Intent intent = new Intent("photo.downloaded").setDataAndType(Uri.fromFile(dest), "*/*");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void disconnectQuietly(HttpURLConnection connection) {
        if (connection != null)
            try {
                connection.disconnect();
            } catch (Exception e) { }
    }

    public static IntentFilter createDownloadFilter() {
        final IntentFilter filter = new IntentFilter("photo.downloaded");
        try {
            filter.addDataScheme("file");
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            App.logError(TAG, e, true);
        }
        return filter;
    }
}
