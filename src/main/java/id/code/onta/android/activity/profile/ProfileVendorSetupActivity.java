package id.code.onta.android.activity.profile;

import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.network.RequestManager;
import id.code.commons.android.util.StringUtils;
import id.code.commons.android.view.InputSpinnerView;
import id.code.commons.android.view.ValidatedField;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.binding.ProfileVendorSetupBinding;
import id.code.onta.android.component.GlideModule;
import id.code.onta.android.component.notification.WidgetUtils;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.CityModel;
import id.code.onta.android.model.CountryModel;
import id.code.onta.android.model.NamedModel;
import id.code.onta.android.model.user.UserModel;
import id.code.onta.android.model.user.UserProfileModel;
import id.code.onta.android.model.user.UserVendorModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The vendor's profile form (member type 3): photo, full name, company, domicile, about, contact
 * (email, phone, WhatsApp, address), vendor position and business type. Only its layout, binding
 * and vendor fields are its own: ProfileSetupActivity does the photo, the pickers, the menu and the
 * saving (POST users/registration for a new vendor, then the privacy settings, the photo upload and
 * the FCM token; PUT users/{id} with "extra.mode.edit"), ending with RESULT_OK.
 */
public class ProfileVendorSetupActivity extends ProfileSetupActivity {

    @Override protected int getLayoutResource() {
        return R.layout.activity_profile_vendor_setup;
    }

    /**
     * The binding made from this screen's layout; the inherited getBinding() is typed for the
     * traveller's layout, so it is only read here through its common supertype.
     */
    private ProfileVendorSetupBinding vendorBinding() {
        return (ProfileVendorSetupBinding) (ViewDataBinding) getBinding();
    }

    @Override protected ImageView getPhotoView() {
        return vendorBinding().profileImage;
    }

    @Override protected View getFormRoot() {
        return vendorBinding().getRoot();
    }

    @Override public void onErrorRetry() {
        loadPositions();
    }

    @Override public void onViewReady(Bundle savedState) {
        if (savedState == null) savedState = super.getIntent().getExtras();

        user = savedState.getParcelable(UserModel.class.getSimpleName());
        editMode = savedState.getBoolean("extra.mode.edit");
        user.setProfile(user.getProfile() != null ? user.getProfile() : new UserProfileModel());
        if (user.getVendorProfile() == null) user.setVendorProfile(new UserVendorModel());

        ProfileVendorSetupBinding binding = vendorBinding();
        // Vendors pick a position and a business type; the occupation is for travellers.
        binding.occupationLayout.setVisibility(View.GONE);
        binding.positionSpinner.setOnItemSelectedListener(this);
        binding.businessTypeSpinner.setOnItemSelectedListener(this);
        binding.errorView.setOnErrorRetryListener(this);
        binding.domicileInput.setText(user.getVendorProfile().getCompanyName());
        binding.setUser(user);
        binding.setHandler(this);
        inputViews = new ValidatedField[]{binding.fullNameInput};

        if (!StringUtils.isBlank(user.getProfilePhoto())) {
            if (!user.getProfilePhoto().startsWith("http"))
                GlideModule.loadImageNoCache(binding.profileImage, user.getProfilePhoto());
            else GlideModule.loadImage(binding.profileImage, user.getProfilePhoto());
        }

        super.setTitle(editMode ? R.string.editProfile : R.string.profileSetup);
        loadPositions();
    }

    /**
     * The domicile chosen is shown through the user's country; every other result goes to
     * ProfileSetupActivity (the photo pickers).
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || requestCode != REQUEST_CITY_DOMICILE) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        CityModel hometown = data.getParcelableExtra("extra.search.result.single");
        CountryModel country = new CountryModel();
        country.setCountryCode(hometown.getCountryCode());
        country.setCity(hometown.getName());
        user.setDomicileCountryCode(hometown.getCountryCode());
        user.setDomicileCountry(country);
        user.getProfile().setDomicileCity(hometown.getName());
        vendorBinding().setUser(user);
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("extra.mode.edit", editMode);
        super.onSaveInstanceState(outState);
    }

    @Override protected void submitProfile() {
        user.getVendorProfile().setCompanyName(vendorBinding().domicileInput.getText());
        super.submitProfile();
    }

    /**
     * Vendor positions, with a leading "none" entry, then the business types; the form shows once
     * both are in.
     */
    private void loadPositions() {
        vendorBinding().errorView.setLoading(true);
        vendorBinding().contentScroll.setVisibility(View.GONE);
        loadChoices("vendor_positions", user.getVendorProfile().getVendorPositionId(), true, vendorBinding().positionSpinner, new Runnable() {
            @Override public void run() {
                loadChoices("business_types", user.getVendorProfile().getBusinessTypeId(), false, vendorBinding().businessTypeSpinner, new Runnable() {
                    @Override public void run() {
                        vendorBinding().contentScroll.setVisibility(View.VISIBLE);
                        vendorBinding().errorView.hideAll();
                    }
                });
            }
        });
    }

    /**
     * Fills the spinner with the list at path, after a placeholder of id 0 when asked, selects the
     * saved id (the first entry when none matches), then runs next.
     */
    private void loadChoices(String path, final Long savedID, final boolean placeholder, final InputSpinnerView spinner, final Runnable next) {
        RequestManager.add(new JsonRequest<>(this, Request.Method.GET, "https://onta-app.com/onta/api/mobile/v1/" + path,
                path, new JsonRequest.ResponseListener<Pair<Integer, ArrayList<NamedModel>>>() {
            @Override public Pair<Integer, ArrayList<NamedModel>> parseResponse(JsonRequest<Pair<Integer, ArrayList<NamedModel>>> request, JSONObject response) throws JSONException, VolleyError {
                JSONArray dataArray = ApiResponse.fromJson(response).getDataArray();
                int selectedPosition = 0;
                ArrayList<NamedModel> choices = new ArrayList<>(dataArray.length() + 1);
                if (placeholder) choices.add(new NamedModel(0, null));
                for (int index = 0; index < dataArray.length(); index++) {
                    NamedModel choice = new NamedModel(dataArray.optJSONObject(index));
                    if (savedID != null && savedID == choice.getId()) selectedPosition = choices.size();
                    choices.add(choice);
                }
                return new Pair<>(selectedPosition, choices);
            }

            @Override public void onSuccess(JsonRequest<Pair<Integer, ArrayList<NamedModel>>> request, Pair<Integer, ArrayList<NamedModel>> response) {
                spinner.setAdapter(WidgetUtils.createListAdapter(response.second));
                spinner.setSelection(response.first);
                next.run();
            }

            @Override public void onError(JsonRequest<Pair<Integer, ArrayList<NamedModel>>> request, VolleyError e) {
                App.logError(request.getLogTag(), e, false);
                vendorBinding().errorView.showError(App.getErrorMessage(e));
            }
        }));
    }
}
