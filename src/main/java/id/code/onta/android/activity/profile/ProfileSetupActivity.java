/*
 * Collects a user's profile (personal details, photo, visited countries, spoken languages,
 * interests, occupation or vendor position and business type) and sends it to the server, either
 * registering a new account or updating an existing one. onViewReady restores state from the saved
 * bundle or the launching intent, builds the chip rows and spinners, then calls loadOccupations,
 * which for vendor accounts chains into loadBusinessTypes before the form is revealed. Picker
 * results, search-screen results, spinner selections and chip removals all write into the shared
 * user model and chip lists. submitProfile converts those lists to id or code arrays and sends the
 * model as the request body. The static chip helpers at the end depend only on their arguments.
 */
package id.code.onta.android.activity.profile;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.firebase.iid.FirebaseInstanceId;
import com.philliphsu.bottomsheetpickers.date.DatePickerDialog;

import id.code.commons.android.CommandHandler;
import id.code.commons.android.activity.BindingActivity;
import id.code.commons.android.adapter.ArrayTextAdapter;
import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.model.Session;
import id.code.commons.android.util.CollectionUtils;
import id.code.commons.android.util.DialogUtils;
import id.code.commons.android.util.FormValidator;
import id.code.commons.android.util.ImagePicker;
import id.code.commons.android.util.StorageUtils;
import id.code.commons.android.util.StringUtils;
import id.code.commons.android.view.FrameErrorView;
import id.code.commons.android.view.ValidatedField;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.binding.ProfileEditBinding2;
import id.code.onta.android.binding.RemovableTagBinding;
import id.code.onta.android.component.GlideModule;
import id.code.onta.android.component.RemoteConfig;
import id.code.onta.android.component.notification.DateFormatHelper;
import id.code.onta.android.component.notification.WidgetUtils;
import id.code.onta.android.component.service.FcmPostTokenService;
import id.code.onta.android.component.service.PhotoProfileUploadService;
import id.code.onta.android.component.service.PhotoRegistrationExternalService;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.AppSettings;
import id.code.onta.android.model.CityModel;
import id.code.onta.android.model.CountryModel;
import id.code.onta.android.model.NamedModel;
import id.code.onta.android.model.user.UserModel;
import id.code.onta.android.model.user.UserProfileModel;
import id.code.onta.android.model.user.UserVendorModel;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance acts as spinner listener, image-picker callback, date-set listener and error-frame
 * retry listener, so every one of those callbacks writes into the same user field.
 */
public class ProfileSetupActivity extends BindingActivity<ProfileEditBinding2> implements
        AdapterView.OnItemSelectedListener, ImagePicker.PickerCallback,
        DatePickerDialog.OnDateSetListener, FrameErrorView.RetryListener {

    /**
     * Request codes for the search screens started in onCommandExecuted; onActivityResult handles
     * these four itself and forwards every other code to both image pickers.
     */
    private static final int REQUEST_SELECT_MULTIPLE_LANGUAGE = 1;
    private static final int REQUEST_SELECT_MULTIPLE_COUNTRY = 2;
    private static final int REQUEST_SELECT_MULTIPLE_INTEREST = 3;
    protected static final int REQUEST_CITY_DOMICILE = 4;

    /**
     * Assigned in onViewReady; both the submit button and the save menu item pass these to
     * FormValidator.validateAll before calling submitProfile.
     */
    protected ValidatedField[] inputViews;
    /**
     * The model edited by the whole screen: restored from the bundle, changed by each callback,
     * and sent as the request body by submitProfile.
     */
    protected UserModel user;
    /**
     * Selects PUT to the user's own path versus POST to registration, the title, the analytics
     * event and what happens after a successful submit.
     */
    protected boolean editMode;
    /**
     * Domicile city bound to the form; saved and restored under CityModel's simple class name.
     */
    private CityModel hometown;
    /**
     * Backing lists for the chip rows; each chip's root view is tagged with the same list
     * instance, so removing a chip removes its item from these lists directly.
     */
    private ArrayList<CountryModel> countries;
    private ArrayList<NamedModel> languages;
    private ArrayList<NamedModel> interests;
    /**
     * Becomes true only after a successful submit, which tells onDestroy to keep photoFile.
     */
    private boolean finished;
    /**
     * Latest local photo file, picked or received; deleted when replaced by a new pick or when the
     * screen is destroyed unsubmitted.
     */
    private File photoFile;
    private ImagePicker galleryDialog;
    private ImagePicker cameraDialog;
    /**
     * Receives photo download broadcasts matching PhotoRegistrationExternalService's filter;
     * registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver photoReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            // A broadcast without a data URI is ignored.
            if (intent.getData() != null) {
                user.setProfilePhoto(intent.getData().getPath());

                // The received file becomes photoFile, so it is cleaned up by the same rules as a
                // picked photo.
                photoFile = new File(user.getProfilePhoto());
                GlideModule.loadImageNoCache(getPhotoView(), user.getProfilePhoto());
            }
        }
    };

    /**
     * Retrying restarts from occupations, which for vendors chains into business types again.
     */
    @Override public void onErrorRetry() {
        loadOccupations();
    }

    @Override protected int getLayoutResource() {
        return R.layout.activity_profile_setup;
    }

    /** The photo and the form's root: ProfileVendorSetupActivity's layout has its own. */
    protected ImageView getPhotoView() {
        return getBinding().imgPhoto;
    }

    /**
     * Passed with inputViews to FormValidator.validateAll; like getPhotoView it can be overridden.
     */
    protected View getFormRoot() {
        return getBinding().getRoot();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setDisplayHomeAsUpEnabled(true);
        // Registered here and unregistered in onDestroy, so broadcasts arrive only while the
        // activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(photoReceiver,
                PhotoRegistrationExternalService.createDownloadFilter());

        // The pickers and the submit button need no model, so ProfileVendorSetupActivity shares them.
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

        ((Button) findViewById(R.id.button_submit)).setOnClickListener(new View.OnClickListener() {
            // A submit is only sent when all four fields in inputViews pass validation.
            @Override public void onClick(View v) {
                if (FormValidator.validateAll(inputViews, getFormRoot()))
                    submitProfile();
            }
        });
    }

    /**
     * On first launch there is no saved state, so the launching intent's extras are read under the
     * same keys onSaveInstanceState writes; the UserModel extra is required because user is
     * dereferenced right away.
     */
    @Override public void onViewReady(Bundle savedState) {
        if (savedState == null) savedState = super.getIntent().getExtras();

        hometown = savedState.getParcelable(CityModel.class.getSimpleName());
        user = savedState.getParcelable(UserModel.class.getSimpleName());
        // Guarantees a non-null profile, which later calls such as getProfile().getSex() and
        // getProfile().getOccupationId() rely on.
        user.setProfile(user.getProfile() != null ? user.getProfile() : new UserProfileModel());
        
        countries = savedState.getParcelableArrayList("extra.countries");
        languages = savedState.getParcelableArrayList("extra.languages");
        interests = savedState.getParcelableArrayList("extra.interests");

        // Each populator both draws the chips and returns the array stored on the user, so the
        // model matches the chips from the start.
        user.setVisitedCountries(populateCountryChips(getBinding().layoutCountries, countries, this));
        user.setSpokenLanguages(populateNamedChips(getBinding().layoutLanguages, languages, this));
        user.setInterests(populateNamedChips(getBinding().layoutInterests, interests, this));
        editMode = savedState.getBoolean("extra.mode.edit");

        ProfileEditBinding2 binding = getBinding();

        binding.txtSex.setAdapter(new ArrayTextAdapter<>(R.layout.item_text_spinner,
                android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.sexes)));

        // user type 3 is a vendor account
        binding.layoutPersonal.setVisibility(user.getMemberType() == 0 ? View.VISIBLE : View.GONE);
        binding.layoutVendor.setVisibility(user.getMemberType() == 3 ? View.VISIBLE : View.GONE);
        // The business section follows the vendor section; a member type other than 0 or 3 hides
        // personal, vendor and business sections alike.
        binding.layoutBusiness.setVisibility(binding.layoutVendor.getVisibility());
        binding.txtBusinessType.setOnItemSelectedListener(this);
        binding.txtOccupation.setOnItemSelectedListener(this);
        binding.txtPosition.setOnItemSelectedListener(this);
        binding.setCity(hometown);
        binding.frameError.setOnErrorRetryListener(this);
        binding.txtSex.setOnItemSelectedListener(this);

        binding.setUser(user);
        binding.setHandler(this);
        // Only these four fields are validated; every other field may be left empty.
        inputViews = new ValidatedField[]{
                binding.txtFullName,
                binding.txtNickName,
                binding.txtSex,
                binding.txtBirthday
        };

        if (user.getMemberType() == 3)
            getBinding().txtAbout.setLabel(R.string.aboutUs);

        // Vendor accounts get an empty vendor profile here so loadOccupations and
        // loadBusinessTypes can read ids from it; onItemSelected checks for null for the other
        // types.
        if (user.getVendorProfile() == null && user.getMemberType() == 3) {
            user.setVendorProfile(new UserVendorModel());
        }

        // A path not starting with "http" is a local file and is loaded bypassing the cache;
        // remote URLs use the cached loader.
        if (!StringUtils.isBlank(user.getProfilePhoto())) {
            if (!user.getProfilePhoto().startsWith("http"))
                GlideModule.loadImageNoCache(getBinding().imgPhoto, user.getProfilePhoto());
            else GlideModule.loadImage(getBinding().imgPhoto, user.getProfilePhoto());
        }

        // When the user has a domicile country, the bound city is rebuilt from that country code
        // and the profile's domicile city, replacing the one read from the bundle.
        if (user.getDomicileCountry() != null) {
            hometown = new CityModel();
            hometown.setCountryCode(user.getDomicileCountry().getCountryCode());
            hometown.setName(user.getProfile().getDomicileCity());

            super.getBinding().setCity(hometown);
        }

        // Index 0 stands for sex true and index 1 for false, matching onItemSelected's position ==
        // 0; an unset sex shows index 0. Example: getSex() false gives index 1.
        binding.txtSex.setSelection(user.getProfile().getSex() != null ? user.getProfile().getSex() ? 0 : 1 : 0);
        super.setTitle(editMode ? R.string.editProfile : R.string.profileSetup);

        // Hides the content and shows loading until the occupation request, and for vendors the
        // business-type request, completes.
        loadOccupations();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        super.getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only OK results of the four search requests are handled here; any other code, and every
     * non-OK result, is forwarded to both image pickers.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SELECT_MULTIPLE_LANGUAGE:
                    // The search screen returns the whole selection, which replaces the list and
                    // rebuilds its chips and the user's array.
                    languages = data.getParcelableArrayListExtra("extra.search.result.multiple");
                    user.setSpokenLanguages(populateNamedChips(getBinding().layoutLanguages, languages, this));
                    break;
                case REQUEST_SELECT_MULTIPLE_COUNTRY:
                    countries = data.getParcelableArrayListExtra("extra.search.result.multiple");
                    user.setVisitedCountries(populateCountryChips(getBinding().layoutCountries, countries, this));
                    break;
                case REQUEST_SELECT_MULTIPLE_INTEREST:
                    interests = data.getParcelableArrayListExtra("extra.search.result.multiple");
                    user.setInterests(populateNamedChips(getBinding().layoutInterests, interests, this));
                    break;
                case REQUEST_CITY_DOMICILE:
                    // The chosen city sets the user's domicile country code and city and updates
                    // the bound city.
                    hometown = data.getParcelableExtra("extra.search.result.single");
                    user.setDomicileCountryCode(hometown.getCountryCode());
                    user.getProfile().setDomicileCity(hometown.getName());
                    super.getBinding().setCity(hometown);
                    break;
                default:
                    galleryDialog.onActivityResult(requestCode, resultCode, data);
                    cameraDialog.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            galleryDialog.onActivityResult(requestCode, resultCode, data);
            cameraDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode,
                                                     String[] permissions,
                                                     int[] grantResults) {
        // Permission results go to both pickers before the superclass.
        galleryDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        cameraDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The city, the user, the chip lists and the edit mode are written here.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
        // These keys mirror the ones read in onViewReady, which also reads intent extras under the
        // same names.
        outState.putParcelable(CityModel.class.getSimpleName(), hometown);
        outState.putParcelable(UserModel.class.getSimpleName(), user);
        outState.putParcelableArrayList("extra.countries", countries);
        outState.putParcelableArrayList("extra.languages", languages);
        outState.putParcelableArrayList("extra.interests", interests);
        outState.putBoolean("extra.mode.edit", editMode);
        super.onSaveInstanceState(outState);
    }

    @Override public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        try {
            // monthOfYear is zero-based, hence the +1. Example: year 1990, monthOfYear 0, day 5
            // gives "1990-1-5", which "yyyy-M-d" parses as 5 January 1990.
            String dateString = String.format(Locale.getDefault(), "%d-%d-%d",
                    year, monthOfYear + 1, dayOfMonth);
            Date date = new SimpleDateFormat("yyyy-M-d", Locale.getDefault()).parse(dateString);

            user.getProfile().setName(DateFormatHelper.isoDateFormat.format(date));
            // The birth date is kept as epoch milliseconds and read back by the birthday picker in
            // onCommandExecuted.
            user.getProfile().setBirthDate(date.getTime());
        } catch (ParseException e) {
            // A parse failure is shown in an error dialog and leaves the profile unchanged.
            DialogUtils.showError(this, App.getErrorMessage(e));
        }
    }

    /**
     * Member type 0 fetches "occupations", every other type "vendor_positions"; one parsed list
     * then fills both the occupation and position spinners.
     */
    private void loadOccupations() {
        getBinding().frameError.setLoading(true);
        getBinding().layoutContent.setVisibility(View.GONE);
        String path = user.getMemberType() == 0 ? "occupations" : "vendor_positions";
        String actionUrl = "https://onta-app.com/onta/api/mobile/v1/" + path;
        RequestManager.add(new JsonRequest<>(this, Request.Method.GET, actionUrl, "occupations", new JsonRequest.ResponseListener<Pair<Integer, ArrayList<NamedModel>>>() {
            @Override public Pair<Integer, ArrayList<NamedModel>> parseResponse(JsonRequest<Pair<Integer, ArrayList<NamedModel>>> request, JSONObject response) throws JSONException, VolleyError {
                JSONArray dataArray = ApiResponse.fromJson(response).getDataArray();
                int selectedPosition = 0;
                ArrayList<NamedModel> occupations = new ArrayList<>(dataArray.length());
                // For member type 3 the saved id comes from the vendor profile that onViewReady
                // created if missing; for other types, from the personal profile.
                Long savedID = user.getMemberType() == 3 ? user.getVendorProfile().getVendorPositionId() : user.getProfile().getOccupationId();

                // leading entry for no selection
                occupations.add(new NamedModel(0, null));

                // Positions are shifted by one for the leading placeholder. Example: a saved id 7
                // matching the item at index 2 selects spinner position 3; with no match the
                // placeholder at 0 stays selected.
                for (int index = 0; index < dataArray.length(); index++) {
                    NamedModel occupation = new NamedModel(dataArray.optJSONObject(index));
                    if (savedID != null && savedID == occupation.getId())
                        selectedPosition = index + 1;

                    occupations.add(occupation);
                }

                // first is the spinner position to select, second is the full list including the
                // placeholder.
                return new Pair<>(selectedPosition, occupations);
            }

            @Override public void onSuccess(JsonRequest<Pair<Integer, ArrayList<NamedModel>>> request, Pair<Integer, ArrayList<NamedModel>> response) {
                getBinding().txtOccupation.setAdapter(WidgetUtils.createListAdapter(response.second));
                getBinding().txtPosition.setAdapter(WidgetUtils.createListAdapter(response.second));
                getBinding().txtOccupation.setSelection(response.first);
                getBinding().txtPosition.setSelection(response.first);

                // Vendors stay in the loading state until business types arrive; other accounts
                // see the form now.
                if (user.getMemberType() == 3) loadBusinessTypes();
                else {
                    getBinding().layoutContent.setVisibility(View.VISIBLE);
                    getBinding().frameError.hideAll();
                }
            }

            @Override public void onError(JsonRequest<Pair<Integer, ArrayList<NamedModel>>> request, VolleyError e) {
                App.logError(request.getLogTag(), e, false);
                // The error frame's retry button calls onErrorRetry, which starts again from
                // loadOccupations.
                getBinding().frameError.showError(App.getErrorMessage(e));
            }
        }));
    }

    /**
     * Only reached after occupations load for a vendor account. This list has no placeholder, so
     * data indexes map directly to spinner positions, and with no matching id the first business
     * type is selected.
     */
    private void loadBusinessTypes() {
        getBinding().frameError.setLoading(true);
        getBinding().layoutContent.setVisibility(View.GONE);
        String actionUrl = "https://onta-app.com/onta/api/mobile/v1/business_types";
        RequestManager.add(new JsonRequest<>(this, Request.Method.GET, actionUrl, "getBusinessTypes", new JsonRequest.ResponseListener<Pair<Integer, ArrayList<NamedModel>>>() {
            @Override public Pair<Integer, ArrayList<NamedModel>> parseResponse(JsonRequest<Pair<Integer, ArrayList<NamedModel>>> request, JSONObject response) throws JSONException, VolleyError {
                ApiResponse apiResponse = new ApiResponse(response);
                ArrayList<NamedModel> businessTypes = new ArrayList<>(apiResponse.getDataArray().length());
                // Reads the vendor profile that onViewReady creates for vendor accounts.
                long selectedID = user.getVendorProfile().getBusinessTypeId();
                int selectedPosition = 0;

                for (int index = 0; index < apiResponse.getDataArray().length(); index++) {
                    NamedModel businessType = new NamedModel(apiResponse.getDataArray().optJSONObject(index));
                    if (businessType.getId() == selectedID) selectedPosition = index;

                    businessTypes.add(businessType);
                }

                return new Pair<>(selectedPosition, businessTypes);
            }

            @Override public void onSuccess(JsonRequest<Pair<Integer, ArrayList<NamedModel>>> request, Pair<Integer, ArrayList<NamedModel>> response) {
                getBinding().txtBusinessType.setAdapter(WidgetUtils.createListAdapter(response.second));
                getBinding().txtBusinessType.setSelection(response.first);
                getBinding().layoutContent.setVisibility(View.VISIBLE);
                getBinding().frameError.hideAll();
            }

            @Override public void onError(JsonRequest<Pair<Integer, ArrayList<NamedModel>>> request, VolleyError e) {
                App.logError(request.getLogTag(), e, false);
                getBinding().frameError.showError(App.getErrorMessage(e));
            }
        }));
    }

    protected void submitProfile() {
        // Example: edit mode with id 42 targets "users/42" with PUT; registration targets
        // "users/registration" with POST.
        String actionUrl = "https://onta-app.com/onta/api/mobile/v1/" + (editMode ? "users/" + user.getId() : "users/registration");
        ProgressDialog dialog = DialogUtils.showProgressDialog(this);
        int method = editMode ? Request.Method.PUT : Request.Method.POST;

        // The lists are converted again here because removing a chip changes only the list, not
        // the array stored on the user when the chips were drawn.
        user.setVisitedCountries(toCountryNames(countries));
        // The current messaging token is sent with the profile and later posted by
        // FcmPostTokenService after registration.
        user.setFcmToken(FirebaseInstanceId.getInstance().getToken());
        user.setSpokenLanguages(toIdArray(languages));
        user.setInterests(toIdArray(interests));

        RequestManager.add(new JsonRequest<>(this, method, actionUrl, "profileSetup", user, new JsonRequest.ResponseListener<UserModel>() {
            @Override public UserModel parseResponse(JsonRequest<UserModel> request, JSONObject response) throws JSONException, VolleyError {
                ApiResponse apiResponse = new ApiResponse(response);

                // When the response carries a token, the new id and bearer token are stored on the
                // user and persisted to Session.
                if (apiResponse.hasToken()) {
                    user.setId(apiResponse.getId());
                    user.setContactInfo(apiResponse.getBearerToken());

                    Session.getInstance(getContext())
                            .withAuthToken(apiResponse.getBearerToken())
                            .withId(apiResponse.getId())
                            .save(getContext());
                }

                // Returns the same user instance that was sent, so onSuccess and the fields refer
                // to one object.
                return user;
            }

            @Override public void onSuccess(JsonRequest<UserModel> request, UserModel response) {
                // The path returned by moveToUpload replaces the photo path before user is handed
                // to the upload service.
                user.setProfilePhoto(App.getInstance().moveToUpload(user.getProfilePhoto()));
                trackProfileEvent(response);
                // A new registration opens the privacy settings screen, starts the photo upload
                // and posts the token; an edit starts an upload only for a non-blank local path
                // and then turns notifications on in AppSettings.
                if (!editMode) {
                    startActivity(new Intent(getContext(), ProfileSetupPrivacySettingActivity.class)
                            .putExtra(UserModel.class.getSimpleName(), user));

                    startService(new Intent(getContext(), PhotoProfileUploadService.class)
                            .putExtra(UserModel.class.getSimpleName(), user));

                    FcmPostTokenService.start(getContext(), user.getFcmToken());
                } else if (!StringUtils.isBlank(user.getProfilePhoto()) && !StringUtils.startsWithIgnoreCase(user.getProfilePhoto(),"http")) {
                    startService(new Intent(getContext(), PhotoProfileUploadService.class)
                            .putExtra(UserModel.class.getSimpleName(), user));

                    AppSettings settings = AppSettings.getInstance(getContext());
                    settings.setNotificationVisible(true);
                    settings.save(getContext());
                }

                // finished is set before finish so onDestroy keeps the photo file that the upload
                // refers to.
                DialogUtils.dismissDialog(dialog);
                setResult(RESULT_OK);

                finished = true;
                finish();
            }

            @Override public void onError(JsonRequest<UserModel> request, VolleyError e) {
                // The error body is parsed to read the server's status code.
                ApiResponse response = ApiResponse.fromVolleyError(e);
                DialogUtils.dismissDialog(dialog);
                // 10035: nickname already taken
                if (response.getStatusCode() == 10035)
                    DialogUtils.showError(getContext(), R.string.errorDuplicateNickName);
                else {
                    // Every other failure is logged and shown with its message.
                    App.logError(request.getLogTag(), e, true);
                    DialogUtils.showError(getContext(), App.getErrorMessage(e));
                }
            }
        }));
    }

    @Override protected void onDestroy() {
        // The picked or received photo is discarded only when the profile was not submitted
        // successfully, and kept through a configuration change, whose saved user still names it.
        if (!finished && !isChangingConfigurations()) StorageUtils.deleteCacheFile(this, photoFile);
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(photoReceiver);
        super.onDestroy();
    }

    /**
     * The previous photoFile is deleted before photoFile is reassigned, so only the replaced file
     * is removed while the new one is kept.
     */
    @Override public void onFilePicked(ImagePicker dialog, File file) {
        GlideModule.loadImageNoCache(getPhotoView(), file.getAbsolutePath());
        StorageUtils.deleteCacheFile(this, photoFile);

        user.setProfilePhoto(file.getAbsolutePath());
        photoFile = file;
    }

    @Override public void onPickError(ImagePicker dialog, Exception e) {
        // Pick failures are logged and shown to the user; the current photo is left as it was.
        App.logError("captureProfile", e, true);
        DialogUtils.showError(this, App.getErrorMessage(e));
    }

    @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Branches on the id of the selected view; each branch writes one spinner's value into the
        // model.
        if (view.getId() == R.id.txtSex) {
            user.getProfile().setSex(position == 0);
        } else if (view.getId() == R.id.txtOccupation) {
            NamedModel occupation = (NamedModel) parent.getItemAtPosition(position);
            // The placeholder's id 0 is stored as null, clearing the occupation.
            user.getProfile().setOccupationId(occupation.getId() != 0 ? occupation.getId() : null);
        } else if (view.getId() == R.id.txtPosition && user.getVendorProfile() != null) {
            // Only vendors have a vendor profile; the position list is hidden for the other types.
            NamedModel position1 = (NamedModel) parent.getItemAtPosition(position);
            user.getVendorProfile().setVendorPositionId(position1.getId() != 0 ? position1.getId() : null);
            user.getVendorProfile().setVendorPosition(position1);
        } else if (view.getId() == R.id.txtBusinessType && user.getVendorProfile() != null) {
            NamedModel businessType = (NamedModel) parent.getItemAtPosition(position);
            // Business types have no placeholder, so the id is stored as is.
            user.getVendorProfile().setBusinessTypeId(businessType.getId());
        }
    }

    @Override public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Command handler bound to the layout and to each chip; it starts pickers and search screens,
     * removes chips and opens the birthday picker.
     */
    @Override public void onCommandExecuted(View view) {
        if (view.getId() == R.id.btnTakeMedia) {
            cameraDialog.start();
        } else if (view.getId() == R.id.btnChooseMedia) {
            galleryDialog.start();
        } else if (view.getId() == R.id.txtHometown) {
            // Each search screen receives the current list under "extra.initial.result" and
            // returns its result to onActivityResult.
            super.startActivityForResult(new Intent(this,
                    ProfileSearchCityDomicileActivity.class), REQUEST_CITY_DOMICILE);
        } else if (view.getId() == R.id.txtCountry) {
            super.startActivityForResult(new Intent(this,
                    ProfileSearchCountryVisitedActivity.class)
                    .putExtra("extra.initial.result", countries), REQUEST_SELECT_MULTIPLE_COUNTRY);
        } else if (view.getId() == R.id.txtLanguage) {
            super.startActivityForResult(new Intent(this,
                    ProfileSearchLanguageSpokenActivity.class)
                    .putExtra("extra.initial.result", languages), REQUEST_SELECT_MULTIPLE_LANGUAGE);
        } else if (view.getId() == R.id.txtInterest) {
            super.startActivityForResult(new Intent(this,
                    ProfileSearchInterestActivity.class)
                    .putExtra("extra.initial.result", interests), REQUEST_SELECT_MULTIPLE_INTEREST);
        } else if (view.getId() == R.id.btnClose) {
            // The close button's tag is its chip binding and the chip root's tag is the backing
            // list, both set in addChipViews, so the chip leaves its row and its item leaves the
            // list; the user's arrays are rebuilt in submitProfile.
            RemovableTagBinding binding = (RemovableTagBinding) view.getTag();
            ArrayList results = (ArrayList) binding.getRoot().getTag();

            ((ViewGroup) binding.getRoot().getParent()).removeView(binding.getRoot());
            results.remove(binding.getItem());

            // Clearing the command detaches this handler from the removed chip's binding.
            binding.setCommand(null);
        } else if (view.getId() == R.id.txtBirthday) {
            // The picker opens at the saved birth date or today, and allows dates from 150 years
            // ago up to now.
            Calendar calendar = Calendar.getInstance();
            Calendar maxDate = Calendar.getInstance();
            Calendar minDate = Calendar.getInstance();
            calendar.setTimeInMillis(user.getProfile().getBirthDate() == null
                    ? System.currentTimeMillis() : user.getProfile().getBirthDate());
            minDate.add(Calendar.YEAR, -150);
            new DatePickerDialog.Builder(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)).setMaxDate(maxDate)
                    .setMinDate(minDate)
                    .build()
                    .show(getSupportFragmentManager(), null);
        }
    }

    /**
     * Returns null rather than an empty array for a null or empty list. Example: items with ids 3
     * and 9 give {3, 9}.
     */
    static long[] toIdArray(ArrayList<? extends NamedModel> languages) {
        if (!CollectionUtils.isEmpty(languages)) {
            long[] idArray = new long[languages.size()];

            for (int i = 0; i < idArray.length; i++)
                idArray[i] = languages.get(i).getId();

            return idArray;
        }

        return null;
    }

    /**
     * Draws the chips, then returns their ids for the user model.
     */
    static long[] populateNamedChips(FlowLayout parent, ArrayList<? extends NamedModel> list, CommandHandler handler) {
        addChipViews(parent, list, handler);
        return toIdArray(list);
    }

    /**
     * Collects each country's code in list order; null for a null or empty list.
     */
    static String[] toCountryNames(List<CountryModel> names) {
        if (!CollectionUtils.isEmpty(names)) {
            String[] nameArray = new String[names.size()];

            for (int i = 0; i < nameArray.length; i++)
                nameArray[i] = names.get(i).getCountryCode();

            return nameArray;
        }

        return null;
    }

    /**
     * Collects each city's country code in list order; null for a null or empty list.
     */
    static String[] toCityNames(List<CityModel> names) {
        if (!CollectionUtils.isEmpty(names)) {
            String[] nameArray = new String[names.size()];

            for (int i = 0; i < nameArray.length; i++)
                nameArray[i] = names.get(i).getCountryCode();

            return nameArray;
        }

        return null;
    }

    /**
     * Clears the row and inflates one removable chip per item; a null or empty list just leaves
     * the row empty.
     */
    static void addChipViews(FlowLayout parent, List<? extends NamedModel> list, CommandHandler handler) {
        if (!CollectionUtils.isEmpty(list)) {
            parent.removeAllViews();
            for (int i = 0; i < list.size(); i++) {
                RemovableTagBinding itemBinding = RemovableTagBinding.inflate(
                        LayoutInflater.from(parent.getContext()),
                        null,
                        false);

                itemBinding.setItem(list.get(i));
                // The root is tagged with the list instance itself, so the close command removes
                // from that same list.
                itemBinding.getRoot().setTag(list);
                itemBinding.btnClose.setTag(itemBinding);

                parent.addView(itemBinding.getRoot());
                // The command handler is set after the chip is added to the row.
                itemBinding.setCommand(handler);
            }
        } else parent.removeAllViews();
    }

    static String[] populateCountryChips(FlowLayout parent, List<CountryModel> list, final CommandHandler handler) {
        // Draws the chips and returns the country codes.
        addChipViews(parent, list, handler);
        return toCountryNames(list);
    }

    static String[] populateCityChips(FlowLayout parent, List<CityModel> list, final CommandHandler handler) {
        // Draws the chips and returns toCityNames' array.
        addChipViews(parent, list, handler);
        return toCityNames(list);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The save menu item validates and submits just like the submit button.
        if (item.getItemId() == R.id.actionMenuSave) {
            if (FormValidator.validateAll(inputViews, getFormRoot())) {
                submitProfile();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * An edit logs "edit_profile" with no parameters; a registration sets the analytics user id
     * and logs "register" with the id and the launching intent's "extra_type" string.
     */
    private void trackProfileEvent(UserModel user) {
        if (editMode) {
            App.getInstance().getAnalytics().logEvent("edit_profile", new Bundle());
        } else {
            Bundle params = new Bundle();
            params.putLong("id", user.getId());
            params.putString("extra_type", super.getIntent().getStringExtra("extra_type"));
            App.getInstance().getAnalytics().setUserId(String.valueOf(user.getId()));
            App.getInstance().getAnalytics().logEvent("register", params);
        }
    }
}
