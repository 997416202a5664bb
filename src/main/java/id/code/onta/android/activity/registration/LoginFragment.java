/*
 * Drives sign-in by form, Facebook or Google, and sends new or incomplete accounts to profile
 * setup. Form login posts the account model, parses a UserSession, and then either starts vendor
 * profile completion under request code 3 or stores tokens, preferences and session and recreates
 * the activity. When the host intent has the marketplace flag, it fetches the profile and finishes
 * with RESULT_OK instead. External logins report back through onExternalLoginCreated for new
 * users, who pick a user type, or onExternalLoginExist for known ones. The user field is shared by
 * these callbacks, the photo receiver and onActivityResult, which dispatches by request code.
 */
package id.code.onta.android.activity.registration;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zalravex.onta.android.manager.AppPreferences;
import com.zalravex.onta.android.manager.NetworkHolder;
import com.zalravex.onta.android.network.VolleyManager;
import com.zalravex.onta.android.network.responses.responseModels.UserResponseModelImpl;
import com.zalravex.onta.common.networks.api.ApiEndpoints;
import com.zalravex.onta.common.networks.api.ApiFactory;

import id.code.commons.android.activity.BindingFragment;
import id.code.commons.android.model.Model;
import id.code.commons.android.model.OnModelSelectedListener;
import id.code.commons.android.model.Session;
import id.code.commons.android.session.UserSession;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.util.DialogUtils;
import id.code.commons.android.util.FormValidator;
import id.code.commons.android.view.ValidatedField;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.activity.profile.ProfileSetupActivity;
import id.code.onta.android.activity.profile.ProfileVendorSetupActivity;
import id.code.onta.android.binding.ProfileBinding;
import id.code.onta.android.component.login.ExternalLoginHandler;
import id.code.onta.android.component.login.FacebookLoginHandler;
import id.code.onta.android.component.login.GoogleLoginHandler;
import id.code.onta.android.component.service.FcmPostTokenService;
import id.code.onta.android.component.service.PhotoRegistrationExternalService;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.user.UserAccountModel;
import id.code.onta.android.model.user.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing ExternalLoginListener lets both login handlers deliver their outcome to the
 * onExternalLogin callbacks below.
 */
public class LoginFragment extends BindingFragment<ProfileBinding> implements ExternalLoginHandler.ExternalLoginListener {
    /**
     * The model bound to the form in onViewReady and sent as the login body; login() also puts the
     * FCM token on it, and that token is stored after a successful login.
     */
    private UserAccountModel loginRequest;
    /**
     * Email and phone inputs; btnLogin only reaches login() when every one of them passes
     * validation.
     */
    private ValidatedField[] fieldsToValidate;
    private FacebookLoginHandler facebookHelper;
    private GoogleLoginHandler googleHelper;
    /**
     * The user from the latest external login, type dialog choice or vendor check;
     * onActivityResult reads it for request code 3, so it is assigned before that screen starts.
     */
    private UserModel user;

    /**
     * Listens on the filter from PhotoRegistrationExternalService; when an intent carries a data
     * URI and a user is held, the URI path becomes that user's profile photo.
     */
    private BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getData() != null && user != null) {
                user.setProfilePhoto(intent.getData().getPath());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The handlers are built before the view so they exist by the time onActivityResult or
        // onDestroy reaches them; both report to this fragment.
        facebookHelper = new FacebookLoginHandler(this, this);
        googleHelper = new GoogleLoginHandler(this, this, 2);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_login;
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        super.getBinding().setCommand(this);
        super.getBinding().setUser(loginRequest = new UserAccountModel());
        fieldsToValidate = new ValidatedField[]{getBinding().emailInput, getBinding().phoneInput};
        // Registered here and unregistered in onDestroy, so photo broadcasts are only received
        // while this fragment exists.
        LocalBroadcastManager.getInstance(super.getContext()).registerReceiver(tokenReceiver, PhotoRegistrationExternalService.createDownloadFilter());
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onCommandExecuted(View view) {
        if (view.getId() == R.id.btnRegister) {
            // Request code 1 is matched in onActivityResult: a successful registration clears the
            // session and recreates the activity.
            startActivityForResult(new Intent(super.getContext(), RegistrationActivity.class), 1);
        } else if (view.getId() == R.id.btnLogin && FormValidator.validateAll(fieldsToValidate, super.getBinding().getRoot()) == true) {
            login();
        } else if (view.getId() == R.id.btnFacebook) {
            facebookHelper.login();
        } else if (view.getId() == R.id.btnGoogle) {
            googleHelper.login();
        } else if (view.getId() == R.id.btnForgotPassword) {
            startActivity(new Intent(super.getContext(), PasswordResetActivity.class));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from registration and 3 from vendor completion. Every other code,
        // including 0 from profile setup, is handed to both external handlers.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Session.getInstance(getContext()).clear(getContext());
            super.getActivity().recreate();
        } else if (requestCode == 3) {
            // Result of the vendor profile completion started after login
            if (resultCode == Activity.RESULT_OK) {
                // Mirrors the non-vendor branch of onLoginSuccess: it stores the FCM token, writes
                // an id-only UserModel, logs analytics, saves the full user, then saves the
                // session id and recreates.
                FcmPostTokenService.storeToken(getContext(), loginRequest.getFcmToken());

                new UserModel(user.getId()).saveToPreferences(getContext());

                trackLoginEvent(user.getId(), "login_email");
                user.saveToPreferences(getContext());
                Session.getInstance(getContext())
                        .withId(user.getId())
                        .save(getContext());
                getActivity().recreate();
            } else {
                // A cancelled completion clears the session set up by the login, so the user is
                // left logged out.
                Session.getInstance(getContext()).clear(getContext());
            }
        } else {
            facebookHelper.onActivityResult(requestCode, resultCode, data);
            googleHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onExternalLoginCreated(UserModel user, String type) {
        this.user = user;
        // The dialog returns the user with a chosen member type. Type 3 opens vendor setup and any
        // other type opens general setup, both under request code 0 with extra_type
        // register_email.
        UserTypeDialog dialog = new UserTypeDialog(this, user, new OnModelSelectedListener() {
            @Override
            public void onModelSelected(int requestCode, Model result) {
                openProfileSetup(requestCode, (UserModel) result);
            }

            public void openProfileSetup(int requestCode, UserModel user) {
                LoginFragment.this.user = user;
                // Boolean.valueOf only boxes the comparison, so the branch is the same as testing
                // for 3 directly.
                if (Boolean.valueOf(user.getMemberType() == 3)) {
                    Intent intent = new Intent(getContext(), ProfileVendorSetupActivity.class)
                            .putExtra(UserModel.class.getSimpleName(), user)
                            .putExtra("extra_type", "register_email");
                    startActivityForResult(intent, 0);
                } else {
                    Intent intent = new Intent(getContext(), ProfileSetupActivity.class)
                            .putExtra(UserModel.class.getSimpleName(), user)
                            .putExtra("extra_type", "register_email");
                    startActivityForResult(intent, 0);
                }
            }
        });
        dialog.showDialog();
    }

    @Override
    public void onExternalLoginExist(UserModel user, String type) {
        this.user = user;
        // The user's contact info is saved as the auth token both in Session and in
        // AppPreferences, together with the user id.
        this.user.saveToPreferences(super.getContext());
        Session.getInstance(super.getContext())
                .withAuthToken(user.getContactInfo())
                .withId(user.getId())
                .save(super.getContext());

        AppPreferences.Companion.getInstance().setAuthToken(user.getContactInfo());
        Log.d("externalLoginToken", "Access token received");
        FcmPostTokenService.storeToken(super.getContext(), user.getFcmToken());

        // The event extra is "login_" followed by the type the handler passed; a type X gives
        // "login_X".
        trackLoginEvent(user.getId(), "login_" + type);

        // With the marketplace flag set, the profile is fetched and responseListener finishes the
        // activity. Without the flag, or without an intent, the activity is recreated so it
        // rebuilds with the new session.
        if (getActivity().getIntent() != null) {
            if (getActivity().getIntent().getBooleanExtra("marketplace", false)) {
                Long userId = Session.getInstance(getContext()).getId();
                NetworkHolder.Companion.getInstance().getNetworkClient().fetchUserProfile(userId, responseListener(), errorListener());
            } else {

                getActivity().recreate();
            }


        } else {
            getActivity().recreate();
        }
    }

    private void login() {
        // FirebaseInstanceId.getToken returns null until a token has been generated, so the
        // request may carry no token.
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        loginRequest.setFcmToken(fcmToken);
        final ProgressDialog progressDialog = DialogUtils.showProgressDialog(super.getContext());
        ApiEndpoints endpoints = ApiFactory.Companion.getInstance()
                .createEndpoints("https://app.example/app/");

        // No request is sent when the factory returns no endpoints.
        if (endpoints == null) return;
        String path=endpoints.getLoginUrl();

        // onSuccess casts the object it receives to UserSession, which matches what parseLogin
        // returns from parseResponse.
        VolleyManager.addToQueue(new JsonRequest(this, 1, path, "login", loginRequest, new JsonRequest.ResponseListener() {
            @Override
            public void onSuccess(JsonRequest request, Object response) {
                onLoginSuccess(request, (UserSession) response);
            }

            @Override
            public Object parseResponse(JsonRequest request, JSONObject data) throws JSONException, VolleyError {
                return parseLogin(request, data);
            }

            public UserSession parseLogin(JsonRequest request, JSONObject data) throws JSONException, VolleyError {
                ApiResponse response = new ApiResponse(data);
                // getJSONObject throws JSONException when there is no "data" object. The user
                // stays null when "data" has no "user" key.
                JSONObject temp = data.getJSONObject("data");
                UserModel user = temp.has("user") ? new UserModel(temp.optJSONObject("user")) : null;

                // The bearer token goes into AppPreferences while the response is being parsed,
                // before onSuccess runs.
                String token = response.getBearerToken();
                AppPreferences.Companion.getInstance().setAuthToken(token);

                UserSession session = UserSession.getSession(getContext())
                        .setAuthToken(response.getBearerToken())
                        .setUserId(response.getId())
                        .setUser(user);

                return session;
            }

            public void onLoginSuccess(JsonRequest request, UserSession response) {
                DialogUtils.dismissDialog(progressDialog);
                UserModel user = response.getUser();
                UserSession.copyToSession(getContext());
                // A member type 3 user whose vendor profile has no business type is sent to the
                // vendor setup in edit mode under request code 3. Nothing is persisted here; that
                // happens in onActivityResult.
                if (user != null && user.getMemberType() == 3 && user.getVendorProfile().getBusinessType() == null) {
                    // Vendors without a business type complete their profile first
                    LoginFragment.this.user = user;
                    startActivityForResult(new Intent(getActivity(), ProfileVendorSetupActivity.class).putExtra("extra.mode.edit", true).putExtra(UserModel.class.getSimpleName(), user), 3);
                } else {


                    FcmPostTokenService.storeToken(getContext(), loginRequest.getFcmToken());

                    // Only the id is written here; the full user model goes to AppPreferences just
                    // below when one was parsed.
                    new UserModel(response.getId()).saveToPreferences(getContext());
                    trackLoginEvent(response.getId(), "login_email");

                    if (user != null) {
                        AppPreferences.Companion.getInstance().setUserModel(user);
                    }

                    response.save(getContext());
                    Session.getInstance(getContext())
                            .withId(response.getId());


                    if (getActivity().getIntent() != null) {
                        if (getActivity().getIntent().getBooleanExtra("marketplace", false)) {
                            Long userId = response.getId();
                            NetworkHolder.Companion.getInstance().getNetworkClient().fetchUserProfile(userId, responseListener(), errorListener());
                        } else {

                            getActivity().recreate();
                        }


                    } else {
                        getActivity().recreate();
                    }

                }
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                // The error is logged with the flag set to true, and the message from
                // App.getErrorMessage is shown after the progress dialog closes.
                App.logError(request.getLogTag(), error, true);
                DialogUtils.dismissDialog(progressDialog);
                DialogUtils.showError(getContext(), App.getErrorMessage(error));
            }
        }));

    }

    /**
     * Shows errors of the profile fetch to the user.
     */
    private Response.ErrorListener errorListener() {
        // Only a message is shown; the activity is neither finished nor given a result.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtils.showError(getContext(), App.getErrorMessage(error));



            }
        };
    }

    /**
     * Stores the fetched profile and closes the login screen with a success result.
     */
    private Response.Listener<JSONObject> responseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The parsed profile is written both to AppPreferences and to preferences.
                // RESULT_OK is then set so the activity that started this screen receives success.
                UserModel userModel = new UserResponseModelImpl(response).getUserModel();
                AppPreferences.Companion.getInstance().setUserModel(userModel);
                userModel.saveToPreferences(getActivity());
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();

            }
        };
    }


    @Override
    public void onDestroy() {
        // Matches the registration in onViewReady. The null check covers a destroy that happens
        // before onCreateView created the Google handler.
        LocalBroadcastManager.getInstance(super.getContext()).unregisterReceiver(tokenReceiver);
        if (googleHelper != null) {
            googleHelper.signOut();
        }
        super.onDestroy();
    }

    /**
     * Sets the analytics user id to the decimal id and logs a "login" event with the id and
     * extra_type. For example, id 42 with "login_email" sets the user id "42".
     */
    private void trackLoginEvent(long userId, String extra) {
        Bundle bundle = new Bundle();
        bundle.putLong("id", userId);
        bundle.putString("extra_type", extra);
        App.getInstance().getAnalytics().setUserId(String.valueOf(userId));
        App.getInstance().getAnalytics().logEvent("login", bundle);
    }
}
