/*
 * Stand-in for the Google Places SDK's PlacePicker (play-services-places for support library 28 is
 * not served). No picker screen is drawn: build() makes the intent that would open it, and the
 * result intent hands back the place it was given (see resultIntent) or the status it carries.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PlacePicker {
    private static final String EXTRA_PLACE = "selected_place";
    private static final String EXTRA_STATUS = "status";

    public static class IntentBuilder {
        public IntentBuilder() {
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent("com.google.android.gms.location.places.ui.PICK_PLACE");
        }
    }

    /** The place of a picker result, or null when the result holds none. */
    public static Place getPlace(Context context, Intent intent) {
        Bundle b = intent == null ? null : intent.getBundleExtra(EXTRA_PLACE);
        if (b == null) return null;
        ArrayList<Integer> types = b.getIntegerArrayList("types");
        return new Picked(b.getString("id"), types == null ? new ArrayList<Integer>() : types,
                b.getCharSequence("name"), new LatLng(b.getDouble("lat"), b.getDouble("lng")));
    }

    /** The status of a picker result: the one it carries, else CANCELED. */
    public static Status getStatus(Context context, Intent intent) {
        Status status = intent == null ? null : (Status) intent.getParcelableExtra(EXTRA_STATUS);
        return status != null ? status : new Status(CommonStatusCodes.CANCELED, "No place was picked");
    }

    /** The stand-in's own: the result intent of a picker that picked this place. */
    public static Intent resultIntent(Place place) {
        Bundle b = new Bundle();
        b.putString("id", place.getId());
        b.putIntegerArrayList("types", new ArrayList<>(place.getPlaceTypes()));
        b.putCharSequence("name", place.getName());
        b.putDouble("lat", place.getLatLng().latitude);
        b.putDouble("lng", place.getLatLng().longitude);
        return new Intent().putExtra(EXTRA_PLACE, b);
    }

    private static final class Picked implements Place {
        private final String id;
        private final List<Integer> types;
        private final CharSequence name;
        private final LatLng latLng;

        Picked(String id, List<Integer> types, CharSequence name, LatLng latLng) {
            this.id = id;
            this.types = types;
            this.name = name;
            this.latLng = latLng;
        }

        @Override public String getId() { return id; }

        @Override public List<Integer> getPlaceTypes() { return types; }

        @Override public CharSequence getName() { return name; }

        @Override public LatLng getLatLng() { return latLng; }
    }
}
