/*
 * Signs in with a Google account through a GoogleApiClient and submits the account's id, email,
 * name and photo to loginWithServer under "users/google". The caller picks requestCode. login
 * starts the sign-in activity from the fragment with that code, and the host must pass results to
 * onActivityResult, which matches it. On success the server exchange ends in profileReadyRunnable,
 * which dismisses the dialog and starts PhotoRegistrationExternalService with the user. On failure
 * the dialog is closed and an error is shown.
 */
package id.code.onta.android.component.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import id.code.commons.android.activity.BaseFragment;
import id.code.commons.android.util.DialogUtils;
import id.code.onta.android.R;
import id.code.onta.android.component.service.PhotoRegistrationExternalService;
import id.code.onta.android.model.user.UserModel;

public class GoogleLoginHandler extends ExternalLoginHandler implements GoogleApiClient.OnConnectionFailedListener {
    private ProgressDialog progressDialog;

    /**
     * Identifies this handler's sign-in result in onActivityResult, so it must differ from any
     * other request code the host dispatches.
     */
    private final int requestCode;

    private final GoogleApiClient googleApiClient;

    private Runnable profileReadyRunnable = new Runnable() {
        @Override
        public void run() {
            DialogUtils.dismissDialog(progressDialog);

            getContext().startService(new Intent(getContext(), PhotoRegistrationExternalService.class)
                    .putExtra(UserModel.class.getSimpleName(), getUser()));
        }
    };

    /**
     * Uses the fragment's hosting activity for enableAutoManage, so the client connects and
     * disconnects with that activity's lifecycle and connection failures reach onConnectionFailed.
     */
    public GoogleLoginHandler(BaseFragment host, ExternalLoginListener listener, int requestCode) {
        super(host, listener);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestEmail()
                .requestProfile()
                .build();

        this.requestCode = requestCode;

        this.googleApiClient = new GoogleApiClient.Builder(super.getContext())
                .enableAutoManage(super.getSupportHost().getActivity(), this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    public GoogleLoginHandler login() {
        progressDialog = DialogUtils.showProgressDialog(super.getContext());

        super.getSupportHost().startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient),
                requestCode);

        return this;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        DialogUtils.showError(getContext(), R.string.errorFailedGoogleConnect);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true for a matching code whether or not sign-in succeeded, so the caller stops
        // dispatching this result.
        if (requestCode == this.requestCode) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess() && result.getSignInAccount() != null) {
                GoogleSignInAccount acct = result.getSignInAccount();

                String displayName = acct.getDisplayName();

                UserModel user = new UserModel();

                user.setEmail(acct.getEmail());
                user.setGoogleId(acct.getId());
                user.setFullName(displayName);
                // The photo URL is optional; a null Uri leaves the profile photo null.
                user.setProfilePhoto(acct.getPhotoUrl() != null ? acct.getPhotoUrl().toString() : null);
                // The display name serves as both the full name and the nickname.
                user.setNickName(displayName);

                loginWithServer(user, "users/google", profileReadyRunnable);
            } else {
                DialogUtils.dismissDialog(progressDialog);

                DialogUtils.showError(super.getContext(), R.string.errorFailedGoogleLogin);
            }

            return true;
        }

        return false;
    }

    /**
     * Stops auto-management only when the context is a FragmentActivity, then disconnects the
     * client.
     */
    public void signOut() {
        if (googleApiClient != null) {
            if (super.getContext() instanceof FragmentActivity) {
                googleApiClient.stopAutoManage((FragmentActivity) super.getContext());
            }

            googleApiClient.disconnect();
        }
    }

    @Override
    protected String getProviderName() {
        return "google";
    }
}
