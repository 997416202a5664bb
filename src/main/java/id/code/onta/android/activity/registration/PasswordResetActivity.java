/*
 * Sends a forgot-password request for the entered email and shows the outcome on the same screen.
 * The command validates the single input and posts it as an account model. On success it replaces
 * the form with a completion message and sets RESULT_OK. Error status 10007 gets its own message,
 * and other errors are logged and shown with a generic message.
 */
package id.code.onta.android.activity.registration;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.android.volley.VolleyError;
import com.zalravex.onta.android.activity.NotifiableBindingActivity;

import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.util.DialogUtils;
import id.code.commons.android.util.FormValidator;
import id.code.commons.android.view.ValidatedField;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.binding.ProfileEditBinding;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.user.UserAccountModel;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordResetActivity extends NotifiableBindingActivity<ProfileEditBinding> {
    @Override
    public void onViewReady(Bundle savedInstanceState) {
        super.setDisplayHomeAsUpEnabled(true);
        super.getBinding().setCommandHandler(this);
    }

    @Override
    public void onCommandExecuted(View view) {
        if (view.getId() == R.id.btnReset) {
            // Only nameInput is validated, and its text is used as the email of the request.
            if (FormValidator.validateAll(new ValidatedField[]{getBinding().nameInput}, getBinding().getRoot()) == true) {
                ProgressDialog progressDialog = DialogUtils.showProgressDialog(this);
                UserAccountModel userRequest = new UserAccountModel();
                userRequest.setEmail(getBinding().nameInput.getText());

                // parseResponse hands back the raw JSON unchanged, so onSuccess receives the
                // response body as a JSONObject.
                RequestManager.add(new JsonRequest<>(this, 1, "https://app.example/app/api/mobile/v1/users/forgot_password", "resetPassword", userRequest, new JsonRequest.ResponseListener() {
                    @Override
                    public void onSuccess(JsonRequest request, Object response) {
                        handleResetSuccess(request, (JSONObject) response);
                    }

                    @Override
                    public Object parseResponse(JsonRequest request, JSONObject data) throws JSONException, VolleyError {
                        return unwrapResponse(request, data);
                    }

                    public JSONObject unwrapResponse(JsonRequest request, JSONObject data) throws JSONException, VolleyError {
                        return data;
                    }

                    public void handleResetSuccess(JsonRequest request, JSONObject data) {
                        // The title is formatted with the entered email and then coloured. The
                        // input and button are hidden, so no second request can be sent from this
                        // screen, which stays open with RESULT_OK set for its caller.
                        getBinding().titleText.setText(getString(R.string.resetPasswordCompleted, getBinding().nameInput.getText()));
                        getBinding().titleText.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                        getBinding().nameInput.setVisibility(View.GONE);
                        getBinding().saveButton.setVisibility(View.GONE);
                        DialogUtils.dismissDialog(progressDialog);
                        setResult(RESULT_OK);
                    }

                    @Override
                    public void onError(JsonRequest request, VolleyError error) {
                        ApiResponse response = ApiResponse.fromVolleyError(error);
                        DialogUtils.dismissDialog(progressDialog);
                        // The status code comes from the body decoded from the Volley error. Code
                        // 10007 shows the not-registered message and is not logged; any other code
                        // is logged with the flag set to false and shown with a generic message.
                        if (response.getStatusCode() == 10007) {
                            DialogUtils.showError(getContext(), R.string.errorEmailNotRegistered);
                        } else {
                            App.logError(request.getLogTag(), error, false);
                            DialogUtils.showError(getContext(), App.getErrorMessage(error));
                        }
                    }
                }));
            }
        }
    }

    @Override
    protected int getBindingLayout() {
        return R.layout.activity_password_reset;
    }
}
