/*
 * Shows a user's profile in an AlertDialog built from a data binding, then fills in missing
 * profile data and a photo pager from network requests. show() builds the dialog and then either
 * fetches the full profile first (loadProfile, which then calls loadPhotos) or goes straight to
 * loadPhotos. One request field is shared by the profile and photo loads and by follow and
 * unfollow, so starting any of them cancels whatever was pending, and dismissing or closing the
 * dialog cancels it too. A failed request is retried after 5 seconds through the Handler, as long
 * as the host is not destroyed and that request was not cancelled. Subclasses can add views
 * through createTopView and createBottomView.
 */
package id.code.onta.android.activity.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zalravex.onta.android.network.VolleyManager;

import id.code.commons.android.CommandHandler;
import id.code.commons.android.model.Session;
import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.util.CollectionUtils;
import id.code.commons.android.util.StringUtils;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.activity.chat.ChatConversationActivity;
import id.code.onta.android.binding.ProfileDialogBinding;
import id.code.onta.android.component.GlideModule;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.chat.UserChatModel;
import id.code.onta.android.model.user.UserModel;
import id.code.onta.android.model.user.UserProfileModel;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the dialog's dismiss listener and the binding's command handler, so button clicks
 * in the layout arrive at onCommandExecuted.
 */
public class ProfileDialog implements DialogInterface.OnDismissListener, CommandHandler {
    private ProfileDialogBinding binding;
    /**
     * Created with no looper argument, so it uses the looper of the thread that constructs the
     * dialog; the delayed retries run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Holds only the most recent request. Every load, follow or unfollow cancels this one before
     * replacing it.
     */
    private JsonRequest request;
    private JsonRequest.RequestHost host;
    private AlertDialog dialog;
    private UserModel user;
    /**
     * Caller-supplied index, stored by show and exposed through getPosition; the dialog itself
     * does nothing else with it.
     */
    private int position;

    public ProfileDialog(JsonRequest.RequestHost host) {
        this.host = host;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cancelling here keeps a pending load from running its callbacks after the dialog is
        // gone; each retry also checks isCanceled before it runs again.
        RequestManager.cancel(request);
    }

    public final JsonRequest.RequestHost getHost() {
        return host;
    }

    public final int getPosition() {
        return position;
    }

    public final UserModel getUser() {
        return user;
    }

    /**
     * Cancels first and then dismisses; dismiss also calls onDismiss, which cancels the same
     * request a second time.
     */
    public void close() {
        RequestManager.cancel(request);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Defaults showGallery to true.
     */
    public void show(final int position, final UserModel user) {
        show(position, user, true);
    }

    /**
     * Defaults showActions to true.
     */
    public void show(final int position, final UserModel user, boolean showGallery) {
        show(position, user, showGallery, true);
    }

    /**
     * Each call inflates a new binding and builds a new dialog, replacing the binding, dialog,
     * position and user fields from any earlier call.
     */
    public void show(final int position, final UserModel user, boolean showGallery, boolean showActions) {
        LayoutInflater inflater = LayoutInflater.from(host.getContext());
        binding = ProfileDialogBinding.inflate(inflater);
        dialog = new AlertDialog.Builder(host.getContext())
                .setView(binding.getRoot())
                .setOnDismissListener(this)
                .create();

        // This button and the camera button appear only when the viewed user is not the session
        // user and showActions is true. For example, viewing your own profile hides both, even
        // when showActions is true.
        binding.videoButton.setVisibility(Session.getInstance(host.getContext()).getId() != (user.getId())
                && showActions
                ? View.VISIBLE
                : View.GONE);
        binding.cameraButton.setVisibility(Session.getInstance(host.getContext()).getId() != (user.getId())
                && showActions
                ? View.VISIBLE
                : View.GONE);
        binding.galleryButton.setVisibility(showGallery
                ? View.VISIBLE
                : View.GONE);
        binding.setHandler(this);
        binding.setUser(user);
        this.position = position;

        // This button's background reflects the follow state; follow and unfollow swap it when
        // they succeed.
        if (user.isFollowed()) {
            binding.videoButton.setBackgroundResource(R.drawable.icon_following);
        } else {
            binding.videoButton.setBackgroundResource(R.drawable.icon_follow);
        }

        // The loads and the follow actions read this field rather than the binding, so it must be
        // set before loadProfile or loadPhotos runs.
        this.user = user;
        Window window = dialog.getWindow();
        // Both hooks return null here, so neither container gets a child unless a subclass
        // overrides them.
        View child = createBottomView(inflater);
        View top = createTopView(inflater);

        if (top != null) {
            binding.tagContainer.addView(top);
        }

        if (child != null) {
            binding.childContainer.addView(child);
        }

        // Done before dialog.show(), because a window feature can only be requested before the
        // window's content is installed.
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.show();

        // A user with a blank nickname or a blank full name is treated as incomplete and fetched
        // again by id. Otherwise only the photos are needed.
        if (StringUtils.isBlank(user.getNickName())
                || StringUtils.isBlank(user.getFullName())) {
            loadProfile();
        } else {
            loadPhotos();
        }
    }

    /**
     * Fetches the user by id, rebinds the dialog with the result and then moves on to loadPhotos.
     * The progress bar stays visible until the photo step hides it.
     */
    private void loadProfile() {
        binding.progressBar.setVisibility(View.VISIBLE);
        final String url = "https://app.example/api/mobile/v1/users/" + user.getId();
        RequestManager.cancel(request);
        RequestManager.add(request = new JsonRequest<>(host, Request.Method.GET, url, "getProfile",
                new JsonRequest.ResponseListener<UserModel>() {

                    @Override
                    public UserModel parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                        return parseUser(request, response);
                    }

                    @Override
                    public void onSuccess(JsonRequest request, UserModel user) {
                        onUserLoaded(request, user);
                    }

                    @Override
                    public void onError(final JsonRequest request, VolleyError error) {
                        App.logError(request.getLogTag(), error, false);
                        // retry after a delay unless the host is gone or the request was cancelled
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!host.isDestroyed() && !request.isCanceled()) {
                                    loadProfile();
                                }
                            }
                        }, 5000);
                    }

                    // Builds the model from the whole response wrapped in ApiResponse, whereas
                    // follow and unfollow use only its data object.
                    public UserModel parseUser(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                        return new UserModel(new ApiResponse(response));
                    }

                    public void onUserLoaded(JsonRequest request, UserModel newModel) {
                        binding.setUser(newModel);
                        // The field must be replaced, not just the binding, because loadPhotos and
                        // later follow actions read the user id and tags from this field.
                        user = newModel;
                        loadPhotos();
                    }
                }));
    }

    /**
     * A user whose tags list is not empty is shown at once without a request. For example, a model
     * already filled by an earlier showPhotos skips the network.
     */
    private void loadPhotos() {
        if (!CollectionUtils.isEmpty(user.getTags())) {
            binding.progressBar.setVisibility(View.GONE);
            showPhotos(user.getTags());
            return;
        }

        binding.progressBar.setVisibility(View.VISIBLE);
        // Locale.US keeps the %d user id in ASCII digits whatever the device locale is.
        final String url = String.format(Locale.US, "%susers/%d/photos", "https://app.example/api/mobile/v1/", user.getId());
        RequestManager.cancel(request);
        RequestManager.add(request = new JsonRequest<>(host, Request.Method.GET, url, "getPhotos",
                new JsonRequest.ResponseListener<ArrayList<String>>() {

                    @Override
                    public ArrayList<String> parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                        return parsePhotos(request, response);
                    }

                    @Override
                    public void onSuccess(JsonRequest<ArrayList<String>> request, ArrayList<String> photoUrls) {
                        onPhotosLoaded(request, photoUrls);
                    }

                    @Override
                    public void onError(final JsonRequest request, VolleyError error) {
                        App.logError(request.getLogTag(), error, false);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!host.isDestroyed() && !request.isCanceled()) {
                                    loadPhotos();
                                }
                            }
                        }, 5000);
                    }

                    public ArrayList<String> parsePhotos(JsonRequest<ArrayList<String>> request, JSONObject response) throws JSONException, VolleyError {
                        ApiResponse apiResponse = new ApiResponse(response);
                        // Sized to the data array's length as an upper bound. Entries with a blank
                        // photoPath are skipped, so three entries with one blank give two URLs.
                        ArrayList<String> result = new ArrayList<>(apiResponse.getDataArray().length());

                        for (int i = 0; i < apiResponse.getDataArray().length(); i++) {
                            String photoUrl = apiResponse.getDataArray().optJSONObject(i).optString("photoPath");

                            if (!StringUtils.isBlank(photoUrl)) {
                                // Stored paths are turned into absolute URLs before they reach the
                                // pager's image loader.
                                result.add(ApiResponse.toAbsoluteUrl(photoUrl));
                            }
                        }

                        return result;
                    }

                    public void onPhotosLoaded(JsonRequest<ArrayList<String>> request, ArrayList<String> photoUrls) {
                        showPhotos(photoUrls);
                    }
                }));
    }

    /**
     * Sends a POST for the viewed user. On success it updates the local model and the button; on
     * failure it hides the progress bar and retries after 5 seconds.
     */
    private void follow() {
        binding.progressBar.setVisibility(View.VISIBLE);
        final String url = String.format(Locale.US, "%susers/follow/%d", "https://app.example/api/mobile/v1/", user.getId());
        VolleyManager.cancel(request);
        VolleyManager.addToQueue(request = new JsonRequest(getHost(), Request.Method.POST, url, "follow",
                new JsonRequest.ResponseListener<UserProfileModel>() {

                    @Override
                    public UserProfileModel parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                        return parseProfile(request, response);
                    }

                    @Override
                    public void onSuccess(JsonRequest request, UserProfileModel profile) {
                        onFollowed(request, profile);
                    }

                    @Override
                    public void onError(final JsonRequest request, VolleyError error) {
                        App.logError(request.getLogTag(), error, false);
                        // The progress bar is hidden while waiting; follow shows it again when the
                        // retry runs.
                        binding.progressBar.setVisibility(View.GONE);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!host.isDestroyed() && !request.isCanceled()) {
                                    follow();
                                }
                            }
                        }, 5000);
                    }

                    public UserProfileModel parseProfile(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                        return new UserProfileModel(new ApiResponse(response).getDataObject());
                    }

                    public void onFollowed(JsonRequest request, UserProfileModel followed) {
                        binding.progressBar.setVisibility(View.GONE);
                        // Counts and flags are changed locally on the existing model, not read
                        // from the response; for example, 10 followers becomes 11.
                        user.setFollowersCount(user.getFollowersCount() + 1);
                        user.setFollowing(true);
                        user.setFollowed(true);
                        binding.setUser(user);
                        binding.videoButton.setBackgroundResource(R.drawable.icon_following);
                        // Replacing the shared request cancelled any profile or photo load still
                        // running, so resumeLoad starts it again.
                        resumeLoad();
                    }
                }));
    }

    /**
     * Same flow as follow, but with a PUT to the unfollow endpoint; on success it reverses the
     * local changes.
     */
    private void unfollow() {
        binding.progressBar.setVisibility(View.VISIBLE);
        final String url = String.format(Locale.US, "%susers/unfollow/%d", "https://app.example/api/mobile/v1/", user.getId());
        VolleyManager.cancel(request);
        VolleyManager.addToQueue(request = new JsonRequest(getHost(), Request.Method.PUT, url, "unfollow",
                new JsonRequest.ResponseListener<UserProfileModel>() {

                    @Override
                    public UserProfileModel parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                        return parseProfile(request, response);
                    }

                    @Override
                    public void onSuccess(JsonRequest request, UserProfileModel profile) {
                        onUnfollowed(request, profile);
                    }

                    @Override
                    public void onError(final JsonRequest request, VolleyError error) {
                        App.logError(request.getLogTag(), error, false);
                        binding.progressBar.setVisibility(View.GONE);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!host.isDestroyed() && !request.isCanceled()) {
                                    unfollow();
                                }
                            }
                        }, 5000);
                    }

                    public UserProfileModel parseProfile(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                        return new UserProfileModel(new ApiResponse(response).getDataObject());
                    }

                    public void onUnfollowed(JsonRequest request, UserProfileModel unfollowed) {
                        binding.progressBar.setVisibility(View.GONE);
                        // For example, 11 followers becomes 10.
                        user.setFollowersCount(user.getFollowersCount() - 1);
                        user.setFollowing(false);
                        user.setFollowed(false);
                        binding.setUser(user);
                        binding.videoButton.setBackgroundResource(R.drawable.icon_follow);
                        resumeLoad();
                    }
                }));
    }

    // Restarts the profile or photo load if it had not finished when a follow action replaced it.
    private void resumeLoad() {
        // An adapter is present only once showPhotos has run, meaning the loads finished and
        // nothing needs restarting.
        if (binding.photoPager.getAdapter() != null) {
            return;
        }
        if (StringUtils.isBlank(user.getNickName())
                || StringUtils.isBlank(user.getFullName())) {
            loadProfile();
        } else {
            loadPhotos();
        }
    }

    /**
     * Storing the URLs back into the user's tags lets a later loadPhotos with the same UserModel
     * skip the request.
     */
    private void showPhotos(ArrayList<String> photoUrls) {
        binding.photoPager.setAdapter(new PhotoPagerAdapter(photoUrls));
        binding.photoIndicator.setupViewPager(binding.photoPager);
        binding.progressBar.setVisibility(View.GONE);
        user.setTags(photoUrls);
    }

    @Override
    public void onCommandExecuted(View view) {
        if (view.getId() == R.id.btnChat) {
            final UserChatModel chat = new UserChatModel();
            chat.setId(user.getId());
            chat.setFullName(user.getFullName());
            chat.setProfilePhoto(user.getProfilePhoto());
            // The pivot pairs the session user's id with the viewed user's id.
            chat.setPivot(new UserChatModel.PivotChat(Session.getInstance(host.getContext()).getId(), (user.getId())));

            host.getContext().startActivity(new Intent(host.getContext(), ChatConversationActivity.class)
                    .putExtra(UserChatModel.class.getSimpleName(), chat));
        } else if (view.getId() == R.id.btnProfile) {
            final Bundle bundle = new Bundle();
            // The profile screen receives the id and title inside a nested bundle under BUNDLE,
            // not as direct extras.
            bundle.putLong("USER_ID", user.getId());
            bundle.putString("TITLE", user.getFullName());
            host.getContext().startActivity(new Intent(host.getContext(), ProfileDetailActivity.class)
                    .putExtra("BUNDLE", bundle));
        } else if (view.getId() == R.id.btnFollow) {
            // The current followed flag picks the request, so tapping again after a success
            // toggles the state back.
            if (user.isFollowed()) {
                unfollow();
            } else {
                follow();
            }
        }
    }

    /**
     * Returns null here, so the top container stays empty unless a subclass overrides this hook.
     */
    protected View createTopView(LayoutInflater inflater) {
        return null;
    }

    /**
     * Returns null here, so the bottom container stays empty unless a subclass overrides this
     * hook.
     */
    protected View createBottomView(LayoutInflater inflater) {
        return null;
    }

    /**
     * Each page is a new ImageView filled by GlideModule. Pages are removed on destroy rather than
     * reused.
     */
    private static class PhotoPagerAdapter extends PagerAdapter {
        private ArrayList<String> photoUrls;

        PhotoPagerAdapter(ArrayList<String> photoUrls) {
            this.photoUrls = photoUrls;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            GlideModule.loadImage(imageView, photoUrls.get(position));
            container.addView(imageView);
            return imageView;
        }

        @Override
        public int getCount() {
            // A null list counts as zero pages.
            return photoUrls == null
                    ? 0
                    : photoUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity with the view
            // is the whole test.
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
