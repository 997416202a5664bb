package com.zalravex.onta.android.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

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
     * A bitmap to Base64 text (PNG, lossless) that decodeBitmap reads back; null for no bitmap.
     */
    public String encodeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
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
}
