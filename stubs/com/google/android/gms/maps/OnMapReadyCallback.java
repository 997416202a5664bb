/*
 * Stand-in for the Google Maps SDK's OnMapReadyCallback (not served for support library 28).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
