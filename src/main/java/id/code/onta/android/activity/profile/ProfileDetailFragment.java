/*
 * Shows a user's profile as a tabbed pager: a profile-details tab plus, when viewing someone else,
 * a timeline tab with that user's posts. The outer fragment reads the user id in getTitle, builds
 * the pager in onViewReady and creates the tab fragments on demand, each receiving the id under
 * "USER_ID". The details tab loads the profile over Volley, caches the result in
 * user/profileDetail and drives every action from that cached model: editing, check-in through the
 * place picker, chat, follow/unfollow and contact shortcuts. EventBus carries tab changes,
 * refreshed profiles and check-in results out to other components, and carries photo-upload
 * updates in.
 */
package id.code.onta.android.activity.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.zalravex.onta.android.activity.follows.UserFollowersActivity;
import com.zalravex.onta.android.activity.follows.UserFollowingsActivity;
import com.zalravex.onta.android.network.VolleyManager;

import id.code.commons.android.adapter.ParcelableFragmentPagerAdapter;
import id.code.commons.android.activity.BindingFragment;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.model.Session;
import id.code.commons.android.util.CollectionUtils;
import id.code.commons.android.util.DialogUtils;
import id.code.commons.android.util.StringUtils;
import id.code.commons.android.view.FrameErrorView;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.activity.chat.ChatConversationActivity;
import id.code.onta.android.activity.group.GroupDetailActivity;
import id.code.onta.android.activity.timeline.TimelineTabFragment;
import id.code.onta.android.binding.ProfileDetailBinding;
import id.code.onta.android.binding.TabPagerBinding;
import id.code.onta.android.component.notification.DateFormatHelper;
import id.code.onta.android.component.notification.MapHelper;
import id.code.onta.android.component.notification.WidgetUtils;
import id.code.onta.android.component.service.PhotoProfileUploadService;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.MenuTitleModel;
import id.code.onta.android.model.NamedModel;
import id.code.onta.android.model.chat.UserChatModel;
import id.code.onta.android.model.group.GroupModel;
import id.code.onta.android.model.user.UserModel;
import id.code.onta.android.model.user.UserProfileDetailModel;
import id.code.onta.android.model.user.UserProfileModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apmem.tools.layouts.FlowLayout;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host fragment that is both the pager's page-change listener and the factory that creates each
 * tab's fragment from its MenuTitleModel.
 */
public class ProfileDetailFragment extends BindingFragment<TabPagerBinding> implements ViewPager.OnPageChangeListener,
        ParcelableFragmentPagerAdapter.FragmentFactory<MenuTitleModel> {

    /**
     * Created in onViewReady; onPageSelected reads tab models back from it by position.
     */
    private ParcelableFragmentPagerAdapter<MenuTitleModel> adapter;
    /**
     * Assigned only in getTitle, from the "BUNDLE" argument bundle. Until then it is null and
     * onViewReady builds nothing.
     */
    private Long userId;
    /**
     * Set when the factory creates the position-0 tab; onBackPressed delegates to it.
     */
    public ProfileInfoFragment profileTabDetailFragment;


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int i) {
        // Broadcasts the selected tab's MenuTitleModel so subscribers can react to tab switches.
        EventBus.getDefault().post(adapter.getItemAt(i));
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    @Override
    public String getTitle(Context context) {
        // Title and user id sit in a nested bundle under "BUNDLE" rather than directly in the
        // fragment arguments.
        Bundle bundle = getArguments().getBundle("BUNDLE");
        String title = bundle.getString("TITLE");
        // Side effect that onViewReady depends on: this is the only place userId is set. getTitle
        // must therefore run before the view is ready, or the pager stays empty.
        userId = bundle.getLong("USER_ID");
        return title;
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        // Evaluated before the null check. The && short-circuits on a null id, so no unboxing
        // happens and the following line returns.
        final boolean isOwnProfile = userId != null && userId == Session.getInstance(super.getContext()).getId();
        if (userId == null) return;

        // Default tab set for another user's profile: details at position 0, timeline at position
        // 1.
        MenuTitleModel[] models = new MenuTitleModel[]{
                new MenuTitleModel(R.string.profile, super.getString(R.string.profile)),
                new MenuTitleModel(R.string.timeline, super.getString(R.string.timeline))
        };

        // The owner sees only the details tab; the tab strip is also hidden below, since a single
        // tab needs no switcher.
        if (isOwnProfile) {
            models = new MenuTitleModel[]{
                    new MenuTitleModel(R.string.profile, super.getString(R.string.profile)),
            };
        }


        Bundle analyticsBundle = new Bundle();
        // userId is known non-null here, so the unboxing in putLong cannot fail.
        analyticsBundle.putLong("USER_ID", userId);
        App.getInstance().getAnalytics().logEvent("profile", analyticsBundle);


        // The adapter calls back into onCreateFragment for each page, so this fragment acts as the
        // factory.
        this.adapter = new ParcelableFragmentPagerAdapter<>(super.getChildFragmentManager(), this, MenuTitleModel.class, models);
        super.getBinding().viewPager.setAdapter(adapter);
        // Must follow setAdapter so the tab layout can take its tabs and titles from the pager's
        // adapter.
        super.getBinding().tabLayout.setupWithViewPager(super.getBinding().viewPager);
        super.getBinding().tabLayout.setVisibility(isOwnProfile ? View.GONE : View.VISIBLE);
        super.getBinding().viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_tab;
    }

    @Override
    public Fragment onCreateFragment(MenuTitleModel model, int position) {
        final BindingFragment fragment;
        final Bundle arguments = new Bundle();

        // Tabs are chosen by position alone, not by the model: index 0 is always the details tab,
        // and any other index gets the timeline. With the models built in onViewReady, the
        // timeline is only ever at position 1.
        if (position == 0) {
            fragment = new ProfileInfoFragment();
            // The reference is kept so back presses can be routed to the details tab's scroll
            // view.
            profileTabDetailFragment = (ProfileInfoFragment) fragment;
        } else {
            fragment = new ProfileTimelineFragment();
        }
        // Both tab types read their user id from this argument key.
        arguments.putLong("USER_ID", userId);
        fragment.setArguments(arguments);

        return fragment;
    }


    @Override
    public boolean onBackPressed() {
        // Returns true when the details scroll view is already at the top. Otherwise it scrolls
        // up, shows a toast and returns false.
        return profileTabDetailFragment.tryScrollToTop();
    }


    /**
     * Details tab. It fetches the profile, binds it to the layout, toggles sections by ownership
     * and member type, and handles every button through onCommandExecuted.
     */
    public static class ProfileInfoFragment extends BindingFragment<ProfileDetailBinding> implements SwipeRefreshLayout.OnRefreshListener, FrameErrorView.RetryListener {
        /**
         * Request codes passed to startActivityForResult so onActivityResult can tell the place
         * picker and the profile editor apart.
         */
        private static final int REQUEST_PLACE_PICKER = 1;
        private static final int REQUEST_UPDATE_PROFILE = 2;
        private Long userId;
        /**
         * A single dialog slot shared by check-in, follow and unfollow. Each flow shows it before
         * starting and dismisses it on success, on error or when the picker ends.
         */
        private ProgressDialog progressDialog;
        /**
         * Created lazily on the first profile-button press and reused for later presses.
         */
        private UserProfileDialogFragment profileDialog;
        /**
         * Created lazily on the first successful place pick and reused afterwards.
         */
        private Geocoder geocoder;
        /**
         * user and profileDetail end up pointing at the same loaded model. Both stay null until
         * the first successful load.
         */
        private UserModel user;
        private UserProfileDetailModel profileDetail;

        /**
         * Runs on the main thread because it mutates the cached model that the binding reads. Only
         * the photo field of the cached user changes.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onProfilePhotoUploaded(PhotoProfileUploadService.UserUpdatedEvent event) {
            this.user.setProfilePhoto(event.getUser().getProfilePhoto());
        }

        @Override
        public void onErrorRetry() {
            loadProfile();
        }

        @Override
        public void onRefresh() {
            loadProfile();
        }

        @Override
        protected int getLayoutResource() {
            return R.layout.fragment_tab_profile_detail;
        }

        @Override
        public void onViewReady(Bundle savedInstanceState) {
            // getLong returns 0 when the key is absent, so a missing argument yields user id 0
            // instead of null.
            this.userId = super.getSafeArguments().getLong("USER_ID");
            loadProfile();
            super.getBinding().errorView.setOnErrorRetryListener(this);
            super.getBinding().setCommandHandler(this);
            // Registration here is paired with the unregister in onDestroy.
            EventBus.getDefault().register(this);
            this.onRefresh();
            // Visitor actions are hidden when the stored logged-in user's id matches the profile
            // being shown.
            if (UserModel.loadFromPreferences(getContext()).getId() == userId) {
                getBinding().layoutVisitorActions.setVisibility(View.GONE);
            } else {
                getBinding().layoutVisitorActions.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onCommandExecuted(View view) {
            // Dispatches every bound click by view id. Most branches read the cached user, which
            // is set once a load has succeeded.
            if (view.getId() == R.id.btnEdit) {
                // member type 3 edits through the vendor setup screen
                if (user.getMemberType() == 3) {
                    super.startActivityForResult(
                            new Intent(super.getContext(), ProfileVendorSetupActivity.class)
                                    .putExtra("extra.mode.edit", true)
                                    .putExtra(UserModel.class.getSimpleName(), profileDetail),
                            REQUEST_UPDATE_PROFILE
                    );
                } else
                    super.startActivityForResult(
                            new Intent(super.getContext(), ProfileSetupActivity.class)
                                    .putParcelableArrayListExtra("extra.interests", profileDetail.getInterests())
                                    .putParcelableArrayListExtra("extra.languages", profileDetail.getSpokenLanguages())
                                    .putParcelableArrayListExtra("extra.countries", profileDetail.getVisitedCountries())
                                    .putExtra("extra.mode.edit", true)
                                    .putExtra(UserModel.class.getSimpleName(), profileDetail),
                            REQUEST_UPDATE_PROFILE
                    );
            } else if (view.getId() == R.id.btnCheckIn) {
                // Shown before launching the picker and kept up while the picker is open. It is
                // dismissed only in onActivityResult, in sendCheckIn, or right away if the picker
                // cannot be built.
                progressDialog = DialogUtils.showProgressDialog(super.getContext());
                try {
                    PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                    // Throws when Google Play services is missing or needs repair. In that case
                    // the dialog is dismissed and nothing else happens.
                    Intent intent = builder.build(super.getActivity());
                    super.startActivityForResult(intent, REQUEST_PLACE_PICKER);
                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    DialogUtils.dismissDialog(progressDialog);
                }
            } else if (view.getId() == R.id.btnProfile) {
                profileDialog = profileDialog != null ? profileDialog : new UserProfileDialogFragment();
                // Opens the profile dialog for this tab's userId, not for the loaded model's id.
                profileDialog.showForUser(userId, super.getFragmentManager(), "TAG");
            } else if (view.getId() == R.id.btnChat) {
                final UserChatModel chat = new UserChatModel();
                chat.setFullName(user.getFullName());
                chat.setProfilePhoto(user.getProfilePhoto());
                // The pivot pairs the signed-in user's id with the viewed user's id to identify
                // the one-to-one conversation.
                chat.setPivot(new UserChatModel.PivotChat(Session.getInstance(super.getContext()).getId(), user.getId()));
                chat.setId(user.getId());

                super.startActivity(
                        new Intent(super.getContext(), ChatConversationActivity.class)
                                .putExtra(UserChatModel.class.getSimpleName(), chat)
                );
            } else if (view.getId() == R.id.btnFollow) {
                // The dialog goes up before the request is queued; followUser and unfollowUser
                // dismiss it in their success and error callbacks.
                progressDialog = DialogUtils.showProgressDialog(super.getContext());
                followUser();
            } else if (view.getId() == R.id.btnUnfollow) {
                progressDialog = DialogUtils.showProgressDialog(super.getContext());
                unfollowUser();
            } else if (view.getId() == R.id.layoutEmail) {
                WidgetUtils.sendEmail(super.getContext(), super.getString(R.string.email), user.getEmail());
            } else if (view.getId() == R.id.layoutPhone) {
                WidgetUtils.dialPhone(super.getContext(), super.getString(R.string.phone), user.getProfile().getPhone());
            } else if (view.getId() == R.id.layoutWhatsApp) {
                // WhatsApp reuses the phone dialer and the phone label, only with the WhatsApp
                // number.
                WidgetUtils.dialPhone(super.getContext(), super.getString(R.string.phone), user.getProfile().getWhatsappNumber());
            } else if (view.getId() == R.id.linearLayout_followers) {
                // Both list screens receive the whole cached user model under the UserModel
                // simple-name key.
                super.startActivity(
                        new Intent(super.getContext(), UserFollowersActivity.class)
                                .putExtra(UserModel.class.getSimpleName(), this.user)
                );
            } else if (view.getId() == R.id.linearLayout_followings) {
                super.startActivity(
                        new Intent(super.getContext(), UserFollowingsActivity.class)
                                .putExtra(UserModel.class.getSimpleName(), this.user)
                );

            }

        }

        /**
         * Loads the profile for userId and renders it. The error view shows a spinner meanwhile
         * and shows the mapped error message on failure; it also drives onErrorRetry.
         */
        private void loadProfile() {
            super.getBinding().errorView.setLoading(true);
            // Locale.US keeps %d in ASCII digits regardless of the device locale, so the path
            // always reads like "users/42/profile".
            final String url = String.format(Locale.US, "%susers/%d/profile", "https://api.example/app/api/mobile/v1/", userId);
            VolleyManager.addToQueue(new JsonRequest(
                    this,
                    Request.Method.GET,
                    url,
                    "userDetail",
                    new JsonRequest.ResponseListener() {
                        @Override
                        public void onSuccess(JsonRequest request, Object response) {
                            // The cast holds because parseResponse below always returns a
                            // UserProfileDetailModel.
                            showProfile(request, (UserProfileDetailModel) response);
                        }

                        @Override
                        public Object parseResponse(@NonNull JsonRequest request, @NonNull JSONObject response) throws JSONException, VolleyError {
                            return parseProfile(request, response);
                        }

                        private UserProfileDetailModel parseProfile(JsonRequest volleyJsonRequest, JSONObject response) throws JSONException, VolleyError {
                            Log.d("userProfileModel",response.toString());
                            // Wraps the whole ApiResponse; UserProfileDetailModel extracts its
                            // fields from there.
                            return new UserProfileDetailModel(ApiResponse.fromJson(response));
                        }

                        @Override
                        public void onError(@NonNull JsonRequest request, @NonNull VolleyError error) {
                            App.logError(request.getLogTag(), error, false);
                            getBinding().errorView.showError(App.getErrorMessage(error));
                        }

                        private void showProfile(@NonNull JsonRequest request, @NonNull UserProfileDetailModel model) {
                            if (model.getProfile().getBirthDate() != null) {
                                model.getProfile().setName(DateFormatHelper.longDateFormat.format(new Date(model.getProfile().getBirthDate())));
                            }

                            // The domicile country's display name is replaced by the city. The
                            // domicile row below shows only when that resulting name is non-blank.
                            if(model.getDomicileCountry() != null)model.getDomicileCountry().setName(model.getProfile().getDomicileCity());

                            // Tag rows are filled before the member-type branch below, so that
                            // branch can still hide the interests and countries rows for member
                            // type 3 after fillTagLayout made them visible.
                            fillTagLayout(getBinding().layoutInterests, getBinding().flowInterests, model.getInterests());
                            fillTagLayout(getBinding().layoutLanguages, getBinding().flowLanguages, model.getSpokenLanguages());
                            fillTagLayout(getBinding().layoutCountries, getBinding().flowCountries, model.getVisitedCountries());
                            fillTagLayout(getBinding().layoutGroups, getBinding().flowGroups, model.getGroups());

                            // user must be assigned before the shouldShowSection calls below,
                            // because that method reads user.getMemberType().
                            user = model;
                            profileDetail = model;
                            getBinding().setUser(model);

                            final int res;
                            // The sex is a nullable Boolean: null hides the icon, true selects the
                            // male icon and false the female icon.
                            if (model.getProfile().getSex() == null){
                                getBinding().imageSex.setVisibility(View.GONE);
                                res = R.color.transparent;
                            }else if (model.getProfile().getSex() == true){
                                res = R.drawable.ic_sex_male;
                            }else if (model.getProfile().getSex() == false){
                                res = R.drawable.ic_sex_female;
                            }else {
                                res = R.color.transparent;
                            }
                            getBinding().imageSex.setImageResource(res);

                            // Ownership is decided by comparing the loaded model's id with the
                            // session id. The visitor buttons take the opposite visibility, and
                            // the owner extras copy the owner buttons.
                            getBinding().layoutOwnerButtons.setVisibility(user.getId() == Session.getInstance(getContext()).getId() ? View.VISIBLE : View.GONE);
                            getBinding().layoutVisitorButtons.setVisibility(getBinding().layoutOwnerButtons.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                            getBinding().layoutOwnerExtra.setVisibility(getBinding().layoutOwnerButtons.getVisibility());
                            getBinding().layoutBirthDate.setVisibility(model.getProfile().getBirthDate() != null ? View.VISIBLE : View.GONE);
                            // Contact rows need both a non-blank value and member type 0. For
                            // example, a type-3 member with an email still has the email row
                            // hidden.
                            getBinding().layoutEmail.setVisibility(shouldShowSection(!StringUtils.isBlank(model.getEmail())) ? View.VISIBLE : View.GONE);
                            getBinding().layoutPhone.setVisibility(shouldShowSection(!StringUtils.isBlank(model.getProfile().getPhone())) ? View.VISIBLE : View.GONE);
                            getBinding().layoutWhatsApp.setVisibility(shouldShowSection(!StringUtils.isBlank(model.getProfile().getWhatsappNumber())) ? View.VISIBLE : View.GONE);
                            getBinding().layoutLastLocation.setVisibility(StringUtils.isBlank(model.getProfile().getLastLocationName()) ? View.GONE : View.VISIBLE);
                            getBinding().layoutDomicile.setVisibility(model.getDomicileCountry() != null && !StringUtils.isBlank(model.getDomicileCountry().getName()) ? View.VISIBLE : View.GONE);
                            // The contact header shows only if at least one of the email, phone or
                            // WhatsApp rows ended up visible.
                            getBinding().layoutContact.setVisibility(getBinding().layoutEmail.getVisibility() == View.VISIBLE || getBinding().layoutPhone.getVisibility() == View.VISIBLE || getBinding().layoutWhatsApp.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
                            // Vendor profiles (member type 3) relabel the about section and hide
                            // personal rows. The vendor category and location rows appear only
                            // when present and their names are non-empty.
                            if (user.getMemberType() == 3) {
                                getBinding().textAboutTitle.setText(R.string.aboutUs);
                                getBinding().layoutOccupation.setVisibility(View.GONE);
                                getBinding().layoutVendorCategory.setVisibility(model.getVendorProfile() != null && model.getVendorProfile().getBusinessType() != null && !model.getVendorProfile().getBusinessType().isNameEmpty() ? View.VISIBLE : View.GONE);
                                getBinding().layoutVendorLocation.setVisibility(model.getVendorProfile() != null && model.getVendorProfile().getLocation() != null && !model.getVendorProfile().getLocation().isNameEmpty() ? View.VISIBLE : View.GONE);
                                getBinding().imageSex.setVisibility(View.GONE);
                                getBinding().layoutBirthDate.setVisibility(View.GONE);
                                getBinding().layoutInterests.setVisibility(View.GONE);
                                getBinding().layoutCountries.setVisibility(View.GONE);
                            } else {
                                getBinding().layoutOccupation.setVisibility(model.getProfile().getOccupation() != null && !model.getProfile().getOccupation().isNameEmpty() ? View.VISIBLE : View.GONE);
                                getBinding().layoutVendorLocation.setVisibility(View.GONE);
                                getBinding().layoutVendorCategory.setVisibility(View.GONE);
                            }

                            // Content is revealed and the loading/error overlay hidden only after
                            // all bindings and visibilities are set.
                            getBinding().layoutContent.setVisibility(View.VISIBLE);
                            getBinding().errorView.hideAll();

                            Log.d("userRating","rating: "+user.getRating());
                            float rating = 0.0f;
                            // A NaN rating is shown as 0. The text uses String.valueOf on the
                            // float, so 4.5 shows "4.5" and the fallback shows "0.0".
                            if(!user.getRating().isNaN()){
                                rating = user.getRating().floatValue();
                            }
                            getBinding().ratingBar.setRating(rating);

                            Log.d("userRating","step size: "+getBinding().ratingBar.getStepSize());
                            getBinding().textRating.setText(String.valueOf(rating));
                        }
                    }
            ));
        }

        /**
         * A section counts as available only when it has data and the loaded user's member type is
         * 0.
         */
        private boolean shouldShowSection(boolean available) {
            return available && user.getMemberType() == 0;
        }

        /**
         * Rebuilds one tag cloud from a list of named models, and shows or hides its label to
         * match. Existing tags are always removed first, so repeated loads never stack duplicates.
         */
        private void fillTagLayout(View labelHolder, FlowLayout tagHolder, ArrayList<? extends NamedModel> list) {
            if (CollectionUtils.isEmpty(list)) {
                labelHolder.setVisibility(View.GONE);
                tagHolder.removeAllViews();
            } else {
                // Sizes come from dimension resources in pixels, which is why the text size below
                // is set with COMPLEX_UNIT_PX instead of sp.
                final int padding = super.getResources().getDimensionPixelSize(R.dimen.marginStandardHalf);
                final int textSize = super.getResources().getDimensionPixelSize(R.dimen.textSizeStandard);
                final int backgroundColor = ContextCompat.getColor(super.getContext(), R.color.gray30);

                labelHolder.setVisibility(View.VISIBLE);
                tagHolder.removeAllViews();

                for (final NamedModel item : list) {
                    final TextView tag = new TextView(super.getContext());
                    tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    tag.setPadding(padding, padding, padding, padding);
                    tag.setBackgroundColor(backgroundColor);
                    tag.setText(item.toString());
                    // Only group tags are clickable. They open the group detail screen through the
                    // host activity with request code 0, so that result goes to the activity
                    // rather than to this fragment's onActivityResult.
                    if (item instanceof GroupModel) {
                        final GroupModel group = (GroupModel) item;
                        tag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ProfileInfoFragment.super.getActivity().startActivityForResult(
                                        new Intent(ProfileInfoFragment.super.getActivity(), GroupDetailActivity.class)
                                                .putExtra(GroupModel.class.getSimpleName(), group),
                                        0);
                            }
                        });
                    }

                    tagHolder.addView(tag);

                    // Read after addView: a new TextView has no layout params until the FlowLayout
                    // attaches its own on adding, which is also why the cast to
                    // FlowLayout.LayoutParams holds.
                    final FlowLayout.LayoutParams layoutParams = (FlowLayout.LayoutParams) tag.getLayoutParams();
                    layoutParams.setMarginEnd(padding);
                    layoutParams.topMargin = padding;
                }
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // After a successful edit, the activity title is taken from the freshly stored user
            // preferences. The pre-reload profileDetail is broadcast, and the profile is then
            // fetched again.
            if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_UPDATE_PROFILE) {
                super.getActivity().setTitle(UserModel.loadFromPreferences(super.getContext()).getFullName());
                EventBus.getDefault().post(profileDetail);
                onRefresh();
            } else if (requestCode == REQUEST_PLACE_PICKER && data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    final Place place = PlacePicker.getPlace(super.getContext(), data);
                    // The geocoder is created once and cached. The local final copy lets the
                    // background task use it.
                    final Geocoder localGeocoder = geocoder != null ? geocoder : (geocoder = new Geocoder(super.getContext()));
                    // Resolving the place's country through the geocoder runs off the main thread.
                    // onPostExecute then returns to the main thread to send the check-in.
                    new AsyncTask<Void, Void, MapHelper.PlaceCountryInfo>() {
                        @Override
                        protected MapHelper.PlaceCountryInfo doInBackground(Void... voids) {
                            return MapHelper.getPlaceCountry(localGeocoder, place);
                        }

                        @Override
                        protected void onPostExecute(MapHelper.PlaceCountryInfo placeCountryInfo) {
                            sendCheckIn(placeCountryInfo);
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // A picker result other than OK that carries data reports the picker's status
                    // message as an error.
                    DialogUtils.dismissDialog(progressDialog);
                    final Status status = PlacePicker.getStatus(super.getContext(), data);
                    DialogUtils.showError(super.getContext(), status.getStatusMessage());
                }
            } else if (requestCode == REQUEST_PLACE_PICKER) {
                DialogUtils.dismissDialog(progressDialog);
            }
        }

        /**
         * Sends the resolved location as the last location of the loaded user. It is called from
         * the async task's onPostExecute, which may run after this fragment has been destroyed.
         */
        private void sendCheckIn(final MapHelper.PlaceCountryInfo data) {
            // Bails out if the fragment was destroyed while the geocoding task ran, so nothing
            // touches the UI or context.
            if (super.isDestroyed()) {
                return;
            }

            // A null result means no country could be resolved for the place, and the user sees a
            // location error.
            if (data == null) {
                DialogUtils.dismissDialog(progressDialog);
                DialogUtils.showError(super.getContext(), R.string.errorFailedToGetLocation);
            } else {
                // The PUT goes to user_profiles/{id}/last_location, using the loaded user's id,
                // with the PlaceCountryInfo as the request body.
                final String url = String.format(Locale.US, "%suser_profiles/%d/last_location", "https://api.example/app/api/mobile/v1/", user.getId());
                VolleyManager.addToQueue(new JsonRequest(
                        this,
                        Request.Method.PUT,
                        url,
                        "checkIn",
                        data,
                        new JsonRequest.ResponseListener() {
                            @Override
                            public void onSuccess(JsonRequest request, Object response) {
                                onCheckedIn(request, (UserProfileModel) response);
                            }

                            @Override
                            public Object parseResponse(@NonNull JsonRequest request, @NonNull JSONObject response) throws JSONException, VolleyError {
                                return parseProfile(request, response);
                            }

                            private UserProfileModel parseProfile(JsonRequest volleyJsonRequest, JSONObject response) throws JSONException, VolleyError {
                                return new UserProfileModel(new ApiResponse(response).getDataObject());
                            }

                            private void onCheckedIn(@NonNull JsonRequest request, @NonNull UserProfileModel profile) {
                                // Only the location name from the response is copied into the
                                // cached profile. The row is then forced visible.
                                user.getProfile().setLastLocationName(profile.getLastLocationName());
                                getBinding().layoutLastLocation.setVisibility(View.VISIBLE);
                                DialogUtils.dismissDialog(progressDialog);
                                // Broadcasts the same PlaceCountryInfo that was sent to the
                                // server.
                                EventBus.getDefault().post(data);
                            }

                            @Override
                            public void onError(@NonNull JsonRequest request, @NonNull VolleyError error) {
                                App.logError(request.getLogTag(), error, false);
                                DialogUtils.dismissDialog(progressDialog);
                                DialogUtils.showError(getContext(), App.getErrorMessage(error));
                            }
                        }
                ));
            }
        }

        /**
         * Follows the loaded user with a POST. The guard skips the request once the fragment is
         * destroyed.
         */
        private void followUser() {
            if (super.isDestroyed()) {
                return;
            }
            final String url = String.format(Locale.US, "%susers/follow/%d", "https://api.example/app/api/mobile/v1/", this.user.getId());
            VolleyManager.addToQueue(new JsonRequest(
                    this,
                    Request.Method.POST,
                    url,
                    "follow",

                    new JsonRequest.ResponseListener() {
                        @Override
                        public void onSuccess(JsonRequest request, Object response) {
                            onFollowed(request, (UserProfileModel) response);
                        }

                        @Override
                        public Object parseResponse(@NonNull JsonRequest request, @NonNull JSONObject response) throws JSONException, VolleyError {
                            return parseProfile(request, response);
                        }

                        private UserProfileModel parseProfile(JsonRequest volleyJsonRequest, JSONObject response) throws JSONException, VolleyError {
                            return new UserProfileModel(new ApiResponse(response).getDataObject());
                        }

                        private void onFollowed(@NonNull JsonRequest request, @NonNull UserProfileModel profile) {
                            DialogUtils.dismissDialog(progressDialog);
                            // The follower count is adjusted locally rather than taken from the
                            // parsed response; for example, 10 followers become 11. Rebinding the
                            // user refreshes the count and button state.
                            user.setFollowersCount(user.getFollowersCount() + 1);
                            user.setFollowing(true);
                            getBinding().setUser(user);
                        }

                        @Override
                        public void onError(@NonNull JsonRequest request, @NonNull VolleyError error) {
                            App.logError(request.getLogTag(), error, false);
                            DialogUtils.dismissDialog(progressDialog);
                            DialogUtils.showError(getContext(), App.getErrorMessage(error));
                        }
                    }
            ));
        }

        /**
         * Mirror of followUser: a PUT to the unfollow path that decrements the count and clears
         * the following flag on success.
         */
        private void unfollowUser() {
            if (super.isDestroyed()) {
                return;
            }

            final String url = String.format(Locale.US, "%susers/unfollow/%d", "https://api.example/app/api/mobile/v1/", this.user.getId());
            VolleyManager.addToQueue(new JsonRequest(
                    this,
                    Request.Method.PUT,
                    url,
                    "unfollow",
                    new JsonRequest.ResponseListener() {
                        @Override
                        public void onSuccess(JsonRequest request, Object response) {
                            onUnfollowed(request, (UserProfileModel) response);
                        }

                        @Override
                        public Object parseResponse(@NonNull JsonRequest request, @NonNull JSONObject response) throws JSONException, VolleyError {
                            return parseProfile(request, response);
                        }

                        private UserProfileModel parseProfile(JsonRequest volleyJsonRequest, JSONObject response) throws JSONException, VolleyError {
                            return new UserProfileModel(new ApiResponse(response).getDataObject());
                        }

                        private void onUnfollowed(@NonNull JsonRequest request, @NonNull UserProfileModel profile) {
                            DialogUtils.dismissDialog(progressDialog);
                            // The local count drops by one, for example from 11 to 10, whatever
                            // the server returned.
                            user.setFollowersCount(user.getFollowersCount() - 1);
                            user.setFollowing(false);
                            getBinding().setUser(user);
                        }

                        @Override
                        public void onError(@NonNull JsonRequest request, @NonNull VolleyError error) {
                            App.logError(request.getLogTag(), error, false);
                            DialogUtils.dismissDialog(progressDialog);
                            DialogUtils.showError(getContext(), App.getErrorMessage(error));
                        }
                    }
            ));
        }

        @Override
        public void onDestroy() {
            // Unregistered before super.onDestroy, balancing the registration in onViewReady.
            EventBus.getDefault().unregister(this);
            super.onDestroy();
        }

        /**
         * Implements a double-back pattern: the first press scrolls to the top and shows a hint,
         * and only a press made while already at the top returns true.
         */
        public boolean tryScrollToTop() {
            if(getBinding().scrollView.getScrollY() == 0){
                return  true;
            }
            getBinding().scrollView.smoothScrollTo(0,0);
            Toast.makeText(getContext(), "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            return  false;
        }
    }

    /**
     * Timeline tab limited to one user's posts. Post creation is allowed only on the signed-in
     * user's own timeline.
     */
    public static class ProfileTimelineFragment extends TimelineTabFragment {

        private Long userId;

        @Override
        protected String getUrl() {
            // Locale.US keeps the id in ASCII digits, like the other request URLs.
            return String.format(Locale.US, "%susers/%d/posts", "https://api.example/app/api/mobile/v1/", userId);
        }

        @Override
        protected boolean allowCreatePost() {
            // Both sides are compared by value only if getId returns a primitive long; userId is a
            // boxed Long read from the arguments.
            return userId == Session.getInstance(super.getContext()).getId();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The id is assigned before calling super.onCreate, so the field already holds it if
            // the base class's creation uses getUrl or allowCreatePost.
            userId = super.getSafeArguments().getLong("USER_ID");
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onViewReady(Bundle savedInstanceState) {
            super.onViewReady(savedInstanceState);
            // The analytics event carries no parameters, unlike the profile event logged by the
            // host fragment.
            App.getInstance().getAnalytics().logEvent("timeline_other", null);
        }
    }
}
