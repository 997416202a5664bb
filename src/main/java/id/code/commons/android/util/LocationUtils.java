/*
 * Helpers for the Google Play services location API. They build and connect a client with the
 * location API and turn seconds-based settings into a LocationRequest. They also remove location
 * updates for listeners and then disconnect. registerListeners removes updates for each given
 * listener, and unregisterAndDisconnect calls it before disconnecting the client.
 */
package id.code.commons.android.util;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import id.code.commons.android.utility.GoogleClientBuilder;

public class LocationUtils {

    /**
     * Synchronized on the class. The client is already connecting when returned, so the callbacks
     * may fire soon after.
     */
    public synchronized static GoogleApiClient buildClient(Context context,
                                                           GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                                           GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        GoogleApiClient client = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(onConnectionFailedListener)
                .addApi(LocationServices.API)
                .build();
        client.connect();
        return client;
    }

    public static LocationRequest createLocationRequest(@GoogleClientBuilder.Priority int priority, int maxWaitTime, int interval, int displacement) {
        LocationRequest locationRequest = new LocationRequest();
        // interval and maxWaitTime are taken as seconds; for example, interval 5 becomes 5000 ms.
        // The multiply is done in int, so values above 2,147,483 overflow before the long cast.
        locationRequest.setInterval(interval * 1000);
        // The displacement is passed as a float distance.
        locationRequest.setSmallestDisplacement((float) displacement);
        locationRequest.setMaxWaitTime((long) (maxWaitTime * 1000));
        locationRequest.setPriority(priority);
        return locationRequest;
    }

    public static void registerListeners(GoogleApiClient client, com.google.android.gms.location.LocationListener... listeners) {
        // Does nothing for a null client or array; null entries are skipped.
        if (client == null || listeners == null) return;
        for (com.google.android.gms.location.LocationListener listener : listeners) {
            if (listener == null) continue;
            try {
                // An IllegalStateException is ignored for each listener, so the remaining
                // listeners are still processed.
                LocationServices.FusedLocationApi.removeLocationUpdates(client, listener);
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public static void unregisterAndDisconnect(GoogleApiClient client, com.google.android.gms.location.LocationListener... listeners) {
        // Returns at once for a null client; an IllegalStateException during removal or disconnect
        // is swallowed.
        if (client == null) return;
        try {
            registerListeners(client, listeners);
            client.disconnect();
        } catch (IllegalStateException ignored) {
        }
    }

}
