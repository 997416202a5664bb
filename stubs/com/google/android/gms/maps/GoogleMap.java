/*
 * Stand-in for the Google Maps SDK's GoogleMap (not served for support library 28). No map is
 * drawn: it holds the padding it is given and the markers added to it, and hands marker taps to
 * the listener. getPadding(), getMarkers() and clickMarker() are the stand-in's own: they read those
 * values back and stand for a tap on a marker.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final int[] padding = new int[4];
    private final List<Marker> markers = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;

    GoogleMap() {
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    /** Left, top, right, bottom as last set. */
    public int[] getPadding() {
        return padding.clone();
    }

    /** The markers on the map, in the order added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** What a tap on the marker does: the listener's answer, false without one. */
    public boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }
}
