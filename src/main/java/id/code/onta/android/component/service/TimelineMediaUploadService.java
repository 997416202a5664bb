/*
 * Uploads the media files of one timeline post one after another and shows their progress in a
 * single notification. onHandleIntent reads the media list, post id and notification id from the
 * intent and needs an auth token. uploadMedia then queues the files that exist and are non-empty
 * and posts each one as multipart data. SyncHttpClient runs each request on this worker thread, so
 * the callbacks update the shared UploadProgress before the loop checks failed. On the first
 * failure the loop stops and rescheduleUpload turns the rest of the queue into a retry intent
 * behind an error notification. PhotoProfileUploadService and PostLocationService also use the
 * static notification helpers.
 */
package id.code.onta.android.component.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Pair;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import id.code.commons.android.model.Session;
import id.code.commons.android.util.CollectionUtils;
import id.code.commons.android.util.StorageUtils;
import id.code.commons.android.util.StringUtils;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.component.RemoteConfig;
import id.code.onta.android.model.timeline.TimelineMediaModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedList;

public class TimelineMediaUploadService extends IntentService {
    private static final String TAG = TimelineMediaUploadService.class.getSimpleName();
    private SyncHttpClient httpClient;

    public TimelineMediaUploadService() {
        super(TAG);
        if (httpClient == null)
            httpClient = new SyncHttpClient(false, 80, 443);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent gives no media, id 0 and post id 0, so nothing is uploaded below.
        final ArrayList<TimelineMediaModel> mediaModels = intent == null ? null : intent.getParcelableArrayListExtra(TimelineMediaModel.class.getSimpleName());
        final int id = intent == null ? 0 : intent.getIntExtra("notification.id", RemoteConfig.nextRequestId());
        final long postId = intent == null ? 0 : intent.getLongExtra("id", 0);

        final String token = Session.getInstance(this).getAuthToken();
        if (StringUtils.isBlank(token))
            return;

        httpClient.addHeader("Authorization", token);

        // Uploading needs both a non-empty list and a non-zero post id.
        if (!CollectionUtils.isEmpty(mediaModels) && postId != 0)
            uploadMedia(mediaModels, postId, id);
    }

    private void uploadMedia(ArrayList<TimelineMediaModel> mediaModels, final long postId, final int id) {
        // The head is removed only after it succeeds or its file turns out to be missing. After a
        // failure the queue therefore holds the failed item and every item after it.
        final LinkedList<Pair<TimelineMediaModel, File>> medias = new LinkedList<>();
        final UploadProgress progress = new UploadProgress();

        for (int i = 0; i < mediaModels.size(); i++) {
            final TimelineMediaModel mediaModel = mediaModels.get(i);
            final File file = new File(mediaModel.getMediaPath());
            // Missing or empty files and directory paths are dropped here and never counted in
            // total.
            if (file.exists() && !file.isDirectory() && file.length() > 0) {
                medias.add(new Pair<>(mediaModel, file));
            }
        }

        final NotificationCompat.Builder notificationBuilder = buildUploadNotification(this, R.string.uploadingMedia)
                .setContentText(getString(R.string.uploadingFormat, progress.completed + 1, progress.total = medias.size()));
        notifyProgress(this, id, notificationBuilder);

        // The loop runs total times and always works on the head of the queue.
        for (int i = 0; i < progress.total; i++) {
            final RequestParams params = new RequestParams();
            final Pair<TimelineMediaModel, File> current = medias.getFirst();

            try {
                // A requestId assigned here stays on the model that goes into any retry intent, so
                // a retried item sends the same id.
                if(current.first.getRequestId() == 0) {
                    current.first.setRequestId(System.currentTimeMillis());
                }
                params.put("mediaType", current.first.getMediaType());
                params.put("requestId", current.first.getRequestId());
                params.put("message", current.first.getMessage());
                params.put("postId", postId);

                // media type 1 is a video
                if (current.first.getMediaType() == 1) {
                    params.put("video", current.second);
                } else {
                    params.put("image", current.second);
                }
                // max starts as the file size until onProgress reports the real request size; the
                // redraw below may be dropped by the 350 ms throttle.
                progress.max = (int) current.second.length();
                progress.progress = 0;
                updateProgress(getContext(), id, notificationBuilder, progress, null);

                // onFailure or onSuccess has already run when post returns, which the failed check
                // right after depends on.
                httpClient.post(this, "https://api.example/api/mobile/v1/medias", params, new com.loopj.android.http.AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        App.logError(TAG, error, true);
                        if (responseBody != null && responseBody.length > 0)
                            App.logDebug(TAG, new String(responseBody));
                        progress.failed = true;
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Removing the head lets the next pass take the following file; the
                        // uploaded cache file is then deleted.
                        medias.removeFirst();
                        progress.completed++;

                        StorageUtils.deleteCacheFile(getContext(), current.second);
                        updateProgress(getContext(), id, notificationBuilder, progress, null);
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        progress.max = (int) totalSize;
                        progress.progress = (int) bytesWritten;
                        updateProgress(getContext(), id, notificationBuilder, progress, null);
                    }
                });
                // Example with three files and a failure on the second: the first is removed and
                // completed is 1, then the loop stops with the second and third still in medias.
                if (progress.failed)
                    break;
            } catch (FileNotFoundException e) {
                // RequestParams.put throws this for a file that vanished after the filter, so the
                // item is counted as done and skipped.
                medias.removeFirst();
                progress.completed++;
            }
        }
        // When no item fails the notification is removed; after a failure it becomes an error
        // notification with retry and cancel.
        if (progress.failed) {
            rescheduleUpload(id, notificationBuilder, medias, postId);
        } else {
            cancelNotification(this, id);
        }
    }

    /**
     * Shared base for upload notifications: ongoing and not auto-cancelled, so it stays until
     * cancelNotification removes it, and grouped under one group key.
     */
    static NotificationCompat.Builder buildUploadNotification(Context context, int textId) {
        return new NotificationCompat.Builder(context)
                .setLargeIcon(App.getInstance().getDefaultIcon())
                .setSmallIcon(R.drawable.ic_launcher_gray_scale)
                .setContentTitle(context.getString(textId))
                .setAutoCancel(false)
                .setGroup("Media Upload")
                .setOngoing(true);
    }

    static void cancelNotification(Context context, int id) {
        NotificationManagerCompat.from(context).cancel(id);
    }

    private void rescheduleUpload(int id, NotificationCompat.Builder notificationBuilder, LinkedList<Pair<TimelineMediaModel, File>> medias, long postId) {
        // Drains the queue in order into a list that can be put into an intent as a parcelable
        // extra.
        final ArrayList<TimelineMediaModel> _medias = new ArrayList<>(medias.size());
        while (medias.size() > 0) {
            _medias.add(medias.getFirst().first);
            medias.removeFirst();
        }

        final Intent retryIntent = new Intent(this, TimelineMediaUploadService.class)
                .putExtra(TimelineMediaModel.class.getSimpleName(), _medias)
                .putExtra("notification.id", id)
                .putExtra("id", postId);

        final Intent cancelIntent = new Intent(this, CancelBroadcastReceiver.class)
                .putExtra("notification.id", id);

        // The notification id is the request code and FLAG_UPDATE_CURRENT is set, so a new failure
        // for the same id replaces the extras of the earlier intents.
        showErrorNotification(
                this,
                id,
                notificationBuilder,
                PendingIntent.getService(this, id, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT),
                PendingIntent.getBroadcast(this, id, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    static void showErrorNotification(Context context, int id, NotificationCompat.Builder notificationBuilder,
                                      PendingIntent retryPendingIntent, PendingIntent cancelPendingIntent) {
        // Replaces the notification under the same id: it adds the default sound, an error text
        // and a cancel action, and makes a tap start the retry.
        notifyProgress(context , id, notificationBuilder
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentText(context.getString(R.string.errorUploadingNotification))
                .addAction(new NotificationCompat.Action(android.R.drawable.ic_menu_close_clear_cancel, context.getString(R.string.cancel), cancelPendingIntent))
                .setContentIntent(retryPendingIntent));
    }

    static void updateProgress(Context context, int id, NotificationCompat.Builder notificationBuilder, UploadProgress progress, String customMessage) {
        // Redraws at most once per 350 ms. lastUpdateTime starts at the time UploadProgress is
        // created, so a call within 350 ms of that moment is skipped.
        if (SystemClock.elapsedRealtime() - progress.lastUpdateTime >= 350) {
            final int completed = progress.completed + 1;
            // completed + 1 is the item being sent, and total is raised to it when needed, so with
            // completed 3 and total 3 the text reads 4 of 4 rather than 4 of 3. A customMessage
            // replaces the count.
            final int total = progress.total < completed ? completed : progress.total;
            notifyProgress(context, id, notificationBuilder
                    .setContentText(customMessage == null ? context.getString(R.string.uploadingFormat, completed, total) : customMessage)
                    .setProgress(progress.max, progress.progress, false));
            progress.lastUpdateTime = SystemClock.elapsedRealtime();
        }
    }

    static void notifyProgress(Context context, int id, NotificationCompat.Builder notificationBuilder) {
        NotificationManagerCompat.from(context).notify(id, notificationBuilder.build());
    }

    private Context getContext() {
        return this;
    }

    public static class CancelBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the notification is removed; a missing id extra cancels id 0.
            TimelineMediaUploadService.cancelNotification(context, intent.getIntExtra("notification.id", 0));
        }
    }

    /**
     * Mutable state shared by the loop and the request callbacks on the same thread. failed stops
     * the loop, completed and total drive the count text, max and progress drive the bar, and
     * lastUpdateTime drives the throttle.
     */
    static class UploadProgress {
        boolean failed;

        long lastUpdateTime = SystemClock.elapsedRealtime();
        int completed, total, max, progress;
    }
}
