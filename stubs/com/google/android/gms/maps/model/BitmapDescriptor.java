/*
 * Stand-in for the Google Maps SDK's BitmapDescriptor (not served for support library 28): the
 * bitmap a marker icon was made from.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The stand-in's own: the bitmap it holds. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
