/*
 * Keeps a Google Play services location client connected while a session exists and forwards each
 * location it receives. onStartCommand creates or reconnects the client, or reruns onConnected
 * when the client is already connected. onConnected builds a request from RemoteConfig values and
 * reads the last known location, and onLocationChanged handles later fixes. Both paths store the
 * point as lastLocationEvent, show the travel notification and call postLocation. postLocation
 * always posts the event on the default EventBus but sends it to the server only while MapHelper
 * reports the user as on travel. Both paths stop the service once the auth token is gone.
 */
package id.code.onta.android.component.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;

import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.model.Session;
import id.code.commons.android.util.LocationUtils;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.activity.map.MapActivity;
import id.code.onta.android.component.RemoteConfig;
import id.code.onta.android.component.notification.MapHelper;
import id.code.onta.android.model.map.MapLocationModel;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This service is for uploading the user's last location to the server
 * periodically on a set interval.
 */
public class PostLocationService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener, JsonRequest.RequestHost {
    /**
     * posting is true from the moment a request is queued until its success or error callback.
     * Points that arrive in the meantime replace lastLocationEvent but are not sent until a later
     * point arrives after the flag clears.
     */
    private boolean posting = false, stopped;
    private Location location;
    /**
     * The event that the next postLocation call publishes and uploads.
     */
    private MapLocationModel lastLocationEvent;
    private GoogleApiClient googleApiClient = null;

    public boolean hasSession() {
        return !TextUtils.isEmpty(Session.getInstance(this).getAuthToken());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onConnectionSuspended(int arg0) {
        // Reconnecting after a suspension leads to a fresh onConnected call once the connection is
        // back.
        googleApiClient.connect();
    }

    /**
     * Create Location services and connect to it.
     */
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!stopped) {
			// The first start builds a client with this service as its connection and failure
			// callback and connects it. A later start reconnects a dropped client, or reruns
			// onConnected at once if the client is still connected, so the current location is
			// handled again.
			if (googleApiClient == null) {
				googleApiClient = LocationUtils.buildClient(this, this, this);
				googleApiClient.connect();
			} else 
				if (!googleApiClient.isConnected())
					googleApiClient.connect();
				else if (googleApiClient.isConnected())
					onConnected(null);
		}
		// Returns the default start mode of Service.
		return super.onStartCommand(intent, flags, startId);
	}

    /**
     * Builds the location request and posts the last known location.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (!hasSession()) {
            super.stopSelf();
            return;
        }

        // Intervals are in seconds and the maximum arrives in minutes, so a value of 5 becomes
        // 300. The displacement is in meters.
        final int minGpsInterval = RemoteConfig.getInstance().getGpsIntervalMinSecond(),
                gpsDisplacement = RemoteConfig.getInstance().getGpsDisplacementMeter(),
                maxGpsInterval = RemoteConfig.getInstance().getGpsIntervalMaxMinute() * 60;

        final LocationRequest request = LocationUtils.createLocationRequest(LocationRequest.PRIORITY_HIGH_ACCURACY, maxGpsInterval, minGpsInterval, gpsDisplacement);
        // MapHelper receives this service as the location listener, so later fixes arrive through
        // onLocationChanged; a null result skips posting.
        location = MapHelper.getLastLocation(this, googleApiClient, request, this);

        if (location != null) {
            final LatLng locationPost = new LatLng(location.getLatitude(), location.getLongitude());
            lastLocationEvent = new MapLocationModel("LocationUpdated", locationPost);

            showNotification();

            if (!posting)
                postLocation();
        }
    }

    @Override
	public void onConnectionFailed(ConnectionResult result) {
		// Reconnects only when the client is neither connecting nor connected, so repeated
		// failures do not stack connect calls.
		if (!googleApiClient.isConnecting() && !googleApiClient.isConnected())
			googleApiClient.connect();
	}

    @Override
    public void onDestroy() {
        // Removes the travel notification, which always uses id 1, and releases the location
        // client and its listener.
        TimelineMediaUploadService.cancelNotification(this, 1);
        LocationUtils.unregisterAndDisconnect(googleApiClient, this);
        stopped = false;
        super.stopSelf();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!hasSession()) {
            super.stopSelf();
            return;
        }

        this.location = location;

        if (this.location != null) {
            showNotification();

            lastLocationEvent = new MapLocationModel("LocationUpdated",
                    new LatLng(location.getLatitude(), location.getLongitude()));

            if (!posting)
                postLocation();
        }
    }

    private void showNotification() {
        // The ongoing notification appears only while the user is on travel; tapping it opens
        // MapActivity with its parent stack.
        if (!MapHelper.isOnTravel(this))
            return;

        final Intent intent = new Intent(this, MapActivity.class);
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(super.getApplicationContext());
        stackBuilder.addNextIntentWithParentStack(intent);
        final PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle(getString(R.string.youAreNowOnTravel))
                .setLargeIcon(App.getInstance().getDefaultIcon())
                .setSmallIcon(R.drawable.ic_launcher_gray_scale)
                .setContentText(getString(R.string.youAreNowVisibleToOtherUser))
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentIntent(resultPendingIntent);

        final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Using id 1 for every point means each update replaces the same notification, which
        // onDestroy later cancels.
        mNotificationManager.notify(1, notificationBuilder.build());
    }

    private void postLocation() {
        // Every point is published on the EventBus, even when the user is not on travel and
        // nothing is uploaded.
        org.greenrobot.eventbus.EventBus.getDefault().post(lastLocationEvent);

        if (!MapHelper.isOnTravel(this))
            return;

        posting = true;
        // Locale.US keeps the user id in ASCII digits; the path ends with
        // user_profiles/{id}/location.
        final String url = String.format(Locale.US, "%suser_profiles/%d/location", "https://api.example/api/mobile/v1/", Session.getInstance(this).getId());
        // lastLocationEvent is the request body. Both the success and the error path clear
        // posting, so the next location can be sent.
        final JsonRequest<JSONObject> request = new JsonRequest<>(this, 2, url, "postLocation", lastLocationEvent, new JsonRequest.ResponseListener() {
            @Override
            public void onSuccess(JsonRequest request, Object result) {
                onPostComplete(request, (JSONObject) result);
            }

            @Override
            public Object parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                return extractJson(request, response);
            }

            public void onPostComplete(JsonRequest<JSONObject> request,
                    JSONObject result) {
                posting = false;
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                App.logError(request.getLogTag(), error, false);
                // An error also shows a short toast with the message that App derives from the
                // Volley error.
                Toast.makeText(getContext(), App.getErrorMessage(error), Toast.LENGTH_SHORT).show();
                posting = false;
            }

            public JSONObject extractJson(JsonRequest<JSONObject> request,
                    JSONObject jsonObject) throws JSONException, VolleyError {
                return jsonObject;
            }

        });
        // The request is handed to RequestManager, and this method returns without waiting for it.
        RequestManager.add(request);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean isDestroyed() {
        return false;
    }
}
