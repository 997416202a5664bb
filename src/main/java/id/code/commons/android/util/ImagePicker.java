/*
 * Lets an Activity get an image or video file, either from a camera capture or from a content
 * picker, and can downscale images and re-encode them as JPEG before handing the file to a
 * PickerCallback. start() calls the subclass launch(), which fires an intent through the callback.
 * The host must forward onActivityResult and onRequestPermissionsResult here so that handleResult
 * can run. Permission failures go through retryWithPermission, which builds a PermissionRequester
 * and, once the permission is granted, re-enters the subclass through onPermissionError. Resizing
 * and content copying run on AsyncTask workers, their results come back on the main thread, and
 * the progress display is hidden whenever a file or an error is delivered.
 */
package id.code.commons.android.util;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;

import id.code.commons.android.CommandHandler;
import id.code.commons.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class ImagePicker implements CommandHandler
{
    /**
     * Shared by every picker instance and resolved once, from the first Context passed to
     * getCaptureDirectory; later calls reuse it even when they pass another Context.
     */
    private static File captureDirectory;
    // region fields
    protected final ImagePicker self = this;
    private int loadingMessage = R.string.loading;
    /**
     * -1 means no code was set; retryWithPermission then gives up and returns false, so errors go
     * straight to the callback.
     */
    private int permissionRequestCode = -1;
    private PermissionRequester.RationaleListener rationaleListener;
    /**
     * Selects the GalleryPicker MIME filter: 1 for images, 2 for MP4 video, 3 for both; any other
     * value leaves the intent type unset.
     */
    private int mediaType = 1;
    /**
     * JPEG quality passed to Bitmap.compress when a resized image is written.
     */
    private int jpegQuality = 90;
    /**
     * Pixel bound: resizing starts when either dimension exceeds it, and the output width is then
     * set to it.
     */
    private float maxSize = 1000;
    private boolean showProgress = true;
    private boolean resize = true;
    /**
     * rationaleMessage is the body of the permission dialogs, and deniedMessage is passed to
     * PermissionRequester.requestPermission as their title.
     */
    private int rationaleMessage;
    private int deniedMessage;
    /**
     * Request code of the pick or capture intent, matched first in onActivityResult.
     */
    private final int activityRequestCode;
    private PickerCallback callback;
    private ProgressListener progressListener;
    private ProgressDialog progressDialog;
    /**
     * Non-null only while a permission retry is pending; the grant path clears it again.
     */
    private PermissionRequester permissionRequester;
    private final Activity activity;
    // endregion

    // region constructors
    private ImagePicker(Activity activity, PickerCallback callback, int requestCode)
    {
        // The constructor is private, so only the nested CameraPicker and GalleryPicker, built by
        // the factory methods, can extend this class.
        this.activityRequestCode = requestCode;
        this.callback = callback;
        this.activity = activity;
    }
    // endregion

    // region getters & setters
    public int getLoadingMessage()
    {
        return loadingMessage;
    }
    
    public final boolean isShowProgress()
    {
        return showProgress;
    }
    
    public final boolean isResize()
    {
        return resize;
    }
    
    // region setter
    public final ImagePicker setLoadingMessage(int loadingMessage)
    {
        this.loadingMessage = loadingMessage;
        return this;
    }
    
    public final ImagePicker setResize(boolean resize)
    {
        this.resize = resize;
        return this;
    }
    
    public final ImagePicker setShowProgress(boolean showProgress)
    {
        this.showProgress = showProgress;
        return this;
    }
    
    public final ImagePicker setPermissionRequestCode(int permissionRequestCode)
    {
        this.permissionRequestCode = permissionRequestCode;
        return this;
    }
    
    public final ImagePicker setDeniedMessage(int deniedMessage)
    {
        this.deniedMessage = deniedMessage;
        return this;
    }
    
    public final ImagePicker setRationaleMessage(int rationaleMessage)
    {
        this.rationaleMessage = rationaleMessage;
        return this;
    }
    
    public final ImagePicker setMediaType(int mediaType)
    {
        this.mediaType = mediaType;
        return this;
    }
    
    public final ImagePicker setMaxSize(float maxSize)
    {
        this.maxSize = maxSize;
        return this;
    }
    // endregion

    public final ImagePicker start()
    {
        // Only delegates to launch(), returning this so it can end a chain such as
        // createCameraPicker(...).setMaxSize(800).start().
        launch();
        return this;
    }

    public final PickerCallback getCallback()
    {
        return callback;
    }

    public final Activity getActivity()
    {
        return activity;
    }
    // endregion

    // region methods
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Returns true when the code belongs to this picker, so the host can stop dispatching. The
        // activity code is checked first, so if both codes are equal the permission branch is
        // never reached.
        if (requestCode == activityRequestCode)
        {
            // A cancelled pick only hides the progress display; the callback hears nothing.
            if (resultCode == Activity.RESULT_OK)
                handleResult(data);
            else hideLoading();
            return true;
        }
        else if (requestCode == permissionRequestCode)
        {
            // Handles the return from the settings screen opened by PermissionRequester. It is
            // forwarded only with RESULT_OK and a non-null Intent; otherwise the progress is
            // hidden and no callback fires.
            if (resultCode == Activity.RESULT_OK && permissionRequester != null && data != null)
                permissionRequester.onActivityResult(requestCode, resultCode, data);
            else hideLoading();
            return true;
        }
        return false;
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Forwarded only while a retry is pending, since permissionRequester is created by
        // retryWithPermission.
        if (requestCode == permissionRequestCode && permissionRequester != null)
        {
            permissionRequester.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return true;
        }
        return false;
    }

    protected void launchIntent(Intent intent)
    {
        // The callback starts the intent, not the activity field, so the host decides which
        // component receives the result.
        callback.startActivityForResult(intent, activityRequestCode);
    }

    /**
     * Hook for a picked content Uri; the base does nothing, and GalleryPicker overrides it to turn
     * the Uri into a file.
     */
    @SuppressWarnings("UnusedParameters")
    public void onImageUri(Uri imageUri)
    {
    }

    public boolean isVideoPath(String path)
    {
        // Classifies by file extension only: a.mp4 maps to video/mp4 and returns true, while a
        // path without a known extension gives a blank type and false.
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return !StringUtils.isBlank(mimeType) && mimeType.toLowerCase().startsWith("video");
    }

    public boolean isVideoUri(Uri imageUri)
    {
        // Unlike isVideoPath, this asks the ContentResolver for the Uri's type, so it also works
        // for content Uris that have no extension.
        ContentResolver cR = activity.getContentResolver();
        String mimeType = cR.getType(imageUri);
        return !StringUtils.isBlank(mimeType) && mimeType.toLowerCase().startsWith("video");
    }

    static File createCaptureFile(Context context, String extension) throws IOException
    {
        // The file name is the current time in milliseconds followed by the given extension,
        // placed in the shared capture directory.
        File output = new File(StorageUtils
                .joinPaths(getCaptureDirectory(context).getAbsolutePath(), System.currentTimeMillis() + extension)
                .toString());
        return StorageUtils.createFile(output);
    }

    public static File getCaptureDirectory(Context context)
    {
        // Lazy initialisation: the temp directory plus a capture subfolder.
        if (captureDirectory == null)
            captureDirectory = new File(
                    StorageUtils.joinPaths(StorageUtils.getTempDirectory(context).getAbsolutePath(), "capture")
                            .toString());
        return captureDirectory;
    }
    // endregion

    // region launchers
    public static ImagePicker createGalleryPicker(final Activity activity, final PickerCallback callback, int code)
    {
        // Preset rationale and denied messages for this picker's permission prompts; the setters
        // can override them.
        return new ImagePicker.GalleryPicker(activity, callback, code)
                .setRationaleMessage(R.string.permission_gallery_rationale)
                .setDeniedMessage(R.string.permission_gallery_required);
    }

    public static ImagePicker createCameraPicker(final Activity activity, PickerCallback callback, int code)
    {
        return new ImagePicker.CameraPicker(activity, callback, code)
                .setRationaleMessage(R.string.permission_camera_rationale)
                .setDeniedMessage(R.string.permission_camera_required);
    }

    protected abstract void launch();

    protected abstract void handleResult(Intent data);

    // endregion

    // region listeners
    @Override
    public void onCommandExecuted(View view)
    {
        // Lets a picker be bound directly as a CommandHandler, so running the command starts a
        // pick.
        start();
    }

    protected void showLoading()
    {
        // The null check keeps one dialog per pick even when showLoading runs twice, as
        // CameraPicker.handleResult does after launch; progressListener.onStart still fires on
        // each call.
        if (isShowProgress() && progressDialog == null) progressDialog =
                DialogUtils.showProgressDialog(getActivity(), getLoadingMessage());
        if (progressListener != null) progressListener.onStart();
    }

    public void hideLoading()
    {
        // Clearing the field lets the next showLoading create a fresh dialog.
        DialogUtils.dismissDialog(progressDialog);
        progressDialog = null;
        if (progressListener != null) progressListener.onEnd();
    }

    protected boolean retryWithPermission(final String permission, final Intent intent, final Exception exception)
    {
        // Without a permission request code the result could not be routed back, so the caller
        // must handle the error itself.
        if (permissionRequestCode == -1) return false;
        permissionRequester =
                new PermissionRequester(getActivity(), new PermissionRequester.PermissionListener()
                {
                    @Override
                    public void onPermissionGranted(PermissionRequester requester)
                    {
                        // Re-enters the subclass with the saved permission, intent and exception:
                        // CameraPicker starts the capture again, and GalleryPicker processes the
                        // Uri carried by the intent again.
                        self.onPermissionError(permission, intent, exception);
                        permissionRequester = null;
                    }

                    @Override
                    public void onPermissionDenied(PermissionRequester requester)
                    {
                        // Reports the exception that triggered the retry.
                        getCallback().onPickError(self, exception);
                        hideLoading();
                    }
                }, rationaleListener, permission, rationaleMessage);
        // deniedMessage becomes the dialog title and rationaleMessage the dialog body.
        permissionRequester.requestPermission(deniedMessage, permissionRequestCode);
        return true;
    }

    /**
     * Hook called after a retried permission is granted; the base ignores it.
     */
    protected void onPermissionError(String permission, Intent file, Exception exception)
    {
    }
    // endregion

    // region utilities
    public static int getExifRotation(String path)
    {
        // Maps the EXIF orientation tag to degrees: ROTATE_90 gives 90, ROTATE_180 gives 180 and
        // ROTATE_270 gives 270. Every other value, including normal, undefined and the flip
        // values, leaves 0.
        int result = 0;
        try
        {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = 270;
                    break;
                case ExifInterface.ORIENTATION_UNDEFINED:
                    break;
            }
        }
        catch (IOException e)
        {
            // A missing or unreadable file is logged and treated as unrotated.
            Log.e("getImageRotation", e.getMessage(), e);
        }
        return result;
    }

    protected void resizeImage(final File resizeFile, final FileCallback callback)
    {
        // Decoding, scaling and writing run on a worker; onPostExecute brings the result back to
        // the main thread, where the FileCallback runs.
        AsyncTask<Void, Void, File> task = new AsyncTask<Void, Void, File>()
        {
            @Override
            protected File doInBackground(Void... params)
            {
                File resultFile = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the dimensions and allocates no pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(resizeFile.getAbsolutePath(), options);
                int imageHeight = options.outHeight, imageWidth = options.outWidth;
                // An image within maxSize on both sides is returned untouched, so onSuccess
                // receives the same file twice and discardIfChanged keeps it.
                if (imageHeight > maxSize || imageWidth > maxSize)
                {
                    // Decoding at a power-of-two reduction first limits memory; the matrix then
                    // does the exact scaling.
                    options.inSampleSize = computeInSampleSize(options, (int) maxSize, (int) maxSize);
                    options.inJustDecodeBounds = false;
                    Bitmap sampleBitmap = BitmapFactory.decodeFile(resizeFile.getAbsolutePath(), options);
                    if (sampleBitmap == null)
                    {
                        // An image that cannot be decoded falls back to the original file instead
                        // of failing.
                        return resizeFile;
                    }
                    // The target width is maxSize and the height follows the aspect ratio.
                    // Example: a 2000x1500 sample gives aspect 1.333, height 750 and width 1000,
                    // so both scales are 0.5 and the output is 1000x750.
                    float aspectRatio = (float) sampleBitmap.getWidth() / (float) sampleBitmap.getHeight();
                    float height = maxSize / aspectRatio;
                    float width = maxSize;
                    float scaleHeight = height / sampleBitmap.getHeight();
                    float scaleWidth = width / sampleBitmap.getWidth();
                    FileOutputStream out = null;
                    try
                    {
                        Matrix matrix = new Matrix();
                        // The pixels are rotated by the EXIF angle because the re-encoded JPEG
                        // carries no orientation tag.
                        matrix.postRotate(getExifRotation(resizeFile.getAbsolutePath()));
                        matrix.postScale(scaleWidth, scaleHeight);
                        Bitmap rotatedBitmap = Bitmap.createBitmap(sampleBitmap, 0, 0,
                                sampleBitmap.getWidth(), sampleBitmap.getHeight(), matrix, false);
                        // The output goes to a new capture file, which leaves the original for
                        // discardIfChanged to handle.
                        resultFile = new File(StorageUtils
                                .joinPaths(getCaptureDirectory(activity).getAbsolutePath(), System.currentTimeMillis() + ".jpg")
                                .toString());
                        out = new FileOutputStream(StorageUtils.createFile(resultFile));
                        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out);
                        out.flush();
                    }
                    catch (final Exception e)
                    {
                        // doInBackground runs on a worker thread, so the error callback is posted
                        // to the main looper. resultFile is reset to null, so onResized then delivers
                        // nothing more.
                        resultFile = null;
                        new Handler(activity.getMainLooper()).post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                callback.onError(resizeFile, e);
                            }
                        });
                    }
                    finally
                    {
                        IoUtils.closeQuietly(out);
                    }
                }
                else return resizeFile;

                return resultFile;
            }

            // largest power of two that keeps both halved dimensions above the requested size
            int computeInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
            {
                final int height = options.outHeight;
                final int width = options.outWidth;
                // Example with a 4000x3000 image and a 1000x1000 request: the halves are 2000 and
                // 1500. At 1 both exceed 1000, so the value becomes 2. At 2 they are 1000 and 750,
                // so the loop stops and 2 is returned, which decodes about 2000x1500.
                int inSampleSize = 1;
                if (height > reqHeight || width > reqWidth)
                {
                    final int halfHeight = height / 2;
                    final int halfWidth = width / 2;
                    while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth)
                    {
                        inSampleSize *= 2;
                    }
                }
                return inSampleSize;
            }

            @Override
            protected void onPostExecute(File file)
            {
                onResized(file);
            }

            protected void onResized(File resizedFile)
            {
                if (resizedFile != null) callback.onSuccess(resizeFile, resizedFile);
            }
        };
        // THREAD_POOL_EXECUTOR lets resizes run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void discardIfChanged(Context context, File original, File resized)
    {
        // The reference check covers the untouched-file case, and equals catches distinct File
        // objects for the same path. A null resized, as passed on error, also sends the original
        // to StorageUtils.deleteCacheFile.
        if (original != resized && !original.equals(resized))
        {
            StorageUtils.deleteCacheFile(context, original);
        }
    }
    // endregion

    // region inner classes
    private static class CameraPicker extends ImagePicker
    {
        /**
         * Set by launch and read by handleResult, so a result only has meaning after this instance
         * has launched; the resize callbacks clear it.
         */
        private File captureFile;

        private CameraPicker(Activity context, PickerCallback callback, int code)
        {
            super(context, callback, code);
        }

        @Override
        protected void onPermissionError(String permission, Intent file, Exception exception)
        {
            // Once the camera permission is granted, the capture starts again from scratch and
            // creates a new capture file.
            launch();
        }

        @Override
        protected void launch()
        {
            try
            {
                // Loading is shown before the capture file is created, so each failure path below
                // hides it again.
                super.showLoading();
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Context context = super.getActivity();
                captureFile = createCaptureFile(context, ".jpg");
                // The grant flags let the camera app write into the file behind the Uri.
                captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Up to API 19 a file Uri is passed. Newer versions use a FileProvider Uri whose
                // authority is the package name plus .provider, and that provider has to be
                // declared in the manifest.
                if (Build.VERSION.SDK_INT <= 19)
                    captureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
                else
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(context,
                                    context.getApplicationContext().getPackageName() + ".provider", captureFile));
                super.launchIntent(captureIntent);
            }
            catch (SecurityException e)
            {
                // A missing camera permission surfaces as a SecurityException. If no retry is
                // possible, the empty capture file is deleted and the error is reported.
                if (!super.retryWithPermission(Manifest.permission.CAMERA, null, e))
                {
                    super.hideLoading();
                    StorageUtils.deleteFile(captureFile);
                    super.getCallback().onPickError(this, e);
                }
            }
            catch (IOException e)
            {
                super.hideLoading();
                StorageUtils.deleteFile(captureFile);
                super.getCallback().onPickError(this, e);
            }
        }

        @Override
        protected void handleResult(Intent data)
        {
            // The intent data is ignored; the image is read from captureFile, which the camera
            // filled through EXTRA_OUTPUT.
            if (!super.isResize())
            {
                super.hideLoading();
                super.getCallback().onFilePicked(this, captureFile);
            }
            else
            {
                super.showLoading();
                super.resizeImage(captureFile, new FileCallback()
                {
                    @Override
                    public void onError(File originalFile, Exception e)
                    {
                        // On error the capture file is handed to cleanup with no replacement.
                        discardIfChanged(getActivity(), originalFile, null);
                        CameraPicker.this.hideLoading();
                        CameraPicker.this.getCallback().onPickError(self, e);
                        captureFile = null;
                    }

                    @Override
                    public void onSuccess(File originalFile, File resizedFile)
                    {
                        // When resizing produced a new file, the full-size capture is handed to
                        // cleanup and only the resized copy is delivered.
                        discardIfChanged(getActivity(), originalFile, resizedFile);
                        CameraPicker.this.hideLoading();
                        CameraPicker.this.getCallback().onFilePicked(self, resizedFile);
                        captureFile = null;
                    }
                });
            }
        }
    }

    private static class GalleryPicker extends ImagePicker
    {
        /**
         * The DATA column holds a filesystem path for a media Uri.
         */
        private static final String[] DATA_PROJECTION = {MediaStore.Images.Media.DATA};

        GalleryPicker(Activity context, PickerCallback callback, int code)
        {
            super(context, callback, code);
        }

        @Override
        protected void onPermissionError(String permission, Intent file, Exception exception)
        {
            // The retry intent carries the original Uri, so handleResult runs onImageUri with it
            // again.
            handleResult(file);
        }

        @Override
        protected void handleResult(Intent data)
        {
            // A result with no Intent only hides the progress; no callback fires.
            if (data == null) super.hideLoading();
            else onImageUri(data.getData());
        }

        @Override
        protected void launch()
        {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            // No loading is shown at launch; it starts in onImageUri. Mode 3 sets a wildcard type
            // and narrows it with EXTRA_MIME_TYPES.
            if (super.mediaType == 1) intent.setType("image/*");
            else if (super.mediaType == 2) intent.setType("video/mp4");
            else if (super.mediaType == 3)
            {
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/mp4"});
            }
            super.launchIntent(intent);
        }

        @Override
        public void onImageUri(final Uri imageUri)
        {
            super.showLoading();

            // -1 is PERMISSION_DENIED. Without storage permission a SecurityException is built,
            // and a retry is requested with the Uri carried in an Intent so the pick can resume
            // after the grant.
            if (ActivityCompat.checkSelfPermission(super.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == -1)
            {
                SecurityException exception = new SecurityException("open failed: EACCES (Permission denied)");
                if (!super.retryWithPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        new Intent().setData(imageUri), exception))
                {
                    super.hideLoading();
                    super.getCallback().onPickError(this, exception);
                }
                return;
            }

            // The Uri path is tried as a file first: a file-scheme Uri inside the app's private
            // data is rejected, and an existing path outside it is delivered directly.
            File file = new File(imageUri.getPath());
            boolean privateFile = isPrivateAppFile(file);
            if (ContentResolver.SCHEME_FILE.equals(imageUri.getScheme()) && privateFile)
            {
                super.hideLoading();
                super.getCallback().onPickError(this, new SecurityException("open failed: EACCES (Permission denied)"));
                return;
            }
            if (!privateFile && file.exists())
            {
                deliverFile(file);
                return;
            }

            // Fallback: ask the provider for the DATA path, and use it if the file exists, is
            // readable and is not private.
            Cursor cursor = null;
            try
            {
                cursor = super.getActivity().getContentResolver().query(imageUri, DATA_PROJECTION, null, null, null);
                if (cursor != null && cursor.moveToFirst())
                {
                    int column_index = cursor.getColumnIndex(DATA_PROJECTION[0]);
                    if (column_index >= 0)
                    {
                        String filePath = cursor.getString(column_index);
                        if (!StringUtils.isBlank(filePath))
                        {
                            file = new File(filePath);
                            if (file.exists() && file.canRead() && !isPrivateAppFile(file))
                            {
                                deliverFile(file);
                                return;
                            }
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                // Query failures are only logged; the stream copy below still runs.
                Log.e("getImageData", ex.getMessage(), ex);
            }
            finally
            {
                IoUtils.closeQuietly(cursor);
            }
            // no readable local path: copy the content stream into a capture file
            new AsyncTask<Void, Void, File>()
            {
                @Override
                protected File doInBackground(Void... params)
                {
                    FileOutputStream out = null;
                    InputStream in = null;
                    File outFile = null;
                    try
                    {
                        // Copies in 4 KB chunks until read returns 0 or -1.
                        byte[] buf = new byte[4096];
                        // The copy's extension follows the provider's MIME type, .mp4 for video
                        // and .jpg otherwise, so deliverFile later skips resizing for video.
                        boolean isVideo = isVideoUri(imageUri);
                        outFile = createCaptureFile(getActivity(), isVideo ? ".mp4" : ".jpg");
                        in = getActivity().getContentResolver().openInputStream(imageUri);
                        out = new FileOutputStream(outFile);
                        while (in != null)
                        {
                            int bytesRead = in.read(buf);
                            if (bytesRead <= 0) break;
                            out.write(buf, 0, bytesRead);
                        }
                    }
                    catch (Exception e)
                    {
                        // deliverError removes the partial file, and returning null keeps onCopied
                        // from delivering anything.
                        deliverError(new Intent().setData(imageUri), e, outFile);
                        return null;
                    }
                    finally
                    {
                        IoUtils.closeQuietly(out);
                        IoUtils.closeQuietly(in);
                    }
                    return outFile;
                }

                @Override
                protected void onPostExecute(File file)
                {
                    onCopied(file);
                }

                protected void onCopied(File file)
                {
                    if (file != null) deliverFile(file);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        private boolean isPrivateAppFile(File file)
        {
            // A path counts as private when it equals or lies inside the app's data directory,
            // except for files under the capture directory, which this class creates. Example:
            // dataDir/files/a.jpg is private, captureDir/b.jpg is not. Canonical paths resolve ..
            // segments and symlinks before comparing, and a path that cannot be resolved counts as
            // private.
            try
            {
                String path = file.getCanonicalPath();
                String captureDir = getCaptureDirectory(getActivity()).getCanonicalPath();
                // Appending the separator stops a sibling such as capture2 from matching the
                // capture prefix.
                if (path.startsWith(captureDir + File.separator)) return false;
                String dataDir = new File(getActivity().getApplicationInfo().dataDir).getCanonicalPath();
                return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
            }
            catch (IOException e)
            {
                return true;
            }
        }

        private void deliverFile(File file)
        {
            // With resizing off, and for video files, the file is handed over as it is; only
            // images go through resizeImage.
            if (!super.isResize())
            {
                super.hideLoading();
                super.getCallback().onFilePicked(this, file);
            }
            else if (!super.isVideoPath(file.getAbsolutePath()))
            {
                super.resizeImage(file, new FileCallback()
                {
                    @Override
                    public void onError(File originalFile, Exception e)
                    {
                        // As in CameraPicker, the original is handed to cleanup on error and
                        // whenever a resized copy replaces it.
                        discardIfChanged(getActivity(), originalFile, null);
                        hideLoading();
                        getCallback().onPickError(self, e);
                    }

                    @Override
                    public void onSuccess(File originalFile, File resizedFile)
                    {
                        discardIfChanged(getActivity(), originalFile, resizedFile);
                        hideLoading();
                        getCallback().onFilePicked(self, resizedFile);
                    }
                });
            }
            else
            {
                hideLoading();
                super.getCallback().onFilePicked(this, file);
            }
        }

        private void deliverError(final Intent file, final Exception exception, final File failedFile)
        {
            // Runs on the worker thread: the partial copy is removed here, and the rest is posted
            // to the main looper because it touches dialogs and callbacks.
            StorageUtils.deleteFile(failedFile);
            new Handler(getActivity().getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Only a SecurityException triggers a READ_EXTERNAL_STORAGE retry; other
                    // errors, and retries that cannot start, are reported at once.
                    if (!(exception instanceof SecurityException) ||
                            !retryWithPermission(Manifest.permission.READ_EXTERNAL_STORAGE, file, exception))
                    {
                        hideLoading();
                        getCallback().onPickError(self, exception);
                    }
                }
            });
        }
    }
    // endregion

    // region protected interfaces
    protected interface FileCallback
    {
        /**
         * Receives the input file and the file to use, which is the same object when no resize was
         * needed.
         */
        void onSuccess(File originalFile, File resizedFile);

        void onError(File originalFile, Exception e);
    }
    // endregion

    // region public interfaces
    public interface PickerCallback
    {
        /**
         * Called on the main thread after the progress display is hidden.
         */
        void onFilePicked(ImagePicker picker, File file);

        void onPickError(ImagePicker picker, Exception exception);

        /**
         * Must start the intent with the given code and route the result back to onActivityResult.
         */
        @SuppressWarnings("SameParameterValue") void startActivityForResult(Intent cameraIntent, int requestCode);
    }

    public interface ProgressListener
    {
        /**
         * Paired with onEnd, but onStart can fire more than once per pick because showLoading may
         * be called twice.
         */
        void onStart();

        void onEnd();
    }
    // endregion
}
