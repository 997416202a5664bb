package com.zalravex.onta.android.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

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
}
