/*
 * Uploads a user's profile photo in two server steps and reports progress in one notification.
 * onHandleIntent picks the step. A non-blank "profilePhoto" extra holds a ready JSON body and goes
 * straight to updateProfilePhoto. Otherwise uploadPhoto fetches a remote or missing photo through
 * the superclass download, posts the file as multipart data and, when a photoPath comes back,
 * hands a JSON body to updateProfilePhoto, which puts it to the user's profile_photo endpoint. Any
 * failed step calls scheduleRetry, whose notification restarts this service with the user, plus
 * the body when the failure was in the second step, so a retry resumes at the step that failed.
 */
package id.code.onta.android.component.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import id.code.commons.android.model.Session;
import id.code.commons.android.util.StorageUtils;
import id.code.commons.android.util.StringUtils;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.component.RemoteConfig;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.user.UserModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoProfileUploadService extends PhotoRegistrationExternalService {
    private static final String TAG = PhotoProfileUploadService.class.getSimpleName();
    /**
     * SyncHttpClient runs each request on the calling worker thread, so the response callbacks
     * below have finished before post or put returns.
     */
    private SyncHttpClient httpClient;

    public PhotoProfileUploadService() {
        super(TAG);
        // The arguments leave the library's NoHttpResponseException workaround off and use ports
        // 80 and 443 for plain and TLS connections.
        if (httpClient == null)
            httpClient = new SyncHttpClient(false, 80, 443);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String token = Session.getInstance(this).getAuthToken();
            // Without an auth token nothing is sent and no notification is shown.
            if (StringUtils.isBlank(token))
                return;

            // The token is sent as the whole Authorization header value, with no scheme prefix.
            httpClient.addHeader("Authorization", token);

            final String profilePhoto = intent.getStringExtra("profilePhoto");
            final UserModel user = intent.getParcelableExtra(UserModel.class.getSimpleName());
            // A retry intent carries the earlier notification id, so the same notification is
            // replaced; a fresh start gets a new id from RemoteConfig.
            final int id = intent.getIntExtra("notification.id", RemoteConfig.nextRequestId());
            final NotificationCompat.Builder notificationBuilder = TimelineMediaUploadService.buildUploadNotification(this, R.string.uploadingPhoto)
                    .setContentText(super.getString(R.string.uploadingPhoto));
            // An ongoing notification is posted before any network work starts.
            TimelineMediaUploadService.notifyProgress(this, id, notificationBuilder);

            // scheduleRetry fills this extra only when the failure came after the photo was
            // uploaded, so the upload step is skipped here.
            if (!StringUtils.isBlank(profilePhoto))
                updateProfilePhoto(id, notificationBuilder, profilePhoto, user);
            else
                if (user != null) {
                    // The requestId is assigned once and stays on the user that scheduleRetry
                    // parcels into the retry intent, so a retried upload sends the same id.
                    if(user.getRequestId() == 0) {
                        user.setRequestId(System.currentTimeMillis());
                    }
                    uploadPhoto(id, notificationBuilder, user);
                }
                else
                    App.logDebug(TAG, "user is empty");
        } else
            App.logDebug(TAG, "intent is null");
    }

    /**
     * First step: makes sure a local photo file exists, then posts it with the user's requestId
     * and passes the server's photoPath on to updateProfilePhoto.
     */
    private void uploadPhoto(final int id, final NotificationCompat.Builder notificationBuilder, final UserModel user) {
        try {
            // only download a photo from external service if user photo not exists or exists but in cloud
            if (StringUtils.isBlank(user.getProfilePhoto()) || user.getProfilePhoto().startsWith("http")) {
                // On success downloadUserPhoto replaces the user's profilePhoto with the local
                // file path, which the File below depends on.
                final boolean downloaded = super.downloadUserPhoto(user);

                // if download failed but user has a photo url, offer a retry
                if (!downloaded && !StringUtils.isBlank(user.getProfilePhoto())) {
                    // A fresh builder is used, so the error notification does not keep the
                    // uploading text of the progress builder.
                    scheduleRetry(id, TimelineMediaUploadService.buildUploadNotification(this, R.string.uploadingPhoto), user, null);
                    return;
                } else if (!downloaded) {
                    // With no photo URL there is nothing to retry, so the notification is simply
                    // removed.
                    TimelineMediaUploadService.cancelNotification(this, id);
                    return;
                }
            }

            final RequestParams params = new RequestParams();
            final TimelineMediaUploadService.UploadProgress progress = new TimelineMediaUploadService.UploadProgress();
            // Here profilePhoto is expected to be a local path, either downloaded above or set by
            // the caller.
            final File photoFile = new File(user.getProfilePhoto());
            final String uploadingPhoto = getString(R.string.uploadingPhoto);
            params.put("requestId", user.getRequestId());
            // RequestParams.put with a File throws FileNotFoundException when the file does not
            // exist, which reaches the first catch below.
            params.put("image", photoFile);

            httpClient.post("https://api.example/api/mobile/v1/user_photos", params, (ResponseHandlerInterface) new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        final ApiResponse response = ApiResponse.fromString(new String(responseBody));
                        // optString gives an empty string when photoPath is absent. That case is
                        // logged and a retry is offered.
                        final String mediaPath = response.getDataObject().optString("photoPath");

                        if (!StringUtils.isBlank(mediaPath)) {
                            // The file is removed once the response has given a photoPath.
                            StorageUtils.deleteCacheFile(getApplicationContext(), photoFile);
                            // The second step gets a body such as {"profilePhoto":"<server
                            // path>"}; passing the same user keeps its requestId for any later
                            // retry.
                            updateProfilePhoto(id, notificationBuilder, new JSONObject().put("profilePhoto", mediaPath).toString(), user);
                        } else {
                            App.logDebug(TAG, "profilePhoto mediaPath is empty!");
                            // media is null here, so a retry repeats the whole upload.
                            scheduleRetry(id, TimelineMediaUploadService.buildUploadNotification(getContext(), R.string.uploadingPhoto), user, null);
                        }
                    } catch (JSONException e) {
                        App.logError(TAG, e, true);
                        scheduleRetry(id, TimelineMediaUploadService.buildUploadNotification(getContext(), R.string.uploadingPhoto), user, null);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    App.logError(TAG, error, true);
                    if (responseBody != null && responseBody.length > 0)
                        App.logDebug(TAG, new String(responseBody));
                    scheduleRetry(id, TimelineMediaUploadService.buildUploadNotification(getContext(), R.string.uploadingPhoto), user, null);
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    // The callbacks share one UploadProgress; updateProgress redraws at most once
                    // per 350 ms and shows the fixed uploadingPhoto text instead of an item count.
                    progress.max = (int) totalSize;
                    progress.progress = (int) bytesWritten;
                    TimelineMediaUploadService.updateProgress(getContext(), id, notificationBuilder, progress, uploadingPhoto);
                }
            });
        } catch (FileNotFoundException e) {
            App.logError(TAG, e, true);
        } catch (Exception e) {
            App.logError(TAG, e, true);
            scheduleRetry(id, TimelineMediaUploadService.buildUploadNotification(this, R.string.uploadingPhoto), user, null);
        }
    }

    /**
     * Second step: puts the JSON body to the current session user's profile_photo endpoint. Its
     * failures retry with media attached, so the next run comes back here directly instead of
     * uploading the file again.
     */
    private void updateProfilePhoto(final int id, final NotificationCompat.Builder notificationBuilder, final String media, final UserModel user) {
        final String url = "https://api.example/api/mobile/v1/users/" + Session.getInstance(this).getId() + "/profile_photo";
        try {
            final TimelineMediaUploadService.UploadProgress progress = new TimelineMediaUploadService.UploadProgress();
            final String uploadingPhoto = super.getString(R.string.uploadingPhoto);

            httpClient.put(this, url, new StringEntity(media), "application/json", new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        final ApiResponse response = ApiResponse.parse(new String(responseBody), true);
                        // The server's response becomes a UserModel that is posted on the default
                        // EventBus before the notification is removed.
                        org.greenrobot.eventbus.EventBus.getDefault().post(new UserUpdatedEvent(new UserModel(response)));
                        TimelineMediaUploadService.cancelNotification(PhotoProfileUploadService.this, id);
                    } catch (RuntimeException e) {
                        App.logError(TAG, e, true);
                        scheduleRetry(id, TimelineMediaUploadService.buildUploadNotification(getContext(), R.string.uploadingPhoto), user, media);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    App.logError(TAG, error, true);
                    if (responseBody != null && responseBody.length > 0)
                        App.logDebug(TAG, new String(responseBody));
                    scheduleRetry(id, TimelineMediaUploadService.buildUploadNotification(getContext(), R.string.uploadingPhoto), user, media);
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    progress.max = (int) totalSize;
                    progress.progress = (int) bytesWritten;
                    TimelineMediaUploadService.updateProgress(getContext(), id, notificationBuilder, progress, uploadingPhoto);
                }
            });
        } catch (UnsupportedEncodingException e) {
        } catch (Exception e) {
            App.logError(TAG, e, true);
            scheduleRetry(id, TimelineMediaUploadService.buildUploadNotification(this, R.string.uploadingPhoto), user, media);
        }
    }

    /**
     * Shows an error notification whose tap restarts this service with the user, the same
     * notification id and the optional JSON body, and whose cancel action only removes the
     * notification.
     */
    private void scheduleRetry(int id, NotificationCompat.Builder notificationBuilder, UserModel user, String profilePhoto) {
        final Intent retryIntent = new Intent(this, PhotoProfileUploadService.class)
                .putExtra(UserModel.class.getSimpleName(), user)
                .putExtra("notification.id", id)
                .putExtra("profilePhoto", profilePhoto);

        final Intent cancelIntent = new Intent(this, TimelineMediaUploadService.CancelBroadcastReceiver.class)
                .putExtra("notification.id", id);

        TimelineMediaUploadService.showErrorNotification(
                this,
                id,
                notificationBuilder,
                PendingIntent.getService(this, id, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT),
                PendingIntent.getBroadcast(this, id, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Inside the anonymous handlers this refers to the handler, so this method supplies the
     * service as Context.
     */
    private Context getContext() {
        return this;
    }

    /**
     * Posted on the default EventBus once the photo is saved; the constructor is package-private,
     * so only code in this package can create one.
     */
    public static class UserUpdatedEvent {
        private UserModel user;

        public UserModel getUser() {
            return user;
        }

        UserUpdatedEvent(UserModel user) {
            this.user = user;
        }
    }
}
