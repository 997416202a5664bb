/*
 * Map-screen utilities: marker bitmaps drawn from a data-bound layout for each member type, a
 * persisted on-travel flag, start and stop of PostLocationService, a last-known-location lookup,
 * and reverse geocoding that turns a Place into a "locality, country" label. Instance methods
 * delegate to the static forms using the constructor's context. getPlaceCountry decides whether a
 * place's own name or a geocoded locality is shown, and resolveCountry does the lookup with
 * retries on I/O failures.
 */
package id.code.onta.android.component.notification;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.GoogleMap;

import id.code.commons.android.model.Model;
import id.code.commons.android.util.CollectionUtils;
import id.code.commons.android.util.LocationUtils;
import id.code.commons.android.util.StringUtils;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.binding.TypeItemBinding;
import id.code.onta.android.component.service.PostLocationService;
import id.code.onta.android.model.user.UserLocationModel;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MapHelper {
    /**
     * Supplies resources, preferences and services for the instance methods.
     */
    private Context context;

    // Place types for which the geocoded address is used instead of the place name
    private static int[] placeTypes = new int[] {0, 1022, 1024, 1025, 1026, 1027, 1028};

    /**
     * Matched case-insensitively in isExcludedLocality; a match makes resolveCountry fall back to
     * the next, broader address part.
     */
    private static String[] excludedLocalities = new String[] {"Mountain View"};


    /**
     * Applies padding from four dimension resources to the map once, at construction; the map
     * itself is not kept.
     */
    public MapHelper(GoogleMap map, Context context) {
        this.context = context;

        map.setPadding((int) context.getResources().getDimension(R.dimen.paddingLeftGoogleLogo),
                (int) context.getResources().getDimension(R.dimen.paddingTopGoogleLogo),
                (int) context.getResources().getDimension(R.dimen.paddingRightGoogleLogo),
                (int) context.getResources().getDimension(R.dimen.paddingBottomGoogleLogo));
    }

    public void setOnTravel(boolean onTravel) {
        setOnTravel(context, onTravel);
    }

    public boolean isOnTravel() {
        return isOnTravel(context);
    }

    /**
     * Stored in a private SharedPreferences file named after this class under the key "onTravel",
     * and false until set; setOnTravel writes with apply, so the value is saved in the background
     * but readers see it at once.
     */
    public static boolean isOnTravel(Context context) {
        return context.getSharedPreferences(MapHelper.class.getSimpleName(), Context.MODE_PRIVATE)
                .getBoolean("onTravel", false);
    }

    public static void setOnTravel(Context context, boolean onTravel) {
        context.getSharedPreferences(MapHelper.class.getSimpleName(), Context.MODE_PRIVATE).edit()
                .putBoolean("onTravel", onTravel).apply();
    }

    private void bindMarkerView(UserLocationModel point, TypeItemBinding binding) {
        binding.nameText.setText(point.getFullName());

        // Member types 0 to 3 pick the colour, icons and background; any other value leaves the
        // layout's defaults, with only the name set.
        if (point.getMemberType() == 0) {
            binding.nameText.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            binding.typeIcon.setImageResource(R.drawable.ic_traveler);
            binding.primsIcon.setImageResource(R.drawable.prism_traveler);
            binding.container.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_traveler_rounder));
        } else
        if (point.getMemberType() == 1) {
            binding.nameText.setTextColor(ContextCompat.getColor(context, R.color.tourLeader));
            binding.typeIcon.setImageResource(R.drawable.ic_tour_leader);
            binding.primsIcon.setImageResource(R.drawable.prism_leader);
            binding.container.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_tour_leader_rounder));
        } else
        if (point.getMemberType() == 2) {
            binding.nameText.setTextColor(ContextCompat.getColor(context, R.color.localGuide));
            binding.typeIcon.setImageResource(R.drawable.ic_local_guide);
            binding.primsIcon.setImageResource(R.drawable.prism_localguide);
            binding.container.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_local_guide_rounder));
        } else
        if (point.getMemberType() == 3) {
            binding.nameText.setTextColor(ContextCompat.getColor(context, R.color.vendor));
            binding.typeIcon.setImageResource(R.drawable.ic_vendor);
            binding.primsIcon.setImageResource(R.drawable.prism_vendor);
            binding.container.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_vendor_rounder));
        }
    }

    public Bitmap createMarkerBitmap(UserLocationModel point) {
        TypeItemBinding binding = DataBindingUtil.inflate((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                R.layout.marker_map, null, false);

        bindMarkerView(point, binding);

        // The view is never attached to a window, so it is measured with no size limits and laid
        // out at its natural size; the bitmap gets exactly that size.
        binding.getRoot().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        binding.getRoot().layout(0, 0, binding.getRoot().getMeasuredWidth(), binding.getRoot().getMeasuredHeight());
        binding.getRoot().buildDrawingCache();

        Bitmap bitmap = Bitmap.createBitmap(binding.getRoot().getMeasuredWidth(), binding.getRoot().getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);

        Drawable bgDrawable = binding.getRoot().getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        }

        binding.getRoot().draw(canvas);

        return bitmap;
    }

    public void stopLocationService() {
        stopLocationService(context);
    }

    public void startLocationService() {
        startLocationService(context);
    }

    public static void stopLocationService(Context context) {
        context.stopService(new Intent(context, PostLocationService.class));
    }

    public static void startLocationService(Context context) {
        context.startService(new Intent(context, PostLocationService.class));
    }

    public static PlaceCountryInfo getPlaceCountry(Geocoder geocoder, Place likelyPlaces) {
        // When the place has one of the listed types, or its name is blank, the geocoded address
        // chooses the label; otherwise the place's own name is used, with the geocoded country
        // added.
        if (containsPlaceType(likelyPlaces.getPlaceTypes())) {
            return resolveCountry(geocoder, likelyPlaces, true);
        }

        return resolveCountry(geocoder, likelyPlaces, StringUtils.isBlank(likelyPlaces.getName().toString()));
    }

    /**
     * Returns true at the first element found in placeTypes; a null or empty list gives false.
     */
    private static boolean containsPlaceType(List<Integer> types) {
        if (CollectionUtils.isEmpty(types)) {
            return false;
        }

        for (int i = 0; i < types.size(); i++) {
            int type = types.get(i);

            for (int placeType : placeTypes) {
                if (placeType == type) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Blank values also count as excluded, so an empty sub-locality falls through to the locality.
     */
    private static boolean isExcludedLocality(String locality) {
        if (StringUtils.isBlank(locality)) {
            return true;
        }

        for (String string : excludedLocalities) {
            if (string.equalsIgnoreCase(locality)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Requires fine location permission and returns null without it. Tries the fused provider
     * first, then the GPS, network and passive last-known fixes, and returns the first non-null
     * one, which may still be null. Live updates are registered only when both a request and a
     * listener are given and the client is connected.
     */
    public static Location getLastLocation(Context context, GoogleApiClient apiClient, LocationRequest locationRequest,
            LocationListener listener) {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);

            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            if (location == null) {
                location = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }

            if (location == null) {
                location = locationManager
                        .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }

            if (locationRequest != null && listener != null && apiClient.isConnected()) {
                LocationUtils.registerListeners(apiClient, listener);

                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, listener);
            }

            return location;
        }

        return null;
    }

    /**
     * Makes up to 10 attempts. Only an IOException causes a retry, after a 500 ms sleep that
     * blocks the calling thread. A reply with no address returns null at once, without retrying.
     */
    private static PlaceCountryInfo resolveCountry(Geocoder geocoder, Place likelyPlaces, boolean isAllowSubLocality) {
        int retry = 0;

        while (retry < 10) {
            try {
                List<Address> addressList = geocoder.getFromLocation(likelyPlaces.getLatLng().latitude, likelyPlaces.getLatLng().longitude, 1);

                Address address = CollectionUtils.isEmpty(addressList) ? null : addressList.get(0);

                if (address != null) {
                    PlaceCountryInfo info = new PlaceCountryInfo();

                    // Label order: the place name when sub-localities are not allowed; otherwise
                    // the sub-locality, then the locality; if both are excluded, the first address
                    // line when one exists, else the sub-admin area, the admin area and finally
                    // the country name. Each candidate is assigned inside the condition, so the
                    // last one checked is kept.
                    if (!isAllowSubLocality) {
                        info.locality = likelyPlaces.getName().toString();
                    } else if (isExcludedLocality(info.locality = address.getSubLocality())
                            && isExcludedLocality(info.locality = address.getLocality())) {
                        if (address.getMaxAddressLineIndex() < 0) {
                            if (isExcludedLocality(info.locality = address.getSubAdminArea())
                                    && isExcludedLocality(info.locality = address.getAdminArea())) {
                                info.locality = address.getCountryName();
                            }
                        } else {
                            info.locality = address.getAddressLine(0);
                        }
                    }

                    // The country is appended unless the label already equals it, e.g. "Bandung"
                    // in "Indonesia" gives "Bandung, Indonesia", while "Indonesia" stays as it is.
                    info.locality = info.locality.equalsIgnoreCase(address.getCountryName()) ? address.getCountryName() :
                            info.locality + ", " + address.getCountryName();

                    info.address = address;
                    info.place = likelyPlaces;

                    return info;
                }

                return null;
            } catch (IOException e) {
                // try to get the address again
                App.logError("getPlaceCountry", e, true);

                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    // do nothing
                }
            }

            // Reached only after an IOException, since every other path through the try returns.
            retry++;
        }

        return null;
    }

    /**
     * Result of resolveCountry, which sets all three fields before returning it.
     */
    public static class PlaceCountryInfo extends Model {
        private String locality;

        private Address address;

        private Place place;

        public PlaceCountryInfo() {
        }

        /**
         * Serialises only the place coordinates and the label; the geocoded Address is not
         * included.
         */
        @Override
        public JSONObject toJsonObject() throws JSONException {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("lastLocationLat", place.getLatLng().latitude);
            jsonObject.put("lastLocationLng", place.getLatLng().longitude);
            jsonObject.put("lastLocationName", locality);

            return jsonObject;
        }

        public String getLocality() {
            return locality;
        }

        public Address getAddress() {
            return address;
        }

        public Place getPlace() {
            return place;
        }
    }
}
