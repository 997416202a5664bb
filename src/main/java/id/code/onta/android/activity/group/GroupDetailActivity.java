/*
 * Shows one group: the group passed in the intent is bound at once, then loadGroup fetches a fresh
 * copy by id and shows the header. Members see a ViewPager with a timeline tab and a member tab;
 * non-members see only a timeline fragment in a container. Join, leave and edit commands send POST
 * or DELETE requests or open GroupCreateActivity, and a join or a leave from a public group
 * reloads the detail. The activity is registered on the default EventBus from onViewReady to
 * onDestroy, so it can reload after this group's photo upload finishes; a flag marks that reload
 * so the tabs are not rebuilt.
 */
package id.code.onta.android.activity.group;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import id.code.commons.android.activity.BaseFragment;
import id.code.commons.android.activity.BindingActivity;
import id.code.commons.android.adapter.ParcelableFragmentPagerAdapter;
import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.model.Session;
import id.code.commons.android.util.DialogUtils;
import id.code.commons.android.view.FrameErrorView;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.activity.timeline.TimelineTabFragment;
import id.code.onta.android.binding.GroupDetailBinding;
import id.code.onta.android.component.service.GroupPhotoUploadService;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.MenuTitleModel;
import id.code.onta.android.model.group.GroupModel;
import id.code.onta.android.model.group.GroupUserModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailActivity extends BindingActivity<GroupDetailBinding>
        implements ViewPager.OnPageChangeListener, ParcelableFragmentPagerAdapter.FragmentFactory, FrameErrorView.RetryListener {
    private GroupModel group;
    /**
     * True only between a photo-upload event for this group and the next successful load, so that
     * refresh updates the header without rebuilding the tabs.
     */
    private boolean photoUploaded;
    /**
     * The detail request in flight; it is cancelled before a new one starts, so only the latest
     * response is applied. It is cleared on error and in setupTabs.
     */
    private JsonRequest<GroupModel> groupRequest;
    private ParcelableFragmentPagerAdapter<MenuTitleModel> tabAdapter;

    @Override
    public Fragment onCreateFragment(Object data, int position) {
        return createFragment((MenuTitleModel) data, position);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        // Every page change posts that tab's MenuTitleModel on the default EventBus for any
        // subscribers.
        EventBus.getDefault().post(tabAdapter.getItemAt(i));
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    void incrementMemberCount() {
        // Only the in-memory count changes; no request is sent.
        group.setMemberCount(group.getMemberCount() + 1);
    }

    @Override
    public void onErrorRetry() {
        loadGroup();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_group_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launching intent must carry the group. It is read before super.onCreate, so it is
        // already set if the base class reaches onViewReady from there.
        group = super.getIntent().getParcelableExtra(GroupModel.class.getSimpleName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        super.getBinding().viewPager
                .setAdapter(tabAdapter = new ParcelableFragmentPagerAdapter<MenuTitleModel>(super.getSupportFragmentManager(), this, MenuTitleModel.class));
        super.getBinding().viewPager.addOnPageChangeListener(this);
        super.getBinding().tabLayout.setupWithViewPager(super.getBinding().viewPager, true);
        super.getBinding().errorView.setOnErrorRetryListener(this);

        // The header stays hidden until onGroupLoaded shows it after the first successful fetch.
        super.getBinding().layoutHeader.setVisibility(View.GONE);
        super.getBinding().tabLayout.setVisibility(View.GONE);
        super.getBinding().setGroup(group);
        super.getBinding().setCommandHandler(this);

        super.setDisplayHomeAsUpEnabled(true);
        super.setTitle(group.getName());
        EventBus.getDefault().register(this);

        loadGroup();

        Bundle bundle = new Bundle();
        bundle.putLong("id", group.getId());
        App.getInstance().getAnalytics().logEvent("group_detail", bundle);
    }

    private void loadGroup() {
        String url = String.format(Locale.US, "%sgroups/%d",
                "https://service.example/backend/api/mobile/v1/", group.getId());
        // The error view shows loading now; success calls hideAll, and failure shows a message
        // whose retry comes back here through onErrorRetry.
        super.getBinding().errorView.setLoading(true);
        RequestManager.cancel(groupRequest);
        RequestManager.add(groupRequest = new JsonRequest<GroupModel>(this, Request.Method.GET, url, "getGroupDetail", new JsonRequest.ResponseListener<GroupModel>() {
            @Override
            public void onSuccess(JsonRequest request, GroupModel response) {
                onGroupLoaded(request, response);
            }

            @Override
            public GroupModel parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                return parseGroup(request, response);
            }

            public GroupModel parseGroup(JsonRequest<GroupModel> request, JSONObject json) throws JSONException, VolleyError {
                // The detail response wraps the group in a data array, and only its first element
                // is used.
                return new GroupModel(new ApiResponse(json).getDataArray().optJSONObject(0));
            }

            public void onGroupLoaded(JsonRequest<GroupModel> request, GroupModel group) {
                getBinding().layoutHeader.setVisibility(View.VISIBLE);
                getBinding().errorView.hideAll();
                // The field is replaced with the server copy; the parameter shadows it, hence the
                // qualified name.
                getBinding().setGroup(GroupDetailActivity.this.group = group);
                // A normal load builds the tabs. After an upload event the flag is true, so the
                // tabs are kept and the flag is reset for the next load.
                if(!photoUploaded) {
                    setupTabs();
                }
                photoUploaded = false;
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                groupRequest = null;
                App.logError(request.getLogTag(), error, true);
                getBinding().errorView.showError(App.getErrorMessage(error));
            }
        }));
    }

    public Fragment createFragment(MenuTitleModel data, int position) {
        BaseFragment fragment;
        // Position 0 is the timeline and any other position is the member list. Each fragment gets
        // the group as it is when the fragment is created.
        if(position == 0) {
            fragment = new GroupTimelineTabFragment();
        } else {
            fragment = new GroupMemberFragment();
        }
        Bundle args = new Bundle();
        args.putParcelable(GroupModel.class.getSimpleName(), group);
        fragment.setArguments(args);
        return fragment;
    }

    private void setupTabs() {
        // The detail request has finished by this point, so there is nothing left to cancel.
        groupRequest = null;
        // Membership decides the layout: members get the pager, non-members get the container
        // holding a timeline fragment built with null data at position 0.
        super.getBinding().viewPager.setVisibility(group.isMember() ? View.VISIBLE : View.GONE);
        super.getBinding().fragmentContainer.setVisibility(!group.isMember() ? View.VISIBLE : View.GONE);
        if(group.isMember()) {
            MenuTitleModel timeline = new MenuTitleModel(R.string.group, super.getString(R.string.timeline));
            MenuTitleModel member = new MenuTitleModel(R.string.group, super.getString(R.string.member));

            tabAdapter.setItems(new ArrayList<MenuTitleModel>(Arrays.asList(timeline, member)));
        } else {
            // replace rather than add, so repeated loads do not stack timeline fragments in the
            // container.
            super.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, createFragment(null, 0))
                    .commit();
        }
    }

    @Override
    public void onCommandExecuted(final View v) {
        if(v.getId() == R.id.btnJoin) {
            joinGroup();
        } else if(v.getId() == R.id.btnEdit) {
            // Request code 0; onActivityResult handles any returned result without checking the
            // code.
            startActivityForResult(new Intent(this, GroupCreateActivity.class)
                    .putExtra(GroupModel.class.getSimpleName(), group), 0);
        } else if(v.getId() == R.id.btnLeave) {
            new AlertDialog.Builder(this).setTitle(R.string.leaveGroup)
                    .setMessage(R.string.leaveGroupConfirmation)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            leaveGroup();
                        }
                    })
                    .show();
        }
    }

    private void joinGroup() {
        ProgressDialog dialog = DialogUtils.showProgressDialog(this);
        // The current session's user id is used both in the body and in the URL of that user's
        // member_groups.
        GroupUserModel data = new GroupUserModel(Session.getInstance(this).getId(), group.getId(), false);
        String url = String.format(Locale.US, "%susers/%d/member_groups",
                "https://service.example/backend/api/mobile/v1/", data.getUserId());
        RequestManager.add(new JsonRequest<JSONObject>(this, Request.Method.POST, url, "addGroupMember", data, new JsonRequest.ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JsonRequest request, JSONObject response) {
                onMemberAdded(request, response);
            }

            @Override
            public JSONObject parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                return parseJsonObject(request, response);
            }

            public void onMemberAdded(JsonRequest<JSONObject> request, JSONObject response) {
                DialogUtils.dismissDialog(dialog);
                // Reloading picks up the new membership, and setupTabs then switches the
                // non-member container to the pager.
                loadGroup();
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                ApiResponse res = ApiResponse.fromVolleyError(error);
                // 10002: the user is already a member, treated as success
                if(res != null && res.getStatusCode() == 10002) {
                    // The already-member path reuses the success handler, which ignores the null
                    // response.
                    onMemberAdded(request, null);
                } else {
                    App.logError(request.getLogTag(), error, true);
                    DialogUtils.dismissDialog(dialog);
                    DialogUtils.showError(getContext(), App.getErrorMessage(error));
                }
            }

            public JSONObject parseJsonObject(JsonRequest<JSONObject> request, JSONObject response) throws JSONException, VolleyError {
                return response;
            }
        }));
    }

    private void leaveGroup() {
        ProgressDialog dialog = DialogUtils.showProgressDialog(this);
        String url = String.format(Locale.US, "%susers/%d/member_groups/%d",
                "https://service.example/backend/api/mobile/v1/", Session.getInstance(this).getId(), group.getId());
        RequestManager.add(new JsonRequest<JSONObject>(this, Request.Method.DELETE, url, "leaveGroup", new JsonRequest.ResponseListener<JSONObject>() {
            @Override
            public void onSuccess(JsonRequest request, JSONObject response) {
                onMemberRemoved(request, response);
            }

            @Override
            public JSONObject parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                return parseJsonObject(request, response);
            }

            public void onMemberRemoved(JsonRequest<JSONObject> request, JSONObject response) {
                DialogUtils.dismissDialog(dialog);
                // After leaving a public group, reloading shows the non-member view; for any other
                // group the screen finishes with RESULT_OK.
                if(group.isPublicGroup()) {
                    loadGroup();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                App.logError(request.getLogTag(), error, false);
                DialogUtils.dismissDialog(dialog);
                DialogUtils.showError(getContext(), App.getErrorMessage(error));
            }

            public JSONObject parseJsonObject(JsonRequest<JSONObject> request, JSONObject response) throws JSONException, VolleyError {
                return response;
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK && data != null) {
            GroupModel group = data.getParcelableExtra(GroupModel.class.getSimpleName());
            if(group != null) {
                // The edit result may not hold the admin, member and picture fields as this screen
                // knows them, so those are carried over from the loaded group; a new picture
                // arrives later through the upload event and a reload.
                group.setAdmin(this.group.isAdmin());
                group.setMember(this.group.isMember());
                group.setProfilePicture(this.group.getProfilePicture());
                super.getBinding().setGroup(this.group = group);
            }
        }
        // Any result code from the child, including cancel, is passed on as this activity's own
        // result.
        setResult(resultCode);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupPhotoUploaded(GroupPhotoUploadService.GroupPhotoEvent event) {
        // Events for other groups are ignored; a match sets the flag before reloading so
        // onGroupLoaded skips setupTabs.
        if(event.getModel().getId() == group.getId()) {
            photoUploaded = true;
            loadGroup();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Group timeline that loads this group's posts, turns sharing off, and allows comments and new
     * posts only when the user is a member and the group is active.
     */
    public static class GroupTimelineTabFragment extends TimelineTabFragment {
        private GroupModel group;

        @Override
        protected void onOpenPostDetail(Intent intent) {
            // Post detail screens opened from here carry a "group.detail" flag.
            super.onOpenPostDetail(intent.putExtra("group.detail", true));
        }

        @Override
        protected String getUrl() {
            return String.format(Locale.US, "%sgroups/%d/posts",
                    "https://service.example/backend/api/mobile/v1/", group.getId());
        }

        @Override
        protected boolean allowCommentInteraction() {
            return group.isMember() && group.isActive();
        }

        @Override
        protected boolean allowCreatePost() {
            return group.isMember() && group.isActive();
        }

        @Override
        protected boolean selectFragmentImmediately() {
            return true;
        }

        @Override
        protected boolean allowShare() {
            return false;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Read from the arguments set in createFragment, before super.onCreate, so getUrl and
            // the permission checks have it.
            group = super.getSafeArguments().getParcelable(GroupModel.class.getSimpleName());
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle bundle) {
            super.onActivityCreated(bundle);
            // The add button depends on membership alone, while allowCreatePost also requires the
            // group to be active.
            super.getBinding().fabAdd.setVisibility(group.isMember() ? View.VISIBLE : View.GONE);
        }
    }
}
