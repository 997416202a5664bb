/*
 * Stand-in for the Google Places SDK's Place (play-services-places for support library 28 is not
 * served): the members the app reads.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public interface Place {
    String getId();

    /** Place type codes (0 = other; 1001 and up as in the SDK). */
    List<Integer> getPlaceTypes();

    CharSequence getName();

    LatLng getLatLng();
}
