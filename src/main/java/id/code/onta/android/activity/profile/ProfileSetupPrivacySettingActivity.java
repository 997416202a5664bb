/*
 * Shows and saves the current user's privacy settings, using the location-visibility spinner and
 * the bound privacy model. With the "extra.edit" flag set, the screen loads the existing settings
 * for the session user before it enables Save. Otherwise it starts from a new UserPrivacyModel.
 * The privacy model on user stays null in edit mode until that load succeeds, and onItemSelected
 * and the options menu both check this. Saving sends a PUT with the privacy model as the body,
 * shows a dialog asking the user to verify their email, and finishes with RESULT_OK once the
 * dialog is confirmed.
 */
package id.code.onta.android.activity.profile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import id.code.commons.android.activity.BindingActivity;
import id.code.commons.android.model.Session;
import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.util.DialogUtils;
import id.code.commons.android.view.FrameErrorView;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.component.notification.WidgetUtils;
import id.code.onta.android.binding.PrivacySettingsBinding;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.user.UserModel;
import id.code.onta.android.model.user.UserPrivacyModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSetupPrivacySettingActivity extends BindingActivity<PrivacySettingsBinding>
        implements AdapterView.OnItemSelectedListener, FrameErrorView.RetryListener {

    /**
     * True when the intent has "extra.edit", meaning existing settings must be fetched before
     * anything can be saved.
     */
    private boolean editMode;
    /**
     * Never null after onCreate, because a blank UserModel replaces a missing extra.
     */
    private UserModel user;

    @Override
    public void onErrorRetry() {
        loadPrivacySettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setDisplayHomeAsUpEnabled(true);
        this.editMode = super.getIntent().getBooleanExtra("extra.edit", false);
        // The extra key is the simple class name, "UserModel".
        this.user = super.getIntent().getParcelableExtra(UserModel.class.getSimpleName());
        this.user = this.user != null ? this.user : new UserModel();
        // In edit mode any privacy model passed in is dropped, so privacy stays null until the
        // server copy arrives.
        this.user.setPrivacy(this.editMode ? null : new UserPrivacyModel());
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        getBinding().spinnerLocation.setAdapter(
                WidgetUtils.createStringAdapter(this, R.array.privacySettingLocation));
        getBinding().spinnerLocation.setOnItemSelectedListener(this);
        getBinding().frameError.setOnErrorRetryListener(this);
        getBinding().frameError.hideAll();
        // Outside edit mode, this default makes onItemSelected set visibility type 1 on the new
        // privacy model. In edit mode it is ignored, because privacy is still null.
        getBinding().spinnerLocation.setSelection(1); // Default
        super.getBinding().setPrivacy(this.user.getPrivacy());
        super.getBinding().setHandler(this);

        if (this.editMode) {
            // Save stays disabled until onPrivacyLoaded turns it on, so a save cannot send a null
            // privacy model.
            super.getBinding().btnSave.setEnabled(false);
            loadPrivacySettings();
        }
    }

    private void loadPrivacySettings() {
        // The retry button on the error frame comes back here through onErrorRetry.
        getBinding().frameError.setLoading(true);
        String url = "https://app.example/app/api/mobile/v1/privacy_settings/"
                + Session.getInstance(this).getId();
        RequestManager.add(new JsonRequest<>(this, Request.Method.GET, url,
                "privacy_settings", new JsonRequest.Callback() {
            @Override
            public void onResponse(JsonRequest request, Object response) {
                onPrivacyLoaded(request, (UserPrivacyModel) response);
            }

            @Override
            public Object parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                return parsePrivacy(request, response);
            }

            public UserPrivacyModel parsePrivacy(JsonRequest request,
                                                 JSONObject response) throws JSONException, VolleyError {
                ApiResponse apiResponse = new ApiResponse(response);
                return new UserPrivacyModel(apiResponse.getDataObject());
            }

            public void onPrivacyLoaded(JsonRequest request, UserPrivacyModel response) {
                // The server's type is used as the spinner position as is. For example, type 2
                // selects position 2, and the mapping in onItemSelected sends it back as 2.
                getBinding().spinnerLocation.setSelection(response.getLocationVisibilityType());
                getBinding().btnSave.setEnabled(true);
                getBinding().frameError.hideAll();
                getBinding().setPrivacy(response);
                // Once privacy is non-null, spinner changes are applied. invalidateOptionsMenu
                // runs onCreateOptionsMenu again so that the Save action now appears.
                user.setPrivacy(response);
                ProfileSetupPrivacySettingActivity.this.invalidateOptionsMenu();
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                App.logError(request.getLogTag(), error, true);
                getBinding().frameError.showError(App.getErrorMessage(error));
            }
        }));
    }

    @Override
    public void onCommandExecuted(View view) {
        // A click on a LinearLayout row is passed on to the row's second child, at index 1.
        if (view.getId() == R.id.btnSave) {
            savePrivacySettings();
        } else if (view instanceof LinearLayout) {
            ((LinearLayout) view).getChildAt(1).performClick();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The Save action appears outside edit mode, or in edit mode once settings have loaded.
        if (!this.editMode || this.user.getPrivacy() != null) {
            super.getMenuInflater().inflate(R.menu.menu_save, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionMenuSave) {
            savePrivacySettings();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selections made before the settings load in edit mode are ignored.
        if (user.getPrivacy() == null) {
            return;
        }

        // Spinner position to location visibility type
        if (position == 1) {
            // Position 1 gives type 1, position 2 gives type 2, and any other position, including
            // 0, gives type 0.
            this.user.getPrivacy().setLocationVisibilityType(1);
        } else if (position == 2) {
            this.user.getPrivacy().setLocationVisibilityType(2);
        } else {
            this.user.getPrivacy().setLocationVisibilityType(0);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    private void savePrivacySettings() {
        // The progress dialog is dismissed on both success and error.
        final ProgressDialog progressDialog = DialogUtils.showProgressDialog(this);
        String url = "https://app.example/app/api/mobile/v1/privacy_settings/"
                + Session.getInstance(this).getId();
        // The privacy model is sent as the PUT body. In edit mode it is non-null here, because
        // Save is not reachable until it loads.
        RequestManager.add(new JsonRequest<>(this, Request.Method.PUT, url,
                "privacy_settings", this.user.getPrivacy(), new JsonRequest.Callback() {
            @Override
            public void onResponse(JsonRequest request, Object response) {
                // parseSaveResponse passes the raw JSON through unchanged, and onSaved does not
                // read it.
                onSaved(request, (JSONObject) response);
            }

            @Override
            public Object parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                return parseSaveResponse(request, response);
            }

            public void onSaved(JsonRequest request, JSONObject response) {
                DialogUtils.dismissDialog(progressDialog);

                AlertDialog.Builder builder;
                // API 21 and later get the Material alert dialog theme, and earlier versions get
                // the default builder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(getContext());
                }
                builder.setMessage("Please verify your email")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The result is set only after the user confirms the verify-email
                                // dialog.
                                setResult(RESULT_OK);
                                finish();
                            }
                        })
                        .show();
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                // The error is logged, the progress dialog is closed, and the message is shown,
                // while the screen stays open so the user can try again.
                App.logError(request.getLogTag(), error, true);
                DialogUtils.dismissDialog(progressDialog);
                DialogUtils.showError(getContext(), App.getErrorMessage(error));
            }

            public JSONObject parseSaveResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                return response;
            }
        }));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_profile_setup_privacy_setting;
    }

}
