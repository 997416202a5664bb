/*
 * Runs a two-step registration dialog that sets the member type on the shared UserModel and passes
 * it to the listener. The first dialog offers traveler, tour leader, local guide and vendor. The
 * first three set the type and call back at once. Vendor replaces the dialog with a second one
 * whose submit button stays disabled until a business type is picked from a popup menu, which is
 * filled by a GET request. The current dialog, vendor binding, loaded types and open popup are
 * fields shared by the click handler, the menu callback and the request callbacks. The vendor
 * dialog therefore has to exist before the request answers or a menu item is clicked.
 */
package id.code.onta.android.activity.registration;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import id.code.commons.android.CommandHandler;
import id.code.commons.android.model.OnModelSelectedListener;
import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.util.CollectionUtils;
import id.code.commons.android.util.DialogUtils;
import id.code.commons.android.util.StringUtils;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.binding.DialogRegistrationStep1Binding;
import id.code.onta.android.binding.DialogRegistrationStep2Binding;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.NamedModel;
import id.code.onta.android.model.user.UserModel;
import id.code.onta.android.model.user.UserVendorModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the command handler for both dialog layouts and as the click listener for the business
 * type popup, so one onCommandExecuted routes every button by view id.
 */
class UserTypeDialog implements PopupMenu.OnMenuItemClickListener, CommandHandler {
    private final OnModelSelectedListener<UserModel> listener;
    private final UserModel userModel;
    /**
     * Holds whichever dialog is showing; it is reassigned when the vendor step replaces step one,
     * so later dismiss calls act on the current dialog.
     */
    private AlertDialog dialog;
    private final JsonRequest.RequestHost host;
    private DialogRegistrationStep2Binding vendorBinding;
    /**
     * Null until the request succeeds; a null or empty list gives a popup with no items.
     */
    private ArrayList<NamedModel> businessTypes;
    private PopupMenu businessTypePopup;

    UserTypeDialog(JsonRequest.RequestHost host, UserModel userModel, OnModelSelectedListener<UserModel> listener) {
        this.listener = listener;
        this.host = host;
        this.userModel = userModel;
    }

    void showDialog() {
        // Inflated with no parent because the AlertDialog attaches the view itself; this object is
        // bound as handler before the dialog is shown.
        final DialogRegistrationStep1Binding step1Binding = DialogRegistrationStep1Binding.inflate(LayoutInflater.from(host.getContext()), null, false);
        dialog = new AlertDialog.Builder(host.getContext())
                .setView(step1Binding.getRoot())
                .create();
        step1Binding.setHandler(this);
        dialog.show();
    }

    @Override
    public void onCommandExecuted(View view) {
        // Every command first closes any open business type popup, so it never outlives the button
        // press that follows it.
        dismissPopup();
        if (view.getId() == R.id.btnVendor) {
            DialogUtils.dismissDialog(dialog);
            userModel.setMemberType(3); // vendor
            vendorBinding = DialogRegistrationStep2Binding.inflate(LayoutInflater.from(host.getContext()), null, false);
            dialog = new AlertDialog.Builder(host.getContext())
                    .setView(vendorBinding.getRoot())
                    .create();
            // Stays disabled until onMenuItemClick puts a non-blank business type name into
            // messageText.
            vendorBinding.submitButton.setEnabled(false);
            vendorBinding.setHandler(this);
            dialog.show();
            // Starts after the dialog is shown; the layout's progress bar stays visible until the
            // success callback hides it.
            loadBusinessTypes();
        } else if (view.getId() == R.id.layoutBusinessType) {
            // A fresh popup is anchored to the tapped view on each tap, in drop-down spinner
            // style, so items never pile up across taps.
            businessTypePopup = new PopupMenu(host.getContext(), view, 0, android.R.attr.dropDownSpinnerStyle, 0);
            if (!CollectionUtils.isEmpty(businessTypes)) {
                for (NamedModel model : businessTypes) {
                    // Each business type id becomes the menu item id through an int cast, and
                    // onMenuItemClick reads it back from there.
                    businessTypePopup.getMenu().add(Menu.NONE, (int) model.getId(), Menu.NONE, model.getName());
                }
            }
            businessTypePopup.setOnMenuItemClickListener(this);
            businessTypePopup.show();
        } else if (view.getId() == R.id.btnTraveler) {
            DialogUtils.dismissDialog(dialog);
            userModel.setMemberType(0); // traveler
            // The same -1 first argument is passed on every path that reports the model.
            listener.onModelSelected(-1, userModel);
        } else if (view.getId() == R.id.btnTourLeader) {
            DialogUtils.dismissDialog(dialog);
            userModel.setMemberType(1); // tour leader
            listener.onModelSelected(-1, userModel);
        } else if (view.getId() == R.id.btnLocalGuide) {
            DialogUtils.dismissDialog(dialog);
            userModel.setMemberType(2); // local guide
            listener.onModelSelected(-1, userModel);
        } else if (view.getId() == R.id.btnClose) {
            DialogUtils.dismissDialog(dialog);
        } else {
            // Submit of the vendor dialog: the chosen business type id is kept in the tag
            DialogUtils.dismissDialog(dialog);
            userModel.setMemberType(3);
            // Unboxes the Integer item id stored by onMenuItemClick; in this code submit is
            // enabled only by that call, so the tag is set when this runs.
            userModel.setVendorProfile(new UserVendorModel((int) vendorBinding.messageText.getTag()));
            listener.onModelSelected(-1, userModel);
        }

    }

    private void dismissPopup() {
        // The field is cleared after dismissing, so a repeated call does nothing.
        if (businessTypePopup != null) {
            businessTypePopup.dismiss();
            businessTypePopup = null;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        vendorBinding.messageText.setText(item.getTitle());
        // The id goes into the tag so that submit can read it without another lookup.
        vendorBinding.messageText.setTag(item.getItemId());
        // Enabled only for a non-blank title; for example a type with an empty name leaves submit
        // disabled. Returning false reports the click as not consumed.
        vendorBinding.submitButton.setEnabled(!StringUtils.isBlank(vendorBinding.messageText.getText().toString()));
        return false;
    }

    private void loadBusinessTypes() {
        // The parse callback turns the body into NamedModel objects, which are then delivered to
        // onSuccess; "businessTypes" is the same tag used when logging errors.
        RequestManager.add(new JsonRequest<>(host, Request.Method.GET, "https://backend.example/service/api/mobile/v1/business_types", "businessTypes", new JsonRequest.ResponseListener<ArrayList<NamedModel>>() {
            @Override
            public void onSuccess(JsonRequest<ArrayList<NamedModel>> request, ArrayList<NamedModel> response) {
                onBusinessTypesLoaded(request, response);
            }

            @Override
            public ArrayList<NamedModel> parseResponse(JsonRequest<ArrayList<NamedModel>> request, JSONObject jsonObject) throws JSONException, VolleyError {
                return parseBusinessTypes(request, jsonObject);
            }


            public ArrayList<NamedModel> parseBusinessTypes(JsonRequest request, JSONObject jsonObject) throws JSONException, VolleyError {
                // The list is presized to the data array's length and filled in array order, so an
                // empty array gives an empty list.
                ApiResponse response = new ApiResponse(jsonObject);
                ArrayList<NamedModel> models = new ArrayList<>(response.getDataArray().length());
                for (int i = 0; i < response.getDataArray().length(); i++) {
                    models.add(new NamedModel(response.getDataArray().optJSONObject(i)));
                }
                return models;

            }

            public void onBusinessTypesLoaded(JsonRequest request, ArrayList<NamedModel> response) {
                // Hides the progress bar and replaces any earlier list with the new response.
                vendorBinding.progressBar.setVisibility(View.GONE);
                businessTypes = response;
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                App.logError("businessTypes", error, true);
                // Not cancelable, so the user must choose: cancel closes the vendor dialog and any
                // popup, and retry sends the same request again through loadBusinessTypes.
                new AlertDialog.Builder(host.getContext())
                        .setCancelable(false)
                        .setMessage(App.getErrorMessage(error))
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The qualified name is needed because the parameter named dialog
                                // shadows the field and refers to this error alert.
                                DialogUtils.dismissDialog(UserTypeDialog.this.dialog);
                                dismissPopup();
                            }
                        })
                        .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadBusinessTypes();
                            }
                        })
                        .show();

            }
        }));
    }
}
