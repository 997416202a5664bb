/*
 * Lets the user change the password: a data-bound form fills a ChangePasswordModel, and submit
 * validates the fields before posting that model while a progress dialog is shown. On success it
 * logs an analytics event, sets RESULT_OK and finishes once the user acknowledges. On failure,
 * server status 10023 shows a fixed localized message, and any other error is logged and shown
 * with the app's generic error text.
 */
package id.code.onta.android.activity.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import id.code.commons.android.activity.BindingActivity;
import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.util.DialogUtils;
import id.code.commons.android.util.FormValidator;
import id.code.commons.android.view.ValidatedField;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.binding.ChangePasswordBinding;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.ChangePasswordModel;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingChangePasswordActivity extends BindingActivity<ChangePasswordBinding> {
    private ValidatedField[] fieldsToValidate;

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        // Built in onViewReady because the binding's inputs exist only from this point; all three
        // must pass validateAll before anything is sent.
        fieldsToValidate = new ValidatedField[]{getBinding().retypeInput,
                getBinding().passwordInput,
                getBinding().hintInput};

        // The model bound to the form is the same instance that submit posts, so whatever the
        // binding writes into it is what the request carries.
        getBinding().setModel(passwordRequest = new ChangePasswordModel());

        setDisplayHomeAsUpEnabled(true);

        getBinding().setCommand(this);
    }

    /**
     * Null until onViewReady runs.
     */
    private ChangePasswordModel passwordRequest;

    @Override
    public void onCommandExecuted(View view) {
        if (view.getId() == R.id.btnSubmit) {
            if (FormValidator.validateAll(fieldsToValidate, getBinding().getRoot())) {
                // Compared only after every field passes; a mismatch also shows the
                // retype-mismatch text as a short snackbar.
                if (FormValidator.validateMatching(getBinding().passwordInput, getBinding().hintInput, R.string.retypePasswordMismatch)) {
                    submitChangePassword();
                } else {
                    Snackbar.make(getBinding().getRoot(), R.string.retypePasswordMismatch, Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void submitChangePassword() {
        // Captured by both callbacks; each one dismisses it before showing its own dialog.
        ProgressDialog progressDialog = DialogUtils.showProgressDialog(this);
        RequestManager.add(new JsonRequest<>(this, Request.Method.POST, "https://backend.example/service/api/mobile/v1/users/change_password", "changePassword", passwordRequest, new JsonRequest.ResponseListener<Object>() {
            @Override
            public void onSuccess(JsonRequest request, Object response) {
                DialogUtils.dismissDialog(progressDialog);
                App.getInstance().getAnalytics().logEvent("change_password", null);
                // Set before the alert, so the result is already in place when the OK button calls
                // finish.
                setResult(RESULT_OK);
                new AlertDialog.Builder(getContext())
                        .setCancelable(false)
                        .setTitle(R.string.changePassword)
                        .setMessage(R.string.changePasswordSuccess)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .show();
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                // Pulls the server's response out of the Volley error so its status code can be
                // tested.
                ApiResponse response = ApiResponse.fromVolleyError(error);
                DialogUtils.dismissDialog(progressDialog);
                // 10023 is the server's code for a wrong old password
                if (response.getStatusCode() == 10023) {
                    DialogUtils.showError(getContext(), getString(R.string.errorInvalidOldPassword));
                } else {
                    // Only this generic branch is logged; the wrong-old-password case shows its
                    // localized string instead.
                    App.logError(request.getLogTag(), error, false);
                    DialogUtils.showError(getContext(), App.getErrorMessage(error));
                }
            }

            @Override
            public Object parseResponse(JsonRequest request, JSONObject jsonObject) throws JSONException, VolleyError {
                // The body is returned unchanged, and onSuccess does not read it.
                return jsonObject;
            }
        }));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_change_password;
    }
}
