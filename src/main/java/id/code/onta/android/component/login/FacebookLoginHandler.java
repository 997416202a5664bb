/*
 * Runs a Facebook sign-in, reads the user's profile from the Graph API and hands it to
 * loginWithServer. login shows a progress dialog and opens the Facebook login screen; the host
 * must forward the result through onActivityResult to the CallbackManager, which calls
 * facebookCallback. On success a Graph "me" request is answered by profileRequestCallback, which
 * maps the JSON into a UserModel and submits it under "users/facebook". profileReadyRunnable, run
 * once the server replies, dismisses the dialog and starts PhotoRegistrationExternalService with
 * the user. Each callback first checks isActivityDestroyed and skips UI work once the owner is
 * gone.
 */
package id.code.onta.android.component.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import id.code.commons.android.activity.BaseActivity;
import id.code.commons.android.activity.BaseFragment;
import id.code.commons.android.util.DialogUtils;
import id.code.commons.android.util.StringUtils;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.component.notification.DateFormatHelper;
import id.code.onta.android.component.service.PhotoRegistrationExternalService;
import id.code.onta.android.model.user.UserModel;
import id.code.onta.android.model.user.UserProfileModel;

import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;

public class FacebookLoginHandler extends ExternalLoginHandler {
    private static final String[] READ_PERMISSIONS = new String[]{"public_profile", "email", "user_about_me", "user_birthday"};

    private static final String[] PUBLISH_PERMISSIONS = new String[]{"publish_actions"};

    /**
     * Shared by all callbacks below; created on each login call and dismissed on cancel, on error,
     * or when the server exchange finishes.
     */
    private ProgressDialog progressDialog;

    /**
     * Created on the first login so that the callback is registered with LoginManager only once;
     * until then it is null, which makes onActivityResult a no-op.
     */
    private CallbackManager callbackManager;

    private final FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // A successful login only yields an access token; the profile fields come from a
            // separate asynchronous Graph "me" request answered by profileRequestCallback, and the
            // progress dialog stays up meanwhile.
            if (!isActivityDestroyed()) {
                Bundle parameters = new Bundle();
                GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), profileRequestCallback);
                parameters.putString("fields", "id, email, gender, birthday, about, first_name, last_name");
                request.setParameters(parameters);
                request.executeAsync();
            }
        }

        @Override
        public void onCancel() {
            if (!isActivityDestroyed()) {
                DialogUtils.dismissDialog(progressDialog);
            }
        }

        @Override
        public void onError(FacebookException error) {
            if (!isActivityDestroyed()) {
                DialogUtils.dismissDialog(progressDialog);

                DialogUtils.showError(getContext(), App.getErrorMessage(error));
            }
        }
    };

    private GraphRequest.GraphJSONObjectCallback profileRequestCallback = new GraphRequest.GraphJSONObjectCallback() {
        @Override
        public void onCompleted(JSONObject object, GraphResponse response) {
            if (isActivityDestroyed()) {
                return;
            }

            // Three outcomes: an error with an exception is logged and shown from that exception;
            // an error without one shows Facebook's user-facing message and logs its codes to
            // Crashlytics; otherwise the profile is mapped.
            if (response.getError() != null && response.getError().getException() != null) {
                DialogUtils.dismissDialog(progressDialog);

                App.logError("facebookProfile", response.getError().getException(), true);

                DialogUtils.showError(getContext(), App.getErrorMessage(response.getError().getException()));
            }
            else if (response.getError() != null) {
                DialogUtils.dismissDialog(progressDialog);

                String errorMessage = "errorCode:" + response.getError().getErrorCode() + ", subErrorCode:" + response.getError().getSubErrorCode() +
                        ", message: " + response.getError().getErrorMessage();

                DialogUtils.showError(getContext(), response.getError().getErrorUserMessage());

                Crashlytics.log(Log.ERROR, "facebookProfile", errorMessage);
            }
            else {
                UserModel user = new UserModel();

                String lastName = object.optString("last_name");
                String firstName = object.optString("first_name");

                user.setProfile(new UserProfileModel());

                user.setEmail(object.optString("email"));
                user.setFacebookId(object.optString("id"));
                user.setNickName(object.optString("first_name"));
                // First and last names are joined with a space when the last name isn't blank,
                // e.g. "Ann" and "Lee" give "Ann Lee"; otherwise the first name stands alone.
                user.setFullName(!StringUtils.isBlank(lastName) ? firstName + " " + lastName : firstName);

                user.getProfile().setAbout(object.optString("about"));
                // Stored as true for any gender other than "female" (case ignored), including a
                // missing gender.
                user.getProfile().setSex(!"female".equalsIgnoreCase(object.optString("gender")));
                // The birthday is parsed as MM/dd/yyyy into epoch milliseconds; a missing or
                // unparseable value leaves it null.
                user.getProfile().setBirthDate(DateFormatHelper.parseDateOrDefault(object.optString("birthday"), DateFormatHelper.usDateFormat, null));
                user.getProfile().setName(user.getProfile().getBirthDate() != null ? DateFormatHelper.isoDateFormat.format(new Date(user.getProfile().getBirthDate())) : null);

                loginWithServer(user, "users/facebook", profileReadyRunnable);
            }
        }
    };

    private Runnable profileReadyRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs before the listener learns the result; getUser returns the user submitted in
            // loginWithServer, now carrying any token and id from the reply.
            DialogUtils.dismissDialog(progressDialog);

            getContext().startService(new Intent(getContext(), PhotoRegistrationExternalService.class)
                    .putExtra(UserModel.class.getSimpleName(), getUser()));
        }
    };

    public FacebookLoginHandler(BaseFragment host, ExternalLoginListener listener) {
        super(host, listener);
    }

    public FacebookLoginHandler(BaseActivity activity, ExternalLoginListener listener) {
        super(activity, listener);
    }

    /**
     * Can be called again: later calls reuse the existing CallbackManager and replace
     * progressDialog with a new dialog.
     */
    public FacebookLoginHandler login() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();

            LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
        }

        progressDialog = DialogUtils.showProgressDialog(super.getContext(), R.string.loading);

        if (super.getSupportHost() != null) {
            LoginManager.getInstance().logInWithReadPermissions(super.getSupportHost(), Arrays.asList(READ_PERMISSIONS));
        }
        else if (super.getBaseActivity() != null) {
            LoginManager.getInstance().logInWithReadPermissions(super.getBaseActivity(), Arrays.asList(READ_PERMISSIONS));
        }

        return this;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false before the first login, since no CallbackManager exists yet.
        if (callbackManager != null) {
            return callbackManager.onActivityResult(requestCode, resultCode, data);
        }

        return false;
    }

    @Override
    protected String getProviderName() {
        return "facebook";
    }
}
