/*
 * Stand-in for android-transcoder's MediaTranscoder (net.ypresto.androidtranscoder 0.2.0 is not
 * served). There is no MediaCodec transcoding here, so every transcode fails: the listener's
 * onTranscodeFailed is posted to the main looper, as the library reports its results, and the
 * caller falls back to its other compressor.
 */
package net.ypresto.androidtranscoder;

import android.os.Handler;
import android.os.Looper;

import net.ypresto.androidtranscoder.format.MediaFormatStrategy;

import java.io.FileDescriptor;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class MediaTranscoder {

    private static final MediaTranscoder INSTANCE = new MediaTranscoder();

    private MediaTranscoder() {
    }

    public static MediaTranscoder getInstance() {
        return INSTANCE;
    }

    public Future<Void> transcodeVideo(FileDescriptor inFileDescriptor, String outPath,
                                       MediaFormatStrategy outFormatStrategy, final Listener listener) {
        final CompletableFuture<Void> task = new CompletableFuture<>();
        final Exception failure = new UnsupportedOperationException("No MediaCodec transcoder on this device");
        task.completeExceptionally(failure);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onTranscodeFailed(failure);
            }
        });
        return task;
    }

    public interface Listener {
        void onTranscodeProgress(double progress);

        void onTranscodeCompleted();

        void onTranscodeCanceled();

        void onTranscodeFailed(Exception exception);
    }
}
