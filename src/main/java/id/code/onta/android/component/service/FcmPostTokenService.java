/*
 * Runs as a started service that sends the device's FCM token to the user's firebase endpoint by
 * PUT and stops itself once there is nothing left to do. onStartCommand posts only when an auth
 * token is stored, and postToken skips the request when the current token is null or equals the
 * one saved in SharedPreferences. A success that returns a non-blank bearer token saves it as the
 * session's new auth token and records the FCM token as stored. A failed request is retried after
 * five seconds through the Handler, which calls run and so postToken again; onDestroy removes any
 * pending retry.
 */
package id.code.onta.android.component.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;

import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.model.Session;
import id.code.commons.android.util.StringUtils;
import id.code.onta.android.App;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.FcmTokenModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the Firebase Cloud Messaging token to server.
 */
public class FcmPostTokenService extends Service implements JsonRequest.RequestHost, Runnable
{
    /**
     * Created when the service is constructed, so retries are posted to the thread that built it,
     * the main thread for services.
     */
    private Handler handler = new Handler();

    @Override public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (hasAuthToken())
            postToken();
        else
            stopSelf();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Posts the current FCM device token to the server when it differs from the stored one.
     */
    private void postToken()
    {
        final String storedToken = getStoredToken();
        final String currentToken = FirebaseInstanceId.getInstance().getToken();

        // A null token means Firebase has none yet and an equal token was already posted; both
        // cases stop the service.
        if (currentToken == null || currentToken.equals(storedToken))
        {
            stopSelf();
            return;
        }

        final String url = "https://backend.example/api/mobile/v1/users/" + Session.getInstance(this).getId() + "/firebase";
        final FcmTokenModel tokenModel = new FcmTokenModel(currentToken);

        RequestManager.add(new JsonRequest<>(this, Request.Method.PUT, url, "postTokenFCM", tokenModel, new JsonRequest.ResponseListener<String>()
        {
            @Override public String parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError
            {
                // The value read from the response is a bearer token for the session, not an echo
                // of the FCM token.
                return new ApiResponse(response).getBearerToken();
            }

            @Override public void onSuccess(JsonRequest request, String token)
            {
                // A blank bearer token leaves both the session and the stored FCM token unchanged,
                // so the next start posts the same token again.
                if (!StringUtils.isBlank(token))
                {
                    Session.getInstance(getContext())
                            .withAuthToken(token)
                            .save(getContext());

                    storeToken(getContext(), currentToken);
                }

                // Stops the service after any success, whether or not a token was saved.
                stopSelf();
            }

            @Override public void onError(JsonRequest request, VolleyError error)
            {
                // Schedules run after 5000 ms; each further failure schedules another attempt
                // until onDestroy removes them.
                handler.postDelayed(FcmPostTokenService.this, 5000);

                App.logError(request.getLogTag(), error, false);
            }
        }));
    }

    @Override public void onDestroy()
    {
        handler.removeCallbacks(this);
        super.onDestroy();
    }

    /**
     * getContext returns this, so this always reports false.
     */
    @Override public boolean isDestroyed()
    {
        return getContext() == null;
    }

    @Override public Context getContext()
    {
        return this;
    }

    @Override public void run()
    {
        postToken();
    }

    private boolean hasAuthToken()
    {
        return !TextUtils.isEmpty(Session.getInstance(this).getAuthToken());
    }

    private String getStoredToken()
    {
        final SharedPreferences prefs = super.getSharedPreferences(FcmPostTokenService.class.getSimpleName(), MODE_PRIVATE);

        return prefs.getString("fcmToken", null);
    }

    /**
     * Starts the service, which posts the device's current token (the one given) unless it equals
     * the stored one.
     */
    public static void start(Context context, String token)
    {
        context.startService(new Intent(context, FcmPostTokenService.class));
    }

    /**
     * Writes to the same preferences file and fcmToken key that getStoredToken reads.
     */
    public static void storeToken(Context context, String token)
    {
        final SharedPreferences.Editor prefs = context.getSharedPreferences(FcmPostTokenService.class.getSimpleName(), MODE_PRIVATE).edit();

        prefs.putString("fcmToken", token).apply();
    }
}
