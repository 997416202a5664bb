/*
 * Compresses a video file into a new MP4 in the capture directory, showing a progress dialog and
 * reporting through CompressListener. On Android 4.3 and later it first tries MediaTranscoder with
 * a 720p preset, and falls back to FFmpeg if the transcode fails or cannot start; older versions
 * use FFmpeg directly. The FFmpeg binary is loaded on the first FFmpeg use. The static
 * transcodeTask and initialized flag let cancel stop whichever job is running.
 */
package id.code.onta.android.component.notification;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import id.code.commons.android.util.DialogUtils;
import id.code.commons.android.util.ImagePicker;
import id.code.commons.android.util.IoUtils;
import id.code.commons.android.util.StorageUtils;
import id.code.onta.android.R;

import net.ypresto.androidtranscoder.MediaTranscoder;
import net.ypresto.androidtranscoder.format.MediaFormatStrategyPresets;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.Future;

public class VideoCompressor {
  /**
   * Set once the first binary load has started, before its result is known, so later calls go
   * straight to runFfmpeg and cancel knows FFmpeg may be running.
   */
  private static boolean initialized;
  /**
   * The running transcode, cleared when it completes, fails or cannot start.
   */
  private static Future<Void> transcodeTask;

  public static void compress(CompressListener listener, File file, Object obj) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) { // Android 4.3
      VideoCompressor.compressWithTranscoder(listener, file, obj);
    } else {
      VideoCompressor.compressWithFfmpeg(listener, file, obj);
    }
  }

  private static void compressWithTranscoder(final CompressListener listener, final File file, final Object obj) {
    final ProgressDialog progressDialog = DialogUtils.showHorizontalProgressDialog(listener.getContext());
    progressDialog.setMessage(listener.getContext().getString(R.string.compressingVideo));
    final File outputFile;
    FileInputStream inputStream = null;
    try {
      // Named after the current time in milliseconds, so each run writes a new file.
      outputFile = StorageUtils.ensureParentDir(new File(ImagePicker.getCaptureDirectory(listener.getContext()), System.currentTimeMillis()+".mp4"));

      inputStream = new FileInputStream(file);
      // This final copy lets the callbacks close the stream.
      final InputStream stream = inputStream;
      // The transcoder reads through this descriptor, so the stream stays open until the transcode ends.
      final FileDescriptor fileDescriptor = inputStream.getFD();

      MediaTranscoder.Listener progressListener = new MediaTranscoder.Listener() {
        @Override
        public void onTranscodeCanceled() {
          IoUtils.closeQuietly(stream);
        }

        @Override
        public void onTranscodeProgress(double progress) {
          // Transcoder progress runs from 0 to 1 and the dialog from 0 to 100, so 0.42 shows as
          // 42.
          progressDialog.setProgress((int) (100*progress));
        }

        @Override
        public void onTranscodeCompleted() {
          transcodeTask = null;
          IoUtils.closeQuietly(stream);
          DialogUtils.dismissDialog(progressDialog);
          // The original file, the compressed file and the caller's object are handed back
          // unchanged.
          listener.onCompressed(file, outputFile, obj);
        }

        @Override
        public void onTranscodeFailed(Exception exception) {
          transcodeTask = null;
          IoUtils.closeQuietly(stream);
          DialogUtils.dismissDialog(progressDialog);
          compressWithFfmpeg(listener, file, obj); // as fallback try ffmpeg
        }

      };
      MediaTranscoder transcoder = MediaTranscoder.getInstance();
      // The preset targets 720p at a video bitrate of 2,500,000 bits per second.
      transcodeTask = transcoder.transcodeVideo(fileDescriptor, outputFile.getAbsolutePath(), MediaFormatStrategyPresets.createAndroid720pStrategy(2500000), progressListener);
    } catch (Exception e) {
      // Failing to open the file, create the output or start the transcode also falls back to
      // FFmpeg.
      transcodeTask = null;
      IoUtils.closeQuietly(inputStream);
      DialogUtils.dismissDialog(progressDialog);
      compressWithFfmpeg(listener, file, obj); // as fallback try ffmpeg
    }
  }

  private static void compressWithFfmpeg(final CompressListener listener, final File file, final Object obj) {
    if (!initialized) {
      initialized = true;
      final ProgressDialog progressDialog = DialogUtils.showProgressDialog(listener.getContext());
      try {
        FFmpeg.getInstance(listener.getContext()).loadBinary(new com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler() {
          @Override
          public void onFailure() {
            // If the binary cannot load, the failure is reported with no exception.
            DialogUtils.dismissDialog(progressDialog);
            listener.onCompressFailed(file, obj, null);
          }

          @Override
          public void onSuccess() {
            DialogUtils.dismissDialog(progressDialog);
            runFfmpeg(listener, file, obj);
          }

          @Override public void onStart() {}
          @Override public void onFinish() {}
        });
      } catch (Exception e) {
        DialogUtils.dismissDialog(progressDialog);
        listener.onCompressFailed(file, obj, e);
      }
    } else {
      runFfmpeg(listener, file, obj);
    }
  }

  private static void runFfmpeg(final CompressListener listener, final File file, final Object obj) {
    final ProgressDialog progressDialog = DialogUtils.showHorizontalProgressDialog(listener.getContext());
    progressDialog.setMessage(listener.getContext().getString(R.string.compressingVideo));
    try {
      final File outputFile = StorageUtils.ensureParentDir(new File(ImagePicker.getCaptureDirectory(listener.getContext()), System.currentTimeMillis()+".mp4"));
      // Standard ffmpeg options: overwrite the output, scale to 720 pixels wide with an even
      // height that keeps the aspect ratio, and encode H.264 with the ultrafast preset at quality
      // 30 and 20 frames per second. Video bitrate is 200k and audio bitrate 48000, with two audio
      // channels at 22050 Hz.
      String[] cmd = new String[] {
          "-y",
          "-i", file.getAbsolutePath(),
          "-vf", "scale=720:-2",
          "-preset", "ultrafast",
          "-crf", "30",
          "-r", "20",
          "-vcodec", "libx264",
          "-b:v", "200k",
          "-b:a", "48000",
          "-ac", "2",
          "-ar", "22050",
          outputFile.getAbsolutePath()
      };
      FFmpeg.getInstance(listener.getContext()).execute(cmd, new com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler() {
        // Parser state for ffmpeg's log lines: the total duration in seconds comes from the first
        // Duration line, and the elapsed time from each time= field.
        String durationTag = "Duration: ";
        String timeTag = "time=";
        long lastUpdate = SystemClock.elapsedRealtime();
        int durationIndex = -1;
        int timeIndex = -1;
        int totalSeconds = 0;
        int progressSeconds = 0;

        @Override
        public void onProgress(String message) {
          // Progress is read only once the duration is known, since the dialog maximum is set from
          // it.
          if (totalSeconds > 0) {
            timeIndex = message.indexOf(timeTag);
            if (timeIndex >= 0) {
              // The time value ends at the next space or at the end of the line.
              final int saIndex = message.indexOf(' ', timeIndex + timeTag.length());
              try {
                progressSeconds = parseTime(message.substring(timeIndex + timeTag.length(), saIndex >= 0 ? saIndex : message.length()).trim());
              } catch (RuntimeException e) {
                return; // time value not available
              }
              // Updates the dialog at most every 350 ms.
              if (SystemClock.elapsedRealtime() - lastUpdate >= 350) {
                lastUpdate = SystemClock.elapsedRealtime();
                progressDialog.setProgress(progressSeconds);
              }
            }
          } else if (totalSeconds == 0 && (durationIndex = message.indexOf(durationTag)) >= 0) {
            // A line such as 'Duration: 00:01:05.32, start' gives 65 seconds and sets the dialog
            // maximum; if parsing fails, totalSeconds stays 0 and the next Duration line is tried.
            final int commaIndex = message.indexOf(',', durationIndex + durationTag.length());
            lastUpdate = SystemClock.elapsedRealtime();
            try {
              totalSeconds = parseTime(message.substring(durationIndex + durationTag.length(), commaIndex).trim());
            } catch (RuntimeException e) {
              return; // duration not available
            }
            progressDialog.setMax(totalSeconds);
          }
        }

        @Override
        public void onFailure(String message) {
          DialogUtils.dismissDialog(progressDialog);
          listener.onCompressFailed(file, obj, new Exception(message));
        }

        @Override
        public void onSuccess(String message) {
          DialogUtils.dismissDialog(progressDialog);
          // Stops any FFmpeg process and pending transcode before reporting the result.
          cancel(listener.getContext());
          listener.onCompressed(file, outputFile, obj);
        }

        @Override public void onStart() {}
        @Override public void onFinish() {}
      });
    } catch (Exception e) {
      DialogUtils.dismissDialog(progressDialog);
      cancel(listener.getContext());
      listener.onCompressFailed(file, obj, e);
    }
  }

  /**
   * Parses HH:MM:SS.ff into whole seconds, dropping the fraction, so 00:00:30.50 gives 30. Fewer
   * than three parts or non-numeric text throws a RuntimeException, which the callers catch.
   */
  private static int parseTime(String s) {
    String[] parts = s.split(":");
    return Integer.parseInt(parts[0])*3600 + Integer.parseInt(parts[1])*60 + (int)Double.parseDouble(parts[2]);
  }

  /**
   * Kills FFmpeg processes only once a load has been started, and cancels the transcode with
   * interruption only while it is still running.
   */
  public static void cancel(Context context) {
    if (initialized) {
      FFmpeg.getInstance(context).killRunningProcesses();
    }
    if (transcodeTask != null && !transcodeTask.isCancelled() && !transcodeTask.isDone()) {
      transcodeTask.cancel(true);
    }
  }

  public interface CompressListener {
    Context getContext();
    void onCompressFailed(File file, Object context, Exception e);
    void onCompressed(File file, File compressed, Object context);
  }
}
