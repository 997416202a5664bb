package com.zalravex.onta.android.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image paths and conversions shared by the marketplace screens and models.
 */
public class ImageHelper {
    private static final ImageHelper instance = new ImageHelper();

    /**
     * Relative media paths from the server are joined to this as they are.
     */
    private final String baseUrl = "https://media.example/app/api/mobile/v1/";

    public static ImageHelper getInstance() {
        return instance;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * A Base64 text (as the server sends inline images) to a bitmap; null when it holds no image.
     */
    public Bitmap decodeBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * A bitmap to Base64 text (PNG, lossless) that decodeBitmap reads back; empty for no bitmap,
     * so that the key stays in a JSON object and decodes to no bitmap.
     */
    public String encodeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Rewrites the image file in place as a JPEG of the given quality: decoded at 1/sampleSize,
     * then scaled so its longer side is at most maxDimension. A file that is not an image is left
     * as it is.
     */
    public void compressImage(File file, int sampleSize, int quality, int maxDimension) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, sampleSize);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > maxDimension) {
            float scale = (float) maxDimension / longer;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            ErrorLogger.getInstance().logError("ImageHelper", e.getMessage());
        }
    }

    /**
     * The file's bytes; empty when it cannot be read.
     */
    public byte[] fileToByteArray(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            ErrorLogger.getInstance().logError("ImageHelper", e.getMessage());
            return new byte[0];
        }
    }

    /**
     * The image in the file as a bitmap; null when it is not an image.
     */
    public Bitmap decodeFile(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * A copy of the bitmap turned clockwise by the given degrees.
     */
    public Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap into the file as a JPEG of the given quality and returns the file.
     */
    public File saveBitmap(File file, Bitmap bitmap, int quality) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return file;
    }

    /**
     * The clockwise turn, in degrees, that the EXIF orientation of the image file asks for; 0 when
     * it has none or cannot be read.
     */
    public static int getRotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Shows the bitmap turned by rotation degrees, mirrored left to right when mirror is set (a
     * front-camera picture).
     */
    public void setImage(ImageView imageView, Bitmap bitmap, int rotation, boolean mirror) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        if (mirror) {
            matrix.postScale(-1, 1);
        }
        imageView.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }
}
