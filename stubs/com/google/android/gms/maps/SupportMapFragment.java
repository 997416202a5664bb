/*
 * Stand-in for the Google Maps SDK's SupportMapFragment (not served for support library 28).
 * No map is drawn: the fragment shows an empty frame that the app's code can wrap and touch, and
 * holds one GoogleMap stand-in that getMapAsync hands out once the fragment has its view.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        for (OnMapReadyCallback callback : pending) callback.onMapReady(map);
        pending.clear();
    }

    /** Called on the main thread; the callback runs at once when the view exists, else once it does. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null) callback.onMapReady(map);
        else pending.add(callback);
    }
}
