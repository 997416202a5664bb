package id.code.commons.android.util;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import id.code.commons.android.activity.BaseActivity;

import java.util.Locale;

/**
 * this class is used to check if user's mobile location has turned on or off the location settings
 */
public class LocationSettingsChecker {

    /**
     * Passed as the smallest displacement, not as the request priority. The request always uses
     * high accuracy.
     */
    private int priority = 10;
    /**
     * In seconds, since createLocationRequest multiplies by 1000. The default 1000 becomes
     * 1,000,000 ms.
     */
    private int interval = 1000;
    /**
     * Computed once from the default, giving 10,000. setInterval does not change it later.
     */
    private int maxWaitTime = interval * 10;
    private GoogleApiClient client;
    private final int requestCode;
    private final Callback callback;
    private final BaseActivity activity;

    /**
     * Constructor
     *
     * @param client      the {@link GoogleApiClient} instance. you may instantiate one or reuse
     *                    if is exists
     * @param activity    the {@link BaseActivity} instance that holds this object
     * @param requestCode the requestCode
     * @param callback    the callback
     */
    public LocationSettingsChecker(GoogleApiClient client, BaseActivity activity, int requestCode, Callback callback) {
        // May be null. A client is then built on the first check.
        this.client = client;
        this.requestCode = requestCode;
        this.callback = callback;
        this.activity = activity;
    }

    /**
     * call this method to check if user's location settings has been turned on or off.
     * Without a client, one is built and the check runs once it is connected.
     */
    public LocationSettingsChecker checkSettings(final GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                                 final GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        // Without a client, this only starts connecting and returns. The real check runs from
        // onConnected.
        if (client == null) {
            client = LocationUtils.buildClient(activity, new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            if (connectionCallbacks != null) {
                                connectionCallbacks.onConnected(bundle);
                            }
                            // client is now set, so this call takes the settings path below
                            // instead of building again.
                            checkSettings(connectionCallbacks, onConnectionFailedListener);
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                        }
                    },
                    new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            // A failed connection is only forwarded. The Callback is not told.
                            if (onConnectionFailedListener != null) {
                                onConnectionFailedListener.onConnectionFailed(connectionResult);
                            }
                        }
                    });
            client.connect();
            return this;
        }
        final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(LocationUtils.createLocationRequest(com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY, maxWaitTime, interval, priority));
        builder.setAlwaysShow(true);
        builder.setNeedBle(false);

        // The result arrives asynchronously through the ResultCallback.
        LocationServices.SettingsApi.checkLocationSettings(client, builder.build())
                .setResultCallback(new ResultCallback<LocationSettingsResult>() {
                    @Override
                    public void onResult(LocationSettingsResult result) {
                        Status status = result.getStatus();
                        // The resolution outcome comes back in the activity's onActivityResult,
                        // which must forward it here with the same requestCode.
                        if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                            try {
                                result.getStatus().startResolutionForResult(activity, requestCode);
                            } catch (IntentSender.SendIntentException e) {
                                callback.onSettingsFailed(e, result, result.getLocationSettingsStates());
                            }
                        } else if (status.getStatusCode() != LocationSettingsStatusCodes.SUCCESS && status.getStatusCode() != LocationSettingsStatusCodes.SUCCESS_CACHE) {
                            // Formatted with the default locale as the status code in brackets,
                            // followed by text.
                            String errorMsg = String.format(Locale.getDefault(), "[%d] %s", status.getStatusCode(), status.getStatusMessage());
                            callback.onSettingsFailed(new Exception(errorMsg), result, result.getLocationSettingsStates());
                        } else {
                            callback.onSettingsSatisfied();
                        }
                    }
                });
        return this;
    }

    /**
     * stop receiving location callbacks and disconnect the client
     *
     * @param callbacks the location callbacks
     */
    public void stopLocationUpdates(com.google.android.gms.location.LocationListener... callbacks) {
        LocationUtils.unregisterAndDisconnect(client, callbacks);
    }

    /**
     * set the location update interval
     *
     * @param interval the interval
     * @return the instance
     */
    public LocationSettingsChecker setInterval(int interval) {
        // Seconds. This does not change maxWaitTime.
        this.interval = interval;
        return this;
    }

    /**
     * set the smallest displacement used for the location request
     *
     * @param priority the smallest displacement
     * @return the instance
     */
    public LocationSettingsChecker setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * set the waiting time
     *
     * @param maxWaitTime the waiting time
     * @return the instance
     */
    public LocationSettingsChecker setMaxWaitTime(int maxWaitTime) {
        this.maxWaitTime = maxWaitTime;
        return this;
    }

    /**
     * check if user's location settings has been turned on or off
     *
     * @return the instance
     */
    public LocationSettingsChecker check() {
        // Runs the same check with no connection listeners.
        return checkSettings(null, null);
    }

    /**
     * call this method from activity's onActivityResult() method
     *
     * @param requestCode the request code
     * @param resultCode  the result code
     * @param data        the intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored.
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSettingsSatisfied();
            } else {
                LocationSettingsStates states = LocationSettingsStates.fromIntent(data);
                if (states.isNetworkLocationUsable() && states.isGpsUsable()) {
                    // satisfied if user adjust the settings independently from the resolution call dialog
                    callback.onSettingsSatisfied();
                } else {
                    // No exception or check result exists on this path, so only the states are
                    // passed.
                    callback.onSettingsFailed(null, null, states);
                }
            }
        }
    }

    /**
     * Satisfied can arrive from the check itself or from onActivityResult.
     */
    public interface Callback {
        void onSettingsSatisfied();

        /**
         * Called when the location settings are not satisfied.
         *
         * @param e                          if not null then an {@link IntentSender.SendIntentException} has raised
         *                                   or the status code was not a success
         * @param locationSettingsResult     if not null then the result of the settings check
         * @param locationSettingsStates     if not null then the states of the location settings
         */
        void onSettingsFailed(Exception e,
                              LocationSettingsResult locationSettingsResult,
                              LocationSettingsStates locationSettingsStates);
    }
}
