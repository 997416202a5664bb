package id.code.onta.android.activity.profile;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;

import id.code.commons.android.activity.BindingActivity;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.model.Session;
import id.code.commons.android.network.RequestManager;
import id.code.commons.android.util.DialogUtils;
import id.code.commons.android.util.FormValidator;
import id.code.commons.android.util.ImagePicker;
import id.code.commons.android.util.StorageUtils;
import id.code.commons.android.util.StringUtils;
import id.code.commons.android.view.FrameErrorView;
import id.code.commons.android.view.ValidatedField;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.binding.ProfileVendorSetupBinding;
import id.code.onta.android.component.GlideModule;
import id.code.onta.android.component.RemoteConfig;
import id.code.onta.android.component.notification.WidgetUtils;
import id.code.onta.android.component.service.FcmPostTokenService;
import id.code.onta.android.component.service.PhotoProfileUploadService;
import id.code.onta.android.component.service.PhotoRegistrationExternalService;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.CityModel;
import id.code.onta.android.model.CountryModel;
import id.code.onta.android.model.NamedModel;
import id.code.onta.android.model.user.UserModel;
import id.code.onta.android.model.user.UserProfileModel;
import id.code.onta.android.model.user.UserVendorModel;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The vendor's profile form (member type 3): photo, full name, company, domicile, about, contact
 * (email, phone, WhatsApp, address), vendor position and business type. It is saved as
 * ProfileSetupActivity saves a profile: POST users/registration for a new vendor (then the privacy
 * settings, the photo upload and the FCM token), PUT users/{id} with "extra.mode.edit". The result
 * is RESULT_OK with the saved UserModel.
 */
public class ProfileVendorSetupActivity extends BindingActivity<ProfileVendorSetupBinding> implements
        AdapterView.OnItemSelectedListener, ImagePicker.PickerCallback, FrameErrorView.RetryListener {

    private static final int REQUEST_CITY_DOMICILE = 4;

    private ValidatedField[] inputViews;
    private UserModel user;
    private boolean editMode;
    private boolean finished;
    private File photoFile;
    private ImagePicker galleryDialog;
    private ImagePicker cameraDialog;

    /**
     * An external login's photo, downloaded by PhotoRegistrationExternalService, becomes the
     * profile photo (as in ProfileSetupActivity).
     */
    private BroadcastReceiver photoReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (intent.getData() != null) {
                user.setProfilePhoto(intent.getData().getPath());

                photoFile = new File(user.getProfilePhoto());
                GlideModule.loadImageNoCache(getBinding().profileImage, user.getProfilePhoto());
            }
        }
    };

    @Override public void onErrorRetry() {
        loadPositions();
    }

    @Override protected int getLayoutResource() {
        return R.layout.activity_profile_vendor_setup;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setDisplayHomeAsUpEnabled(true);
        LocalBroadcastManager.getInstance(this).registerReceiver(photoReceiver,
                PhotoRegistrationExternalService.createDownloadFilter());
    }

    @Override public void onViewReady(Bundle savedState) {
        if (savedState == null) savedState = super.getIntent().getExtras();

        user = savedState.getParcelable(UserModel.class.getSimpleName());
        editMode = savedState.getBoolean("extra.mode.edit");
        user.setProfile(user.getProfile() != null ? user.getProfile() : new UserProfileModel());
        if (user.getVendorProfile() == null) user.setVendorProfile(new UserVendorModel());

        ProfileVendorSetupBinding binding = getBinding();
        // Vendors pick a position and a business type; the occupation is for travellers.
        binding.occupationLayout.setVisibility(View.GONE);
        binding.positionSpinner.setOnItemSelectedListener(this);
        binding.businessTypeSpinner.setOnItemSelectedListener(this);
        binding.errorView.setOnErrorRetryListener(this);
        binding.domicileInput.setText(user.getVendorProfile().getCompanyName());
        binding.setUser(user);
        binding.setHandler(this);
        inputViews = new ValidatedField[]{binding.fullNameInput};

        galleryDialog = ImagePicker.createGalleryPicker(this, this, 6)
                .setRationaleMessage(R.string.permission_gallery_rationale)
                .setDeniedMessage(R.string.permission_gallery_required)
                .setPermissionRequestCode(7)
                .setLoadingMessage(R.string.loading)
                .setMaxSize(RemoteConfig.getInstance().getImageDimension())
                .setShowProgress(true)
                .setResize(true);

        cameraDialog = ImagePicker.createCameraPicker(this, this, 5)
                .setRationaleMessage(R.string.permission_camera_rationale)
                .setDeniedMessage(R.string.permission_camera_required)
                .setPermissionRequestCode(8)
                .setLoadingMessage(R.string.loading)
                .setMaxSize(RemoteConfig.getInstance().getImageDimension())
                .setShowProgress(true)
                .setResize(true);

        if (!StringUtils.isBlank(user.getProfilePhoto())) {
            if (!user.getProfilePhoto().startsWith("http"))
                GlideModule.loadImageNoCache(binding.profileImage, user.getProfilePhoto());
            else GlideModule.loadImage(binding.profileImage, user.getProfilePhoto());
        }

        super.setTitle(editMode ? R.string.editProfile : R.string.profileSetup);
        loadPositions();

        findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (FormValidator.validateAll(inputViews, getBinding().getRoot()))
                    submitProfile();
            }
        });
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        super.getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionMenuSave) {
            if (FormValidator.validateAll(inputViews, super.getBinding().getRoot())) {
                submitProfile();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CITY_DOMICILE) {
            CityModel hometown = data.getParcelableExtra("extra.search.result.single");
            CountryModel country = new CountryModel();
            country.setCountryCode(hometown.getCountryCode());
            country.setCity(hometown.getName());
            user.setDomicileCountryCode(hometown.getCountryCode());
            user.setDomicileCountry(country);
            user.getProfile().setDomicileCity(hometown.getName());
            getBinding().setUser(user);
        } else {
            galleryDialog.onActivityResult(requestCode, resultCode, data);
            cameraDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        galleryDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        cameraDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(UserModel.class.getSimpleName(), user);
        outState.putBoolean("extra.mode.edit", editMode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Vendor positions, with a leading "none" entry, then the business types.
     */
    private void loadPositions() {
        getBinding().errorView.setLoading(true);
        getBinding().contentScroll.setVisibility(View.GONE);
        RequestManager.add(new JsonRequest<>(this, Request.Method.GET, "https://onta-app.com/onta/api/mobile/v1/vendor_positions",
                "vendorPositions", new JsonRequest.ResponseListener<Pair<Integer, ArrayList<NamedModel>>>() {
            @Override public Pair<Integer, ArrayList<NamedModel>> parseResponse(JsonRequest<Pair<Integer, ArrayList<NamedModel>>> request, JSONObject response) throws JSONException, VolleyError {
                JSONArray dataArray = ApiResponse.fromJson(response).getDataArray();
                Long savedID = user.getVendorProfile().getVendorPositionId();
                int selectedPosition = 0;
                ArrayList<NamedModel> positions = new ArrayList<>(dataArray.length() + 1);
                positions.add(new NamedModel(0, null));
                for (int index = 0; index < dataArray.length(); index++) {
                    NamedModel position = new NamedModel(dataArray.optJSONObject(index));
                    if (savedID != null && savedID == position.getId()) selectedPosition = index + 1;
                    positions.add(position);
                }
                return new Pair<>(selectedPosition, positions);
            }

            @Override public void onSuccess(JsonRequest<Pair<Integer, ArrayList<NamedModel>>> request, Pair<Integer, ArrayList<NamedModel>> response) {
                getBinding().positionSpinner.setAdapter(WidgetUtils.createListAdapter(response.second));
                getBinding().positionSpinner.setSelection(response.first);
                loadBusinessTypes();
            }

            @Override public void onError(JsonRequest<Pair<Integer, ArrayList<NamedModel>>> request, VolleyError e) {
                App.logError(request.getLogTag(), e, false);
                getBinding().errorView.showError(App.getErrorMessage(e));
            }
        }));
    }

    private void loadBusinessTypes() {
        RequestManager.add(new JsonRequest<>(this, Request.Method.GET, "https://onta-app.com/onta/api/mobile/v1/business_types",
                "getBusinessTypes", new JsonRequest.ResponseListener<Pair<Integer, ArrayList<NamedModel>>>() {
            @Override public Pair<Integer, ArrayList<NamedModel>> parseResponse(JsonRequest<Pair<Integer, ArrayList<NamedModel>>> request, JSONObject response) throws JSONException, VolleyError {
                JSONArray dataArray = ApiResponse.fromJson(response).getDataArray();
                long selectedID = user.getVendorProfile().getBusinessTypeId();
                int selectedPosition = 0;
                ArrayList<NamedModel> businessTypes = new ArrayList<>(dataArray.length());
                for (int index = 0; index < dataArray.length(); index++) {
                    NamedModel businessType = new NamedModel(dataArray.optJSONObject(index));
                    if (businessType.getId() == selectedID) selectedPosition = index;
                    businessTypes.add(businessType);
                }
                return new Pair<>(selectedPosition, businessTypes);
            }

            @Override public void onSuccess(JsonRequest<Pair<Integer, ArrayList<NamedModel>>> request, Pair<Integer, ArrayList<NamedModel>> response) {
                getBinding().businessTypeSpinner.setAdapter(WidgetUtils.createListAdapter(response.second));
                getBinding().businessTypeSpinner.setSelection(response.first);
                getBinding().contentScroll.setVisibility(View.VISIBLE);
                getBinding().errorView.hideAll();
            }

            @Override public void onError(JsonRequest<Pair<Integer, ArrayList<NamedModel>>> request, VolleyError e) {
                App.logError(request.getLogTag(), e, false);
                getBinding().errorView.showError(App.getErrorMessage(e));
            }
        }));
    }

    private void submitProfile() {
        String actionUrl = "https://onta-app.com/onta/api/mobile/v1/" + (editMode ? "users/" + user.getId() : "users/registration");
        final ProgressDialog dialog = DialogUtils.showProgressDialog(this);
        int method = editMode ? Request.Method.PUT : Request.Method.POST;

        user.getVendorProfile().setCompanyName(getBinding().domicileInput.getText());
        user.setFcmToken(FirebaseInstanceId.getInstance().getToken());

        RequestManager.add(new JsonRequest<>(this, method, actionUrl, "profileVendorSetup", user, new JsonRequest.ResponseListener<UserModel>() {
            @Override public UserModel parseResponse(JsonRequest<UserModel> request, JSONObject response) throws JSONException, VolleyError {
                ApiResponse apiResponse = new ApiResponse(response);
                if (apiResponse.hasToken()) {
                    user.setId(apiResponse.getId());
                    user.setContactInfo(apiResponse.getBearerToken());

                    Session.getInstance(getContext())
                            .withAuthToken(apiResponse.getBearerToken())
                            .withId(apiResponse.getId())
                            .save(getContext());
                }
                return user;
            }

            @Override public void onSuccess(JsonRequest<UserModel> request, UserModel response) {
                user.setProfilePhoto(App.getInstance().moveToUpload(user.getProfilePhoto()));
                if (!editMode) {
                    startActivity(new Intent(getContext(), ProfileSetupPrivacySettingActivity.class)
                            .putExtra(UserModel.class.getSimpleName(), user));

                    startService(new Intent(getContext(), PhotoProfileUploadService.class)
                            .putExtra(UserModel.class.getSimpleName(), user));

                    FcmPostTokenService.start(getContext(), user.getFcmToken());
                } else if (!StringUtils.isBlank(user.getProfilePhoto()) && !StringUtils.startsWithIgnoreCase(user.getProfilePhoto(), "http")) {
                    startService(new Intent(getContext(), PhotoProfileUploadService.class)
                            .putExtra(UserModel.class.getSimpleName(), user));
                }

                DialogUtils.dismissDialog(dialog);
                setResult(RESULT_OK, new Intent().putExtra(UserModel.class.getSimpleName(), user));
                finished = true;
                finish();
            }

            @Override public void onError(JsonRequest<UserModel> request, VolleyError e) {
                ApiResponse response = ApiResponse.fromVolleyError(e);
                DialogUtils.dismissDialog(dialog);
                if (response.getStatusCode() == 10035)
                    DialogUtils.showError(getContext(), R.string.errorDuplicateNickName);
                else {
                    App.logError(request.getLogTag(), e, true);
                    DialogUtils.showError(getContext(), App.getErrorMessage(e));
                }
            }
        }));
    }

    @Override protected void onDestroy() {
        if (!finished) StorageUtils.deleteCacheFile(this, photoFile);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(photoReceiver);
        super.onDestroy();
    }

    @Override public void onFilePicked(ImagePicker dialog, File file) {
        GlideModule.loadImageNoCache(getBinding().profileImage, file.getAbsolutePath());
        StorageUtils.deleteCacheFile(this, photoFile);

        user.setProfilePhoto(file.getAbsolutePath());
        photoFile = file;
    }

    @Override public void onPickError(ImagePicker dialog, Exception e) {
        App.logError("captureProfile", e, true);
        DialogUtils.showError(this, App.getErrorMessage(e));
    }

    @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (view.getId() == R.id.txtPosition) {
            NamedModel vendorPosition = (NamedModel) parent.getItemAtPosition(position);
            // The placeholder id 0 means no position.
            user.getVendorProfile().setVendorPositionId(vendorPosition.getId() != 0 ? vendorPosition.getId() : null);
            user.getVendorProfile().setVendorPosition(vendorPosition);
        } else if (view.getId() == R.id.txtBusinessType) {
            NamedModel businessType = (NamedModel) parent.getItemAtPosition(position);
            user.getVendorProfile().setBusinessTypeId(businessType.getId());
        }
    }

    @Override public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override public void onCommandExecuted(View view) {
        if (view.getId() == R.id.btnTakeMedia) {
            cameraDialog.start();
        } else if (view.getId() == R.id.btnChooseMedia) {
            galleryDialog.start();
        } else if (view.getId() == R.id.txtHometown) {
            super.startActivityForResult(new Intent(this, ProfileSearchCityDomicileActivity.class), REQUEST_CITY_DOMICILE);
        }
    }
}
