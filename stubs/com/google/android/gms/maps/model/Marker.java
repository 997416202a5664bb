/*
 * Stand-in for the Google Maps SDK's Marker (not served for support library 28): the values of
 * the MarkerOptions it was added with, and a tag.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private Object tag;

    /** Made by the GoogleMap stand-in's addMarker. */
    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    /** The stand-in's own: the icon the marker was added with. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
