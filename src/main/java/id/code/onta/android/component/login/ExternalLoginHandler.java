/*
 * Base for third-party sign-in handlers: a subclass collects a provider profile into a UserModel
 * and calls loginWithServer, which POSTs it to the app's API and reports the outcome to an
 * ExternalLoginListener. Each handler is bound to either a fragment or an activity, chosen by the
 * constructor, and every accessor that needs a UI owner checks the fragment first. The user passed
 * to loginWithServer is kept so that a subclass's done callback can read it through getUser. In
 * every response branch the done callback runs before the listener or the error dialog.
 */
package id.code.onta.android.component.login;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;

import id.code.commons.android.activity.BaseActivity;
import id.code.commons.android.activity.BaseFragment;
import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.util.DialogUtils;
import id.code.onta.android.App;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.user.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ExternalLoginHandler {
    private final BaseFragment host;

    private final BaseActivity activity;

    private final ExternalLoginListener listener;

    /**
     * Set by loginWithServer before the request is queued; null until the first login attempt.
     */
    private UserModel user;

    ExternalLoginHandler(BaseFragment host, ExternalLoginListener listener) {
        this.activity = null;
        this.host = host;
        this.listener = listener;
    }

    ExternalLoginHandler(BaseActivity activity, ExternalLoginListener listener) {
        this.activity = activity;
        this.host = null;
        this.listener = listener;
    }

    /**
     * Exactly one of host and activity is non-null after construction, so only one of them is
     * dereferenced; the fragment wins when it is set.
     */
    final boolean isActivityDestroyed() {
        if (host != null) {
            return host.isDestroyed();
        }
        return activity.isDestroyed();
    }

    final Context getContext() {
        if (host != null) {
            return host.getContext();
        }
        return activity.getContext();
    }

    final BaseFragment getSupportHost() {
        return host;
    }

    final BaseActivity getBaseActivity() {
        return activity;
    }

    protected final ExternalLoginListener getListener() {
        return listener;
    }

    protected UserModel getUser() {
        return user;
    }

    /**
     * Stamps the device's FCM token onto the user, then queues a POST to the API base with path
     * appended, e.g. "users/google"; the same user object is filled from the reply and handed to
     * the listener.
     */
    final void loginWithServer(final UserModel user, String path, final Runnable doneCallback) {
        user.setFcmToken(FirebaseInstanceId.getInstance().getToken());

        this.user = user;

        // The request host is taken from the fragment if present, otherwise from the activity; if
        // neither is set no request is sent and doneCallback never runs.
        JsonRequest.RequestHost requestHost = null;

        if (getSupportHost() != null) {
            requestHost = getSupportHost();
        }
        else if (getBaseActivity() != null) {
            requestHost = getBaseActivity();
        }

        if (requestHost != null) {
            RequestManager.add(new JsonRequest<UserModel>(requestHost, Request.Method.POST,
                    "https://service.example/app/api/mobile/v1/" + path,
                    "loginExternal", user, new JsonRequest.ResponseListener<UserModel>() {
                @Override
                public UserModel parseResponse(JsonRequest<UserModel> request, JSONObject response) throws JSONException, VolleyError {
                    ApiResponse apiResponse = new ApiResponse(response);

                    // The bearer token (stored as contact info) and the server id are copied onto
                    // the submitted user only when the response carries a token; that same object
                    // is returned as the parsed result.
                    if (apiResponse.hasToken()) {
                        user.setContactInfo(apiResponse.getBearerToken());
                        user.setId(apiResponse.getId());
                    }

                    return user;
                }

                @Override
                public void onSuccess(JsonRequest<UserModel> request, UserModel response) {
                    doneCallback.run();

                    getListener().onExternalLoginExist(response, getProviderName());
                }

                @Override
                public void onError(JsonRequest request, VolleyError error) {
                    // A 422 whose body parses to status code 10007 is not shown as an error but
                    // routed to onExternalLoginCreated with the submitted user; any other failure
                    // is logged and shown in a dialog.
                    if (error.networkResponse != null && error.networkResponse.statusCode == 422
                            && ApiResponse.fromString(new String(error.networkResponse.data)).getStatusCode() == 10007) {
                        doneCallback.run();

                        getListener().onExternalLoginCreated(user, getProviderName());
                        return;
                    }

                    App.logError(request.getLogTag(), error, false);

                    doneCallback.run();

                    DialogUtils.showError(getContext(), App.getErrorMessage(error));
                }
            }));
        }
    }

    /**
     * Consumes no activity results by default; subclasses return true when the request is theirs
     * so the caller can stop dispatching it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    protected abstract String getProviderName();

    public interface ExternalLoginListener {
        void onExternalLoginCreated(UserModel user, String providerName);

        void onExternalLoginExist(UserModel user, String providerName);
    }
}
