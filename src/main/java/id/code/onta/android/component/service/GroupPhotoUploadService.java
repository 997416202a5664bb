/*
 * Uploads a group's profile picture from a local file path to the group's photo endpoint as a
 * multipart request, showing a progress notification while it runs. The work happens on the
 * IntentService thread with a blocking SyncHttpClient, so the response handler runs before
 * onHandleIntent returns. Notification building and updating are shared with
 * TimelineMediaUploadService. On success the file is removed through StorageUtils.deleteCacheFile,
 * a GroupPhotoEvent carrying the model is posted on the default EventBus and the notification is
 * cancelled; on failure an error notification is shown whose retry action starts this service with
 * the same model and notification id.
 */
package id.code.onta.android.component.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import id.code.commons.android.model.Session;
import id.code.commons.android.util.StorageUtils;
import id.code.commons.android.util.StringUtils;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.component.RemoteConfig;
import id.code.onta.android.model.group.GroupModel;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

public class GroupPhotoUploadService extends IntentService
{
    private static final String TAG = GroupPhotoUploadService.class.getSimpleName();
    private SyncHttpClient httpClient;

    public GroupPhotoUploadService()
    {
        super(TAG);

        if (httpClient == null)
            httpClient = new SyncHttpClient(false, 80, 443);
    }

    @Override protected void onHandleIntent(final Intent intent)
    {
        final String authToken = Session.getInstance(this).getAuthToken();
        // A null intent leaves model null, which ends the run at the check below.
        final GroupModel model = intent == null ? null : (GroupModel) intent.getParcelableExtra(GroupModel.class.getSimpleName());
        // A retry carries its notification id in this extra so it reuses the earlier notification;
        // a first start takes a new id from RemoteConfig.
        final int id = intent == null ? 0 : intent.getIntExtra("notification.id", RemoteConfig.nextRequestId());

        // Only local paths are uploaded: nothing happens without an auth token or model, or when
        // the picture is blank or begins with http in any letter case.
        if (StringUtils.isBlank(authToken) || model == null || StringUtils.isBlank(model.getProfilePicture()) || model.getProfilePicture().toLowerCase().startsWith("http"))
            return;

        httpClient.addHeader("Authorization", authToken);

        // The request id is set once, before the model goes into any retry intent, so retries send
        // the same requestId.
        if (model.getRequestId() == 0)
            model.setRequestId(System.currentTimeMillis());

        final RequestParams params = new RequestParams();
        final File file = new File(model.getProfilePicture());
        final String progressText = super.getString(R.string.uploadingGroupPhoto);
        // For group id 42 the path after the v1 base becomes groups/42/photo.
        final String uri = String.format(Locale.US, "%sgroups/%d/photo", "https://backend.example/api/mobile/v1/", model.getId());
        final TimelineMediaUploadService.UploadProgress progress = new TimelineMediaUploadService.UploadProgress();
        final NotificationCompat.Builder builder = TimelineMediaUploadService.buildUploadNotification(this, R.string.uploadingGroupPhoto).setContentText(progressText);

        // The progress notification is shown before the upload starts, so it is visible while the
        // file is sent.
        TimelineMediaUploadService.notifyProgress(this, id, builder);

        try
        {
            // put throws FileNotFoundException when the file does not exist, which is handled
            // below with the same error notification as a failed upload.
            params.put("image", file);
            params.put("requestId", model.getRequestId());

            httpClient.post(this, uri, params, new AsyncHttpResponseHandler()
            {
                @Override public void onSuccess(int statusCode, Header[] headers, byte[] response)
                {
                    StorageUtils.deleteCacheFile(asContext(), file);
                    EventBus.getDefault().post(new GroupPhotoEvent(model));
                    TimelineMediaUploadService.cancelNotification(asContext(), id);
                }

                @Override public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
                {
                    App.logError(TAG, e, true);
                    // A fresh builder is used so the error notification does not carry the
                    // progress state.
                    attachNotificationActions(model, id, TimelineMediaUploadService.buildUploadNotification(asContext(), R.string.uploadingGroupPhoto));
                }

                @Override public void onProgress(long bytesWritten, long totalSize)
                {
                    // The shared UploadProgress object passes these values on to update the same
                    // builder.
                    progress.max = (int) totalSize;
                    progress.progress = (int) bytesWritten;

                    TimelineMediaUploadService.updateProgress(asContext(), id, builder, progress, progressText);
                }
            });
        } catch (final FileNotFoundException e)
        {
            App.logError(TAG, e, true);
            attachNotificationActions(model, id, TimelineMediaUploadService.buildUploadNotification(asContext(), R.string.uploadingGroupPhoto));
        }
    }

    private void attachNotificationActions(GroupModel model, int notificationId, NotificationCompat.Builder builder)
    {
        final Intent retry = new Intent(this, GroupPhotoUploadService.class).putExtra(GroupModel.class.getSimpleName(), model).putExtra("notification.id", notificationId);
        final Intent cancel = new Intent(this, TimelineMediaUploadService.CancelBroadcastReceiver.class).putExtra("notification.id", notificationId);
        // Both use the notification id as request code; one is a service and one a broadcast
        // PendingIntent, so they do not replace each other, while FLAG_UPDATE_CURRENT refreshes
        // the extras of an earlier one of the same kind.
        final PendingIntent retryPending = PendingIntent.getService(this, notificationId, retry, PendingIntent.FLAG_UPDATE_CURRENT);
        final PendingIntent cancelPending = PendingIntent.getBroadcast(this, notificationId, cancel, PendingIntent.FLAG_UPDATE_CURRENT);

        TimelineMediaUploadService.showErrorNotification(this, notificationId, builder, retryPending, cancelPending);
    }

    /**
     * Posted on the default EventBus after a successful upload so subscribers receive the uploaded
     * group model.
     */
    public class GroupPhotoEvent
    {
        public GroupModel getModel()
        {
            return model;
        }

        private GroupModel model;

        GroupPhotoEvent(GroupModel model)
        {
            this.model = model;
        }
    }

    /**
     * Inside the anonymous response handler, this refers to the handler, so the callbacks use this
     * method to reach the service as a Context.
     */
    private Context asContext()
    {
        return this;
    }
}
