/*
 * Collects an email and password, asks the server whether the email is already used, and then
 * hands a new user to profile setup. A valid, matching form triggers checkEmailAndProceed, which
 * turns the response into a UserModel. An empty result (id 0 or blank email), or error status
 * 10007, opens the user type dialog with a fresh user carrying the entered credentials; an
 * existing user gets an email-taken error. Any RESULT_OK from profile setup closes this activity
 * with RESULT_OK. DialogHelper's receiver is registered only while the activity is resumed.
 */
package id.code.onta.android.activity.registration;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.android.volley.VolleyError;
import com.zalravex.onta.android.activity.NotifiableBindingActivity;
import com.zalravex.onta.android.component.utility.DialogHelper;

import id.code.commons.android.model.Model;
import id.code.commons.android.model.OnModelSelectedListener;
import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.util.DialogUtils;
import id.code.commons.android.util.FormValidator;
import id.code.commons.android.util.StringUtils;
import id.code.commons.android.view.ValidatedField;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.activity.profile.ProfileSetupActivity;
import id.code.onta.android.activity.profile.ProfileVendorSetupActivity;
import id.code.onta.android.binding.ContactFormBinding;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.user.UserAccountModel;
import id.code.onta.android.model.user.UserModel;
import id.code.onta.android.model.user.UserPrivacyModel;
import id.code.onta.android.model.user.UserProfileModel;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends NotifiableBindingActivity<ContactFormBinding> {
    private UserAccountModel userRequest;
    private ValidatedField[] fieldViews;

    @Override
    protected int getBindingLayout() {
        return R.layout.activity_registration;
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        // The fields are validated together by validateAll; the password fields are then compared
        // for a match separately.
        fieldViews = new ValidatedField[]{getBinding().emailInput, getBinding().passwordInput, getBinding().confirmPasswordInput};
        super.getBinding().setUser(userRequest = new UserAccountModel());
        super.getBinding().setCommand(this);
    }

    @Override
    public void onCommandExecuted(View view) {
        if (view.getId() == R.id.btnRegister && FormValidator.validateAll(fieldViews, getBinding().getRoot()) == true) {
            // The match check runs only after each field passes on its own. A mismatch shows the
            // snackbar and stops before any request is sent.
            if (FormValidator.validateMatching(getBinding().passwordInput, getBinding().confirmPasswordInput, R.string.retypePasswordMismatch) == false) {
                Snackbar.make(getBinding().getRoot(), R.string.retypePasswordMismatch, Snackbar.LENGTH_SHORT).show();
                return;
            }

            checkEmailAndProceed();
        }
    }

    private void checkEmailAndProceed() {
        final ProgressDialog progressDialog = DialogUtils.showProgressDialog(this);
        // userRequest is the model bound to the form in onViewReady, so the request body holds
        // whatever was typed there.
        RequestManager.add(new JsonRequest<>(this, 1, "https://app.example/app/api/mobile/v1/users/email", "checkEmail", userRequest, new JsonRequest.ResponseListener() {
            @Override
            public void onSuccess(JsonRequest request, Object response) {
                onUserChecked(request, (UserModel) response);
            }

            @Override
            public Object parseResponse(JsonRequest request, JSONObject data) throws JSONException, VolleyError {
                return parseUser(request, data);
            }

            public UserModel parseUser(JsonRequest request, JSONObject data) throws JSONException, VolleyError {
                ApiResponse response = new ApiResponse(data);
                UserModel user = new UserModel(response);
                return user;
            }

            public void onUserChecked(JsonRequest request, UserModel user) {
                DialogUtils.dismissDialog(progressDialog);
                // The email counts as free when the returned user has id 0 or a blank email. For
                // example, id 12 with a non-blank email is treated as taken and shows
                // errorEmailTaken.
                if (user.getId() == 0 || StringUtils.isBlank(user.getEmail())) {
                    // The new user gets empty profile and privacy models plus the email and
                    // password from the form, so the setup screens start from a filled account.
                    UserModel temp = new UserModel();
                    temp.setProfile(new UserProfileModel());
                    temp.setPrivacy(new UserPrivacyModel());
                    temp.setEmail(userRequest.getEmail());
                    temp.setPassword(userRequest.getPassword());
                    UserTypeDialog dialog = new UserTypeDialog(RegistrationActivity.this, temp, new OnModelSelectedListener() {
                        @Override
                        public void onModelSelected(int requestCode, Model result) {
                            openProfileSetup(requestCode, (UserModel) result);
                        }

                        public void openProfileSetup(int requestCode, UserModel user) {
                            // Member type 3 opens vendor setup and any other type opens general
                            // setup. Both use request code 0, and onActivityResult handles both
                            // the same way.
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
                } else {
                    DialogUtils.showError(getContext(), R.string.errorEmailTaken);
                }
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                ApiResponse response = ApiResponse.fromVolleyError(error);
                // Status 10007 takes the free-email path by passing an empty UserModel to
                // onUserChecked, which dismisses the progress dialog itself. That is why only the
                // other branch dismisses it here.
                if (response.getStatusCode() == 10007) {
                    onUserChecked(request, new UserModel());
                } else {
                    App.logError(request.getLogTag(), error, false);
                    DialogUtils.dismissDialog(progressDialog);
                    DialogUtils.showError(getContext(), App.getErrorMessage(error));
                }
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code with RESULT_OK is passed on. This reaches LoginFragment's request code
        // 1 branch, which clears the session and recreates.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver is only active while this
        // activity is in the foreground.
        DialogHelper.getInstance().registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DialogHelper.getInstance().unregisterReceiver(this);
    }
}
