/*
 * Holds location, connectivity and telephony service handles for a context and reports whether the
 * GPS provider is enabled.
 */
package id.code.onta.android.component.notification;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

public class ConnectivityState {
    private Context context;

    private LocationManager locationManager;

    private ConnectivityManager connectivityManager;

    private TelephonyManager telephonyManager;

    private boolean connected;

    private boolean roaming;

    private boolean gpsEnabled;

    private int retries = 0;

    private String lastError = "";

    public ConnectivityState(Context c) {
        context = c;
        connected = false;
        roaming = false;
        gpsEnabled = false;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Queries the provider on every call instead of returning the cached field; any exception,
     * such as one from a null service handle, is printed and reported as false.
     */
    public boolean isGpsEnabled() {
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
            gpsEnabled = false;
        }

        return gpsEnabled;
    }
}
