/*
 * Drives a screen for composing a timeline post or question with a message, a location and
 * attached photos or videos, and then publishing it. Media comes from the gallery and camera
 * pickers, a video recorder, a custom camera screen, or content shared into the app; it is resized
 * or compressed, then shown as a strip of thumbnails with one flagged item previewed large. Saving
 * runs a fixed sequence: the post is created through a JSON request with its removed flag set,
 * each media file is uploaded against the returned post id on a worker thread, and a PUT then
 * clears the flag. Success marks the activity so that onDestroy keeps the media files; otherwise
 * it deletes them from the cache.
 */
package id.code.onta.android.activity.timeline;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.commonsware.cwac.cam2.AbstractCameraActivity;
import com.commonsware.cwac.cam2.ChronoType;
import com.commonsware.cwac.cam2.Facing;
import com.commonsware.cwac.cam2.VideoRecorderActivity;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.loopj.android.http.RequestParams;
import com.zalravex.onta.android.activity.MarketplaceActivity;
import com.zalravex.onta.android.activity.NotifiableBindingActivity;
import com.zalravex.onta.android.activity.timeline.TimelineListener;
import com.zalravex.travelensa.view.activites.Camera.CameraActivity;

import cz.msebera.android.httpclient.Header;

import id.code.commons.android.model.Model;
import id.code.commons.android.model.OnModelSelectedListener;
import id.code.commons.android.model.Session;
import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.util.DialogUtils;
import id.code.commons.android.util.ImagePicker;
import id.code.commons.android.util.StorageUtils;
import id.code.commons.android.util.IoUtils;
import id.code.commons.android.util.StringUtils;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.activity.home.MainActivity;
import id.code.onta.android.activity.profile.ProfileSearchCityDomicileActivity;
import id.code.onta.android.binding.MediaChooseDialogBinding;
import id.code.onta.android.binding.TimelinePostBinding3;
import id.code.onta.android.component.AnimationEndListener;
import id.code.onta.android.component.GlideModule;
import id.code.onta.android.component.RemoteConfig;
import id.code.onta.android.component.login.ExternalLoginHandler;
import id.code.onta.android.component.login.FacebookLoginHandler;
import id.code.onta.android.component.notification.MapHelper;
import id.code.onta.android.component.notification.VideoCompressor;
import id.code.onta.android.component.service.FcmPostTokenService;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.CityModel;
import id.code.onta.android.model.group.GroupModel;
import id.code.onta.android.model.inbox.InboxModel;
import id.code.onta.android.model.timeline.TimelineMediaModel;
import id.code.onta.android.model.timeline.TimelinePostModel;
import id.code.onta.android.model.user.UserModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own data-binding handler, thumbnail selection listener, picker callback,
 * Facebook login listener and video compression listener, so every asynchronous result comes back
 * through one of the methods below.
 */
public class TimelineCreateActivity extends NotifiableBindingActivity<TimelinePostBinding3> implements
        TimelineListener, OnModelSelectedListener, ImagePicker.PickerCallback, ExternalLoginHandler.ExternalLoginListener,
        VideoCompressor.CompressListener {
    /**
     * Gallery and camera pickers are built in onCreate only once an auth token exists; activity
     * results and permission results are forwarded to both.
     */
    private ImagePicker galleryPicker;
    private ImagePicker cameraPicker;
    /**
     * Holds the attached media in insertion order; its items list is read and changed directly by
     * the activity and is the list that gets uploaded.
     */
    private MediaAdapter mediaAdapter;

    /**
     * Used to delay revealing the media views until the media container animation has had time to
     * run.
     */
    private Handler handler = new Handler();
    private Geocoder geocoder;

    /**
     * Set only after the PUT succeeds; onDestroy reads it to choose between deleting the cached
     * media and posting an inbox event.
     */
    private boolean postSucceeded;
    /**
     * Mirrors the share switch and is reset to false when the Facebook login activity returns
     * without RESULT_OK.
     */
    private boolean shareToFacebook;
    private FacebookLoginHandler facebookLoginHelper;

    private ProgressDialog progressDialog;

    /**
     * Optional group passed in the starting intent; when absent the post is sent with group id 0.
     */
    private GroupModel group;
    private AlertDialog attachDialog;

    /**
     * Bound to the layout in onViewReady and replaced by the server's copy after the create
     * request is parsed, so later steps use the server-assigned id.
     */
    private TimelinePostModel post;
    /**
     * Blocking loopj client used for media uploads; it carries the Authorization header added in
     * onCreate.
     */
    private com.loopj.android.http.SyncHttpClient httpClient;
    /**
     * Counters shared between uploadMediaFiles and checkUploadsFinished; they are reset at the
     * start of each upload batch.
     */
    private int uploadSuccessCount = 0;
    private int uploadFailureCount = 0;
    private int uploadCompletedCount = 0;
    private int uploadTotalCount = 0;

    @Override
    protected int getBindingLayout() {
        return R.layout.activity_timeline_create;
    }

    /**
     * A thumbnail tap arrives here from MediaViewHolder and makes that item the previewed and
     * flagged one.
     */
    @Override
    public void onModelSelected(int position, Model model)
    {
        selectMediaItem(position, (TimelineMediaModel) model);
    }

    /**
     * When compression fails, the uncompressed media model passed as user data is attached
     * unchanged.
     */
    @Override
    public void onCompressFailed(File file, Object userData, Exception error)
    {
        // use original video
        addMediaModel((TimelineMediaModel) userData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The client is created once per instance and kept, so the header added below is not
        // duplicated on this path.
        if (this.httpClient == null) {
            this.httpClient = new com.loopj.android.http.SyncHttpClient(false, 80, 443);
        }

        String token = Session.getInstance(this).getAuthToken();

        // Without a token onCreate stops here, leaving the adapter and pickers null; onViewReady
        // guards its picker calls against this.
        if (StringUtils.isBlank(token)) {
            return;
        }

        this.httpClient.addHeader("Authorization", token);

        if (Session.getInstance(super.getContext()).getAuthToken() == null) {
            super.startActivity(new Intent(TimelineCreateActivity.this, MainActivity.class));
            super.finish();
        } else {
            this.mediaAdapter = new MediaAdapter(this);

            // Request code 2 and permission code 5 belong to the gallery picker; the maximum image
            // dimension comes from remote config and picked images are resized to it.
            this.galleryPicker = ImagePicker.createGalleryPicker(this, this, 2)
                    .setRationaleMessage(R.string.permission_gallery_rationale)
                    .setDeniedMessage(R.string.permission_gallery_required)
                    .setLoadingMessage(R.string.loading)
                    .setMediaType(3)
                    .setPermissionRequestCode(5)
                    .setMaxSize((float) RemoteConfig.getInstance().getImageDimension())
                    .setShowProgress(true)
                    .setResize(true);

            // Request code 3 and permission code 6 belong to the camera picker;
            // launchCameraCapture also uses request code 3, so its results pass through this
            // picker as well as the branch in onActivityResult.
            this.cameraPicker = ImagePicker.createCameraPicker(this, this, 3)
                    .setRationaleMessage(R.string.permission_camera_rationale)
                    .setDeniedMessage(R.string.permission_camera_required)
                    .setLoadingMessage(R.string.loading)
                    .setMediaType(3)
                    .setPermissionRequestCode(6)
                    .setMaxSize((float) RemoteConfig.getInstance().getImageDimension())
                    .setShowProgress(true)
                    .setResize(true);

            // The media panel starts invisible rather than gone, keeping its space until the
            // add-media animation shows it.
            super.getBinding().mediaContainer.setVisibility(View.INVISIBLE);
            this.hideMediaViews();
            super.setTitle(R.string.addPost);
        }
    }

    @Override
    public void onViewReady(Bundle savedInstanceState)
    {
        // Thumbnails scroll horizontally in one row.
        super.getBinding().recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        super.getBinding().recyclerView.setAdapter(this.mediaAdapter);
        // A fresh post model is bound to the layout so form fields write straight into it.
        super.getBinding().setModel(this.post = new TimelinePostModel());
        super.getBinding().setHandler(this);
        super.getBinding().setTimelineListener(this);
        super.setDisplayHomeAsUpEnabled(true);

        // The group arrives as a parcelable extra keyed by the GroupModel simple class name.
        this.group = super.getIntent().getParcelableExtra(GroupModel.class.getSimpleName());
        // The request id is the current time in milliseconds, which differs between posts made at
        // different moments.
        this.post.setRequestId(System.currentTimeMillis());

        // handle content shared to this app
        this.geocoder = new Geocoder(this);
        String actionIntent = super.getIntent().getAction();
        final String typeIntent = super.getIntent().getType();
        // Dialog shown when content is shared in without a session; its only button opens the
        // marketplace screen and closes this one, and it cannot be cancelled.
        final AlertDialog.Builder builder = new AlertDialog.Builder(super.getBinding().getRoot().getContext())
                .setPositiveButton(super.getBinding().getRoot().getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(new Intent(getContext(), MarketplaceActivity.class));
                        finish();
                    }
                })
                .setCancelable(false)
                .setMessage(R.string.errorUnauthorized);

        // Handles a single item shared from another app: text fills the message field, an image
        // comes from EXTRA_STREAM, and a video from the first ClipData item; each media URI goes
        // through the gallery picker as if picked there.
        if (actionIntent != null && actionIntent.equalsIgnoreCase("android.intent.action.SEND")){

            if (Session.getInstance(super.getContext()).getAuthToken() == null) {
                this.hideMediaPanel();
                builder.show();
            } else {
                // Assumes the sharing intent carries a MIME type; other type prefixes are ignored.
                if (typeIntent.startsWith("text")) {
                    super.getBinding().commentField.setText(super.getIntent().getStringExtra(Intent.EXTRA_TEXT));

                } else if (typeIntent.startsWith("image")){
                    if (galleryPicker != null) {
                        Uri intentImage = (Uri) super.getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                        galleryPicker.onImageUri(intentImage);
                    }
                } else if (typeIntent.startsWith("video")) {
                    if (this.galleryPicker != null) {
                        galleryPicker.onImageUri(super.getIntent().getClipData().getItemAt(0).getUri());
                    }
                }
            }
        } else if (actionIntent != null && actionIntent.equalsIgnoreCase("android.intent.action.SEND_MULTIPLE")) {
            if (Session.getInstance(super.getContext()).getAuthToken() == null) {
                this.hideMediaPanel();
                builder.show();
            } else {
                final ContentResolver resolver = this.getContext().getContentResolver();
                // For several shared items the type of each URI is resolved through the
                // ContentResolver; images and videos both go to the gallery picker and items of
                // any other or unknown type are skipped.
                for (int i = 0; i < super.getIntent().getClipData().getItemCount(); i++) {
                    Uri intentUri = super.getIntent().getClipData().getItemAt(i).getUri();
                    String intentType = resolver.getType(intentUri);

                    Log.d("intentType", "Type for index " + i + ": " + intentType);

                    if (intentType != null && intentType.startsWith("image")) {
                        if (this.galleryPicker != null) {
                            galleryPicker.onImageUri(intentUri);
                        }
                    } else if (intentType != null && intentType.startsWith("video")) {
                        if (this.galleryPicker != null) {
                            galleryPicker.onImageUri(intentUri);
                        }
                    }
                }
            }
        }

        // The isQa extra switches the screen into question mode: photo container shown, video
        // container hidden, and title, photo button and hints reworded.
        if (getIntent() != null && getIntent().getExtras() != null){

            Bundle extras = getIntent().getExtras();

            if (extras.containsKey("isQa")){

                boolean isQa = extras.getBoolean("isQa");

                post.setQa(isQa);
                if (isQa){
                    getBinding().photoContainer.setVisibility(View.VISIBLE);
                    getBinding().videoContainer.setVisibility(View.GONE);
                    setTitle(getString(R.string.addQuestion));
                    getBinding().photoButton.setText(getString(R.string.addMediaOptional));
                    getBinding().commentField.setHint(getString(R.string.whatIsYourQuestion));
                }
            } else {
                post.setQa(false);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.actionMenuSave) {
            // Checks run in order and stop at the first failure: the message must not be blank, a
            // normal post needs a place from the place picker, and a question needs a city from
            // the city search.
            if (StringUtils.isBlank(super.getBinding().commentField.getText().toString())) {
                super.getBinding().commentField.setError(super.getString(R.string.errorMessageMustBeFilled));
                Snackbar.make(super.getBinding().getRoot(), R.string.errorMessageMustBeFilled, Snackbar.LENGTH_SHORT).show();

            } else  if (StringUtils.isBlank(this.post.getLocationName()) && !this.post.isQa()) {
                super.getBinding().hometownButton.setError(super.getString(R.string.errorLocationMustBeFilled));
                Snackbar.make(super.getBinding().getRoot(), R.string.errorLocationMustBeFilled, Snackbar.LENGTH_SHORT).show();
            } else if (StringUtils.isBlank(this.post.getCityName()) && this.post.isQa()) {
                super.getBinding().locationButton.setError(super.getString(R.string.errorLocationMustBeFilled));
                Snackbar.make(super.getBinding().getRoot(), R.string.errorLocationMustBeFilled, Snackbar.LENGTH_SHORT).show();
            } else {
                // The session is checked again right before submitting; without a token only a
                // snackbar is shown.
                if (Session.getInstance(super.getContext()).getAuthToken() == null) {
                    Snackbar.make(getBinding().getRoot(), this.getText(R.string.errorUnauthorized), Snackbar.LENGTH_LONG).show();
                } else {
                    this.submitPost();
                }
            }
        }

        // Every item, including save, is still passed to the superclass so it can handle home-up
        // navigation and similar items.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the preview, thumbnail strip, count label and action button while leaving the media
     * container itself in place.
     */
    private void hideMediaViews()
    {
        super.getBinding().actionButton.setVisibility(View.GONE);
        super.getBinding().previewImage.setVisibility(View.GONE);
        super.getBinding().recyclerView.setVisibility(View.GONE);
        super.getBinding().mediaCountLabel.setVisibility(View.GONE);
    }

    /**
     * Used when shared content cannot be accepted; unlike hideMediaViews it also removes the
     * container from the layout.
     */
    private void hideMediaPanel()
    {
        this.hideMediaViews();
        super.getBinding().mediaContainer.setVisibility(View.GONE);
    }

    @Override
    public void onCommandExecuted(View actionView)
    {
        // Dispatches every button bound to this handler by view id, including the buttons inside
        // the attach dialog.
        if (actionView.getId() == R.id.btnAddMedia) {
            Animation animIn = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
            Animation animOut = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);

            // fillAfter keeps each view in its end position after the animation, since the
            // animations do not change real layout positions.
            animOut.setFillAfter(true);
            animIn.setFillAfter(true);
            super.getBinding().mediaContainer.startAnimation(animIn);
            super.getBinding().mediaContainer.setVisibility(View.VISIBLE);
            super.getBinding().photoButton.startAnimation(animOut);
        } else if (actionView.getId() == R.id.btnClose) {
            // Reverse of opening: the container slides out right and the photo button slides back
            // in, and the container becomes invisible only when its animation ends.
            Animation animIn = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
            Animation animOut = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);

            animOut.setFillAfter(true);
            animIn.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    TimelineCreateActivity.super.getBinding().mediaContainer.setVisibility(View.INVISIBLE);
                }
            });

            super.getBinding().mediaContainer.startAnimation(animIn);
            super.getBinding().photoButton.startAnimation(animOut);
        } else if (actionView.getId() == R.id.btnLocation) {
            // The progress dialog stays up until the place picker returns to onActivityResult with
            // request code 1, or until Play Services turns out to be unavailable.
            this.progressDialog = DialogUtils.showProgressDialog(this);

            try {
                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();

                super.startActivityForResult(builder.build(this), 1);
            } catch (GooglePlayServicesRepairableException|GooglePlayServicesNotAvailableException error) {
                DialogUtils.dismissDialog(progressDialog);
            }
        } else if (actionView.getId() == R.id.btnTakeMedia) {
            this.showAttachDialog();
        }
        else if (actionView.getId() == R.id.btnTakeVideo) {
            // The attach dialog is dismissed before starting capture so it is not left behind on
            // return.
            DialogUtils.dismissDialog(this.attachDialog);

            // Recorded videos are named after the current millisecond; if the movies directory
            // cannot be created the file goes under the picker's capture directory instead.
            File target = new File(App.getInstance().getMoviesDir(), System.currentTimeMillis() + ".mp4");
            if (!target.getParentFile().exists() && !target.getParentFile().mkdirs()) {
                target = StorageUtils.ensureParentDir(new File(ImagePicker.getCaptureDirectory(TimelineCreateActivity.this), System.currentTimeMillis() + ".mp4"));
            }

            // The recorder's result returns with request code 4; the duration limit is converted
            // from seconds to milliseconds, for example a 60 second config gives 60000.
            super.startActivityForResult(
                    new VideoRecorderActivity.IntentBuilder(this)
                            .quality(AbstractCameraActivity.Quality.HIGH)
                            .sizeLimit(157286400) // 150mb
                            .durationLimit(RemoteConfig.getInstance().getVideoMaxDurationSecond() * 1000)
                            .chronoType(ChronoType.COUNT_DOWN)
                            .facing(Facing.BACK)
                            .to(target)
                            .updateMediaStore()
                            .requestPermissions()
                            .build(), 4);
        }
        else if (actionView.getId() == R.id.btnChooseMedia) {
            // The choose button opens the custom camera screen with actionMode false, and the
            // take-photo button with true; both results come back with request code 3.
            launchCameraCapture(false);
        } else if (actionView.getId() == R.id.btnTakePhoto) {
            DialogUtils.dismissDialog(this.attachDialog);

            launchCameraCapture(true);
        } else if (actionView.getId() == R.id.btnRemove) {
            // Removes only the first flagged item, deletes its cached file, then selects a
            // neighbour; the loop returns right after one removal, so the shifting indices are
            // never read again.
            int beforeSize = this.mediaAdapter.getItemCount();
            for (int i = 0 ; i < beforeSize ; i++) {
                TimelineMediaModel media = this.mediaAdapter.items.get(i);
                if (media.isFlagged()) {
                    this.mediaAdapter.items.remove(i);
                    this.mediaAdapter.notifyItemRemoved(i);
                    int itemCount = this.mediaAdapter.getItemCount();

                    StorageUtils.deleteCacheFile(this, new File(media.getMediaPath()));

                    // When the last item is removed, the message field's top padding is restored
                    // and its hint goes back to the question or status prompt before the media
                    // views are hidden.
                    if (itemCount == 0) {
                        int margin = super.getBinding().commentField.getPaddingStart();
                        super.getBinding().commentField.setPaddingRelative(margin, margin, margin, margin);
                        if (post.isQa()){
                            super.getBinding().commentField.setHint(getString(R.string.whatIsYourQuestion));
                        } else {
                            super.getBinding().commentField.setHint(R.string.whatAreYouDoing);
                        }
                        this.hideMediaViews();
                        return;
                    }

                    // The item that slid into the removed slot becomes selected; if the last item
                    // was removed the selection wraps to the first. Example: with three items and
                    // index 2 removed, itemCount is 2, so index 0 is selected.
                    if (i < itemCount) {
                        this.selectMediaItem(i, this.mediaAdapter.items.get(i));
                    } else {
                        this.selectMediaItem(0, this.mediaAdapter.items.get(0));
                    }

                    return;
                }
            }

        } else if (actionView.getId() == R.id.btnCityCountry) {
            // City search results come back with request code 7 and fill the question's city.
            super.startActivityForResult(new Intent(this, ProfileSearchCityDomicileActivity.class), 7);
        }
    }

    /**
     * Opens the custom camera screen, whose result is handled with request code 3; actionMode
     * tells it which mode to open in, and the type extra asks for both images and videos.
     */
    private void launchCameraCapture(boolean actionMode)
    {
        Intent intent = new Intent(getContext(), CameraActivity.class);
        intent.putExtra("actionMode", actionMode);
        intent.putExtra("type", "image/* video/*");
        startActivityForResult(intent, 3);
    }

    /**
     * Every result is forwarded to both pickers first, so picker-owned request codes 2 and 3 are
     * handled there, then the codes owned by this screen are checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        this.galleryPicker.onActivityResult(requestCode, resultCode, data);
        this.cameraPicker.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the place picker; a non-OK result with data shows the status message,
        // and a result without data only closes the progress dialog.
        if (requestCode == 1 && data != null) {
            if (resultCode != RESULT_OK) {
                DialogUtils.dismissDialog(progressDialog);

                DialogUtils.showError(this, PlacePicker.getStatus(this, data).getStatusMessage());

                return;
            }

            final Place place = PlacePicker.getPlace(this, data);
            // Reverse geocoding runs on the thread pool; the result fills the post's locality,
            // coordinates, country code and place id, and the progress dialog is closed in every
            // outcome.
            new AsyncTask<Void, Void, MapHelper.PlaceCountryInfo>() {
                @Override
                protected MapHelper.PlaceCountryInfo doInBackground(Void... voids) {
                    return MapHelper.getPlaceCountry(geocoder, place);
                }

                @Override
                protected void onPostExecute(MapHelper.PlaceCountryInfo placeCountryInfo) {
                    DialogUtils.dismissDialog(progressDialog);

                    if (placeCountryInfo == null) {
                        DialogUtils.showError(getContext(), R.string.errorFailedToGetLocation);
                    } else {
                        post.setLocationName(placeCountryInfo.getLocality());
                        post.setLocationLat(Double.valueOf(placeCountryInfo.getPlace().getLatLng().latitude));
                        post.setLocationLng(Double.valueOf(placeCountryInfo.getPlace().getLatLng().longitude));
                        post.setLocationCountryCode(placeCountryInfo.getAddress().getCountryCode());
                        post.setLocationId(placeCountryInfo.getPlace().getId());

                        // The chosen coordinates are also kept as the location button's tag, next
                        // to the locality shown as its text.
                        getBinding().hometownButton.setTag(placeCountryInfo.getPlace().getLatLng());
                        getBinding().hometownButton.setText(placeCountryInfo.getLocality());
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (requestCode == 1) {
            DialogUtils.dismissDialog(progressDialog);
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            Uri videoUri = data.getData();

            // A recorded video is passed as capture-picked, which forces the video media type and
            // skips the size limit check in addPickedMedia.
            this.addPickedMedia(this.galleryPicker, new File(videoUri.getPath()), true);
        }  else if (requestCode == 7 && resultCode == RESULT_OK) {
            // The city model arrives under the extra key used by the city search screen and sets
            // both the city name and the country code.
            CityModel city = (CityModel) data.getParcelableExtra("extra.search.result.single");


            this.post.setCityName(city.getName());
            this.post.setLocationCountryCode(city.getCountryCode());


            // The button label joins city and country code, for example "Bandung, ID".
            String country = this.post.getCityName() + ", " + this.post.getLocationCountryCode();
            getBinding().locationButton.setText(country);
        } else if (requestCode == 3 && (resultCode == RESULT_OK || resultCode == 301)) {
            Log.d("uploadImage", "onactivityresult");
            // Results from the camera screen carry a JSON string of captured images and a list of
            // video URIs; any parse or copy-start error is swallowed and nothing further is
            // attached.
            if (data.getExtras().containsKey("imageItems")){
                Log.d("uploadImage", "data contains key");
                try {
                    JSONArray arrayImages = new JSONArray(data.getStringExtra("imageItems"));
                    addMediaFromJson(arrayImages);

                    ArrayList<Uri> videoUris = data.getParcelableArrayListExtra("videoUris");
                    Log.d("totalVideos", "total Videos: " + videoUris.size());
                    for (Uri uris : videoUris) {
                        Log.d("totalVideos", "uris: " + uris);
                        this.copyContentUriToFile(uris);
                    }
                } catch (Exception e) {
                    // ignore malformed capture results
                }
            }
        } else if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            // Request code from the Facebook SDK's login offset; anything but RESULT_OK turns the
            // share switch and flag off before the login helper sees the result.
            if (resultCode != RESULT_OK) {
                ((Switch) this.findViewById(R.id.switchShareFacebook)).setChecked(false);
                this.shareToFacebook = false;
            }

            this.facebookLoginHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Copies a content URI into the app's cache capture directory on the thread pool, then
     * attaches the copy on the main thread; failures to copy attach nothing.
     */
    private void copyContentUriToFile(final Uri input)
    {
        try {
            new AsyncTask<Void, Void, File>() {
                @Override
                protected File doInBackground(Void... voids) {
                    return executeOnBackground(voids);
                }

                @Override
                protected void onPostExecute(File result) {
                    onFileCopied(result);
                }

                // Returns the copied file, or null on any failure; a missing or unreadable source
                // also shows a dialog, moved onto the UI thread because this runs on a worker
                // thread.
                protected File executeOnBackground(Void... params) {
                    InputStream inputStream = null;
                    FileOutputStream outputStream = null;

                    try {
                        // Copies in 4096-byte chunks until read returns zero or -1; a null stream
                        // from the resolver leaves an empty output file that is still returned.
                        byte[] transferBuffer = new byte[4096];
                        int size;

                        File targetDirectory = new File(StorageUtils.joinPaths(StorageUtils.getCacheDirectory(TimelineCreateActivity.this.getContext()).getAbsolutePath(), "capture").toString());
                        File output = buildCaptureFile(targetDirectory);
                        inputStream = TimelineCreateActivity.this.getContentResolver().openInputStream(input);
                        outputStream = new FileOutputStream(output);

                        while (inputStream != null) {
                            size = inputStream.read(transferBuffer);

                            if (size > 0) {
                                outputStream.write(transferBuffer, 0, size);
                            } else {
                                break;
                            }
                        }

                        return output;
                    } catch (FileNotFoundException error) {
                        // dialogs can only be shown from the main thread
                        TimelineCreateActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext())
                                        .setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false)
                                        .setMessage(R.string.errorFileNotAccessible);

                                dialogBuilder.show();
                            }
                        });
                    } catch (Exception error) {
                        // copy failed, nothing is added
                    } finally {
                        // Both streams are closed whatever happened, output first.
                        IoUtils.closeQuietly(outputStream);
                        IoUtils.closeQuietly(inputStream);
                    }

                    return null;
                }

                // Null means the copy failed, so nothing is added.
                protected void onFileCopied(File result)
                {
                    if (result != null) {
                        addMediaFile(result);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception exc) {
            // ignore failures to start the copy task
        }
    }

    /**
     * Each object's localImageUrl becomes a photo item (media type 0); objects without that key
     * are skipped and the rest still added.
     */
    private void addMediaFromJson(JSONArray json)
    {
        for (int i = 0; i < json.length(); i++) {
            JSONObject item;
            try {
                item = json.getJSONObject(i);

                String path = item.getString("localImageUrl");
                this.addMediaModel(new TimelineMediaModel(0, path));
            } catch (JSONException error) {
                // skip invalid json object
                error.printStackTrace();
            }
        }
    }

    /**
     * Files from copyContentUriToFile are always treated as videos (media type 1).
     */
    private void addMediaFile(File file)
    {
        TimelineMediaModel media = new TimelineMediaModel(1, file.getPath());
        // The remote limit is in megabytes and multiplied by 1048576 to bytes; for example a limit
        // of 50 gives 52428800 bytes, and anything larger is refused with an error dialog.
        if (file.length() > RemoteConfig.getInstance().getVideoMaxSizeMb() * 1048576) {
            DialogUtils.showError(this, getString(R.string.errorVideoTooLarge, RemoteConfig.getInstance().getVideoMaxSizeMb()));
            return;
        }

        // Videos over 2 MiB (2097152 bytes) are compressed first and attached in onCompressed or
        // onCompressFailed; smaller ones are attached at once.
        if (file.length() > (2 * 1048576)) {
            Log.d("getVideo", "file length > 2mb");
            VideoCompressor.compress(this, file, media);
        } else {
            this.addMediaModel(media);
        }
    }

    /**
     * Used by copyContentUriToFile for the copy target.
     */
    private File buildCaptureFile(File directory)
    {
        // The file is named after the current time in milliseconds, with an .mp4 extension, in
        // the directory, which is made when missing.
        directory.mkdirs();
        CharSequence pathBuilder = StorageUtils.joinPaths(directory.getAbsolutePath(), System.currentTimeMillis() + ".mp4");
        return new File(pathBuilder.toString());
    }

    /**
     * Shows the take-photo, take-video and choose buttons; the activity is bound as their handler
     * so taps land in onCommandExecuted.
     */
    private void showAttachDialog()
    {
        final MediaChooseDialogBinding binding = MediaChooseDialogBinding.inflate(super.getLayoutInflater());

        this.attachDialog = new AlertDialog.Builder(this)
                .setView(binding.getRoot())
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clearing the handler on dismiss drops the binding's reference to the
                        // activity.
                        binding.setHandler(null);
                    }
                })
                .show();

        binding.setHandler(this);
    }

    /**
     * Both pickers receive each permission result and act on their own request code, 5 for the
     * gallery and 6 for the camera.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        this.galleryPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.cameraPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Files picked through either picker, including shared URIs fed to the gallery picker, arrive
     * here.
     */
    @Override
    public void onFilePicked(ImagePicker picker, File file)
    {
        this.addPickedMedia(picker, file, false);
    }

    /**
     * A file counts as video when it came from the recorder or the picker recognises its path as a
     * video; media type 1 is video and 0 is photo.
     */
    private void addPickedMedia(ImagePicker picker, File file, boolean isCapturePicked)
    {
        int mediaType = 0;
        if (isCapturePicked || picker.isVideoPath(file.getAbsolutePath())) {
            mediaType = 1;
        }
        TimelineMediaModel media = new TimelineMediaModel(mediaType, file.getAbsolutePath());

        // Picked videos over the remote size limit are refused and their cached copy deleted;
        // recorder videos skip this check.
        if (!isCapturePicked && mediaType == 1 && file.length() > RemoteConfig.getInstance().getVideoMaxSizeMb() * 1048576) {
            DialogUtils.showError(this, getString(R.string.errorVideoTooLarge, RemoteConfig.getInstance().getVideoMaxSizeMb()));
            StorageUtils.deleteCacheFile(this, file);
            return;
        }

        // Videos over 2 MiB go through the compressor with the media model as user data, so the
        // same model is attached once compression ends.
        if (mediaType == 1 && file.length() > (2 * 1048576)) {
            VideoCompressor.compress(this, file, media);
        }else {
            this.addMediaModel(media);
        }
    }

    /**
     * The compressed file replaces the original: the original is deleted from the cache and the
     * model's path now points to the compressed file.
     */
    @Override
    public void onCompressed(File originalFile, File compressedFile, Object userData)
    {
        TimelineMediaModel media = (TimelineMediaModel) userData;


        StorageUtils.deleteCacheFile(this, originalFile);
        media.setMediaPath(compressedFile.getAbsolutePath());
        this.addMediaModel(media);
    }

    /**
     * Appends an item, notifies the adapter of that one insertion and selects it, so the newest
     * media is always the previewed one.
     */
    private void addMediaModel(TimelineMediaModel media)
    {
        int insertPosition = this.mediaAdapter.items.size();
        this.mediaAdapter.items.add(media);
        this.mediaAdapter.notifyItemInserted(insertPosition);
        this.onCommandExecuted(super.getBinding().locationContainer);
        this.selectMediaItem(insertPosition, media);

        // On the first attachment the thumbnail strip is hidden, so the media views are revealed
        // after the platform's medium animation time and the message field's top padding is
        // removed so it sits under the preview.
        if (super.getBinding().recyclerView.getVisibility() != View.VISIBLE) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int margin = getBinding().commentField.getPaddingStart();
                    getBinding().commentField.setPaddingRelative(margin, 0, margin, margin);

                    getBinding().mediaCountLabel.setVisibility(View.VISIBLE);
                    getBinding().recyclerView.setVisibility(View.VISIBLE);
                    getBinding().previewImage.setVisibility(View.VISIBLE);
                    getBinding().actionButton.setVisibility(View.VISIBLE);
                }
            }, super.getResources().getInteger(android.R.integer.config_mediumAnimTime));
        }
    }

    @Override
    public void onPickError(ImagePicker picker, Exception error)
    {
        DialogUtils.showError(this, App.getErrorMessage(error));
        App.logError("imageCapture", error, true);
    }

    /**
     * Shows the chosen item in the large preview and makes it the only flagged item; the flag is
     * what btnRemove removes and what the thumbnail highlight shows.
     */
    public void selectMediaItem(int position, TimelineMediaModel selected)
    {
        ViewGroup.LayoutParams layoutInfo = super.getBinding().previewImage.getLayoutParams();
        int typeFormat = selected.getMediaType() == 0 ? R.string.mediaPhotoNumberFormat : R.string.mediaVideoNumberFormat;

        // Setting the preview height to the container's measured width makes it square.
        layoutInfo.height = super.getBinding().layoutContainer.getMeasuredWidth();

        super.getBinding().previewImage.setLayoutParams(layoutInfo);
        // The count label is one-based, for example "2 / 3" style text for the second of three
        // items, in the photo or video format by the item's media type.
        super.getBinding().mediaCountLabel.setText(super.getString(typeFormat, position + 1, this.mediaAdapter.getItemCount()));
        if (post.isQa()){
            super.getBinding().commentField.setHint(getString(R.string.whatIsYourQuestion));
        } else {
            super.getBinding().commentField.setHint(selected.getMediaType() == 0 ? R.string.saySomethingAboutThisPhoto : R.string.saySomethingAboutThisVideo);
        }
        // The new selection is flagged and redrawn first, then any other flagged item is cleared
        // and redrawn, leaving exactly one flagged item after each call.
        selected.setFlagged(true);
        GlideModule.loadImageNoCache(super.getBinding().previewImage, selected.getMediaPath());
        this.mediaAdapter.notifyItemChanged(position);
        for (int i = 0 ; i < this.mediaAdapter.getItemCount() ; i++) {
            TimelineMediaModel model = this.mediaAdapter.items.get(i);

            if (i != position && model.isFlagged()) {
                model.setFlagged(false);
                this.mediaAdapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Cancels any pending compression so its callback cannot reach a destroyed activity.
     */
    @Override
    protected void onDestroy()
    {
        VideoCompressor.cancel(this);

        // Without a successful post every attached file is deleted from the cache; after success
        // an empty InboxModel is posted on the default EventBus instead.
        if (!this.postSucceeded && this.mediaAdapter != null) {
            for (TimelineMediaModel m : this.mediaAdapter.items) {
                StorageUtils.deleteCacheFile(this, new File(m.getMediaPath()));
            }
        } else if (this.postSucceeded && this.mediaAdapter != null) {
            EventBus.getDefault().post(new InboxModel());
        }

        super.onDestroy();
    }

    /**
     * First step of publishing: creates the post with removed set to true, and leads into uploads
     * and then updatePost, which clears the flag once media is in place.
     */
    private void submitPost()
    {
        this.progressDialog = DialogUtils.showProgressDialog(this);
        this.post.setGroupId(this.group == null ? 0L : this.group.getId());
        this.post.setRemoved(true);

        // Request to the posts endpoint; parseResponse shares to Facebook and swaps in the
        // server's post, and onSuccess then starts the uploads.
        RequestManager.add(new JsonRequest<>(this,
                Request.Method.POST,
                "https://backend.example/app/api/mobile/v1/posts",
                "timelinePost",
                this.post,
                new JsonRequest.ResponseListener() {
                    @Override
                    public void onSuccess(JsonRequest r, Object apiResponse) {
                        prepareUploads(r, (ApiResponse) apiResponse);
                    }

                    @Override
                    public Object parseResponse(JsonRequest jsonRequest, JSONObject data) throws JSONException, VolleyError {
                        return parseAndShare(jsonRequest, data);
                    }

                    // Shares before replacing the post, so the message comes from the form's
                    // model; the server copy from the response's data object then becomes the post
                    // used by updatePost.
                    public ApiResponse parseAndShare(final JsonRequest<ApiResponse> r, JSONObject data) throws JSONException, VolleyError {


                        if (TimelineCreateActivity.this.shareToFacebook) {
                            // All photos go out as one photo share with the post message, and each
                            // video is shared separately; media paths are turned into file URIs.
                            final List<SharePhoto> photos = new ArrayList<>();

                            for (final TimelineMediaModel media : TimelineCreateActivity.this.mediaAdapter.items) {
                                if (media.getMediaType() == 0) {
                                    photos.add(new SharePhoto.Builder()
                                            .setImageUrl(new Uri.Builder().appendPath(media.getMediaPath()).scheme("file").build())
                                            .build());
                                }
                            }

                            final SharePhotoContent shareContent = new SharePhotoContent.Builder().addPhotos(photos).build();

                            final ShareApi shareDialog = new ShareApi(shareContent);

                            shareDialog.setMessage(post.getMessage());
                            shareDialog.share(new FacebookCallback<Sharer.Result>() {
                                @Override
                                public void onSuccess(Sharer.Result result) {
                                    App.logDebug("FB post success", "success");
                                }

                                @Override
                                public void onCancel() {
                                    App.logError("FB post cancel", null, true);
                                }

                                @Override
                                public void onError(FacebookException error) {
                                    App.logError("FB posting", error, true);
                                }
                            });

                            for (final TimelineMediaModel media : TimelineCreateActivity.this.mediaAdapter.items) {
                                if (media.getMediaType() == 1) {
                                    final ShareVideo video = new ShareVideo.Builder()
                                            .setLocalUrl(new Uri.Builder().appendPath(media.getMediaPath()).scheme("file").build())
                                            .build();
                                    final ShareVideoContent videoShareContent = new ShareVideoContent.Builder().setVideo(video).build();

                                    final ShareApi sharevideoDialog = new ShareApi(videoShareContent);

                                    sharevideoDialog.setMessage(post.getMessage());
                                    sharevideoDialog.share(new FacebookCallback<Sharer.Result>() {
                                        @Override
                                        public void onSuccess(Sharer.Result result) {
                                            App.logDebug("FB post success", "success");
                                        }

                                        @Override
                                        public void onCancel() {
                                            App.logError("FB post cancel", null, true);
                                        }

                                        @Override
                                        public void onError(FacebookException error) {
                                            App.logError("FB posting", error, true);
                                        }
                                    });
                                }
                            }
                        }

                        TimelineCreateActivity.this.post = new TimelinePostModel(data.optJSONObject("data"));

                        return new ApiResponse(data);
                    }

                    // Media files are moved to the upload location and their paths updated before
                    // the worker thread reads them.
                    public void prepareUploads(final JsonRequest<ApiResponse> r, ApiResponse apiResponse) {

                        for (final TimelineMediaModel media : TimelineCreateActivity.this.mediaAdapter.items) {
                            media.setMediaPath(App.getInstance().moveToUpload(media.getMediaPath()));
                        }

                        // Uploads run on a new thread because the loopj SyncHttpClient blocks
                        // until each request finishes.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // On success the PUT in updatePost follows; on failure the
                                // progress dialog is closed and an error shown, both run on the UI
                                // thread.
                                uploadMediaFiles(mediaAdapter.items, apiResponse.getId(), new Runnable() {
                                    @Override
                                    public void run() {
                                        TimelineCreateActivity.this.updatePost();
                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        TimelineCreateActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DialogUtils.dismissDialog(TimelineCreateActivity.this.progressDialog);
                                                DialogUtils.showError(TimelineCreateActivity.this.getContext(), "Unable to post photo(s)");
                                            }
                                        });
                                    }
                                });
                            }
                        }).start();
                    }

                    // A failed create request closes the progress dialog and shows the error; no
                    // uploads start.
                    @Override
                    public void onError(JsonRequest r, VolleyError error) {
                        App.logError("posting", error, true);
                        DialogUtils.dismissDialog(progressDialog);
                        DialogUtils.showError(TimelineCreateActivity.this.getContext(), App.getErrorMessage(error));
                    }
                }));
    }

    /**
     * Final step: clears the removed flag and sends the server's post back by its id; success logs
     * an analytics event, returns RESULT_OK and finishes.
     */
    private void updatePost()
    {
        this.post.setRemoved(false);

        RequestManager.add(new JsonRequest<>(this,
                Request.Method.PUT,
                "https://backend.example/app/api/mobile/v1/posts/" + this.post.getId(),
                "timelinePut",
                this.post,
                new JsonRequest.ResponseListener() {
            @Override
            public void onSuccess(JsonRequest r, Object apiResponse) {
                this.onPutSuccess(r, (ApiResponse) apiResponse);
            }

            @Override
            public Object parseResponse(JsonRequest jsonRequest, JSONObject data) throws JSONException, VolleyError {
                return toApiResponse(jsonRequest, data);
            }

            public ApiResponse toApiResponse(JsonRequest<ApiResponse> r, JSONObject data) throws JSONException, VolleyError {
                return new ApiResponse(data);
            }

            // postSucceeded is set before finish so onDestroy keeps the uploaded files and posts
            // the inbox event.
            public void onPutSuccess(JsonRequest<ApiResponse> r, ApiResponse apiResponse) {
                App.getInstance().getAnalytics().logEvent("post_create", null);
                DialogUtils.dismissDialog(progressDialog);
                TimelineCreateActivity.this.setResult(RESULT_OK);
                TimelineCreateActivity.this.postSucceeded = true;
                TimelineCreateActivity.this.finish();
            }

            @Override
            public void onError(JsonRequest r, VolleyError error) {
                App.logError("posting", error, true);
                DialogUtils.dismissDialog(progressDialog);
                DialogUtils.showError(TimelineCreateActivity.this.getContext(), App.getErrorMessage(error));
            }
        }));
    }

    /**
     * Uploads each usable media file against the post id and reports the batch outcome through
     * checkUploadsFinished; with nothing usable it calls onSuccess directly.
     */
    private void uploadMediaFiles(ArrayList<TimelineMediaModel> items, long postId, final Runnable onSuccess, final Runnable onFailed)
    {
        LinkedList<Pair<TimelineMediaModel, File>> files = new LinkedList<>();

        for (int i=0; i<items.size(); i++){
            TimelineMediaModel media = items.get(i);

            File target = new File(media.getMediaPath());

            // Missing files, directories and empty files are left out of the batch and do not
            // count towards the total.
            if (!target.exists() || target.isDirectory() || target.length() <= 0) {
                continue;
            }

            files.add(new Pair<TimelineMediaModel, File>(media, target));
        }

        // Counters are reset before any request so results from an earlier batch cannot complete
        // this one.
        this.uploadSuccessCount = 0;
        this.uploadFailureCount = 0;
        this.uploadCompletedCount = 0;
        this.uploadTotalCount = files.size();

        if (files.size() > 0) {
            for (Pair<TimelineMediaModel, File> target : files) {
                RequestParams params = new RequestParams();
                try {
                    // Items without a request id get the current millisecond, which is also sent
                    // to the server with the media.
                    if (target.first.getRequestId() == 0) {
                        target.first.setRequestId(System.currentTimeMillis());
                    }

                    params.put("mediaType", target.first.getMediaType());
                    params.put("requestId", target.first.getRequestId());
                    params.put("message", target.first.getMessage());
                    params.put("postId", postId);

                    // Videos are sent under the "video" part and photos under "image", with media
                    // type, request id, message and post id as fields.
                    if (target.first.getMediaType() == 1) {
                        params.put("video", target.second);
                    } else {
                        params.put("image", target.second);
                    }

                    // Because the client is synchronous, the response handler runs on this worker
                    // thread before the loop moves to the next file.
                    this.httpClient.post(this, "https://backend.example/app/api/mobile/v1/medias", params, new com.loopj.android.http.AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            App.logError("UploadImage", error, true);
                            if (responseBody != null && responseBody.length > 0) {
                                App.logDebug("UploadImage", new String(responseBody));
                            }
                            // A failed upload counts as both failed and completed, then the batch
                            // is checked.
                            uploadFailureCount++;
                            uploadCompletedCount++;
                            TimelineCreateActivity.this.checkUploadsFinished(onSuccess, onFailed);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // Each successful upload counts as both succeeded and completed before
                            // the batch check.
                            uploadSuccessCount++;
                            uploadCompletedCount++;
                            TimelineCreateActivity.this.checkUploadsFinished(onSuccess, onFailed);
                        }

                        @Override
                        public void onProgress(long bytesWritten, long totalSize) {

                        }
                    });
                } catch (FileNotFoundException error) {
                    // A file that cannot be opened counts as a failure without counting as
                    // completed.
                    uploadFailureCount++;
                    this.checkUploadsFinished(onSuccess, onFailed);
                }
            }
        } else {
            onSuccess.run();
        }
    }

    private void checkUploadsFinished(Runnable onSuccess, Runnable onFailed)
    {
        // Decides the outcome once every file has a result and is called for each upload result. The
        // counters are reset in uploadMediaFiles before any request starts.
        if ((this.uploadSuccessCount + this.uploadFailureCount) >= this.uploadTotalCount) {
            // One success is enough to go on to updatePost. Example: three uploads with one
            // failure end at success 2, failure 1, so onSuccess runs; three failures end at
            // success 0, completed 3, so onFailed runs.
            if (this.uploadSuccessCount > 0 || this.uploadCompletedCount == 0) {
                onSuccess.run();
            } else {
                onFailed.run();
            }
        }
    }

    /**
     * Fired by the share switch; the flag is read later in parseAndShare while the post is being
     * created.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        this.shareToFacebook = isChecked;

        // A Facebook login starts only when sharing is switched on and there is no current access
        // token.
        if (this.shareToFacebook && AccessToken.getCurrentAccessToken() == null) {
            this.facebookLoginHelper = new FacebookLoginHandler(this, this);
            this.facebookLoginHelper.login();
        }
    }

    /**
     * An existing account found by the Facebook login becomes the session: its contact info is
     * saved as the auth token with its id, and its FCM token is stored.
     */
    @Override
    public void onExternalLoginExist(UserModel registeredUsed, String authCredentials)
    {
        Session.getInstance(super.getContext())
                .withAuthToken(registeredUsed.getContactInfo())
                .withId(registeredUsed.getId())
                .save(super.getContext());

        FcmPostTokenService.storeToken(super.getContext(), registeredUsed.getFcmToken());
    }

    @Override
    public void onExternalLoginCreated(UserModel registeredUsed, String authCredentials)
    {
    }

    /**
     * Thumbnail adapter for the attached media; items is read and changed directly by the
     * activity, which sends each insert, change and removal notice itself.
     */
    private static class MediaAdapter extends RecyclerView.Adapter<MediaViewHolder> {
        private OnModelSelectedListener<TimelineMediaModel> listener;
        private ArrayList<TimelineMediaModel> items = new ArrayList<>();

        MediaAdapter(OnModelSelectedListener<TimelineMediaModel> listener)
        {
            this.listener = listener;
        }

        @Override
        public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Each thumbnail is a square ImageView the size of a profile picture, padded by a
            // quarter margin and center-cropped.
            int standardSize = parent.getContext().getResources().getDimensionPixelSize(R.dimen.profilePictureSize);
            int padding = parent.getContext().getResources().getDimensionPixelSize(R.dimen.marginStandardQuarter);
            ImageView image = new ImageView(parent.getContext());

            image.setLayoutParams(new ViewGroup.LayoutParams(standardSize, standardSize));
            image.setPaddingRelative(padding, padding, padding, padding);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setMinimumHeight(standardSize);
            image.setMinimumWidth(standardSize);
            image.setMaxHeight(standardSize);
            image.setMaxWidth(standardSize);

            return new MediaViewHolder(image, this.listener);
        }

        @Override
        public void onBindViewHolder(MediaViewHolder holder, int position)
        {
            holder.bindModel(this.items.get(position));
        }

        /**
         * The view type is the media type, so photos and videos get separate view holder pools
         * even though they are built the same way.
         */
        @Override
        public int getItemViewType(int position)
        {
            return this.items.get(position).getMediaType();
        }

        @Override
        public int getItemCount()
        {
            return this.items.size();
        }
    }

    /**
     * Reports taps on a thumbnail to the listener with its current adapter position and bound
     * model.
     */
    private static class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final OnModelSelectedListener<TimelineMediaModel> listener;
        private TimelineMediaModel model;

        MediaViewHolder(ImageView view, OnModelSelectedListener<TimelineMediaModel> listener) {
            super(view);
            this.listener = listener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // Uses the adapter position at tap time so the index stays right after earlier items
            // have been removed.
            this.listener.onModelSelected(this.getAdapterPosition(), this.model);
        }

        private void bindModel(TimelineMediaModel model)
        {
            GlideModule.loadImageNoCache((ImageView) super.itemView, model.getMediaPath());
            // The flagged item gets the highlight background and all others a transparent one;
            // selectMediaItem's change notices make this rebind.
            super.itemView.setBackgroundResource(model.isFlagged() ? R.color.tourLeader : R.color.transparent);
            this.model = model;
        }
    }
}
