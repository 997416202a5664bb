/*
 * Shows a group's members in a paged list, adds members picked in a user search, and changes admin
 * status or removes members through network requests. Loading starts only once, on the first
 * EventBus menu event whose id matches this fragment's own menu argument. After that,
 * swipe-to-refresh, the error view's retry button and scrolling to the list's end all go through
 * loadMembers. Tapping a row binds that member into the profile dialog, whose callbacks return
 * here as onKickMember and onSetAdminMember. Each of these confirms with an alert before sending
 * its request, then updates the shared adapter at the row position captured when the dialog
 * opened.
 */
package id.code.onta.android.activity.group;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import id.code.commons.android.activity.BindingFragment;
import id.code.commons.android.adapter.RecyclerListAdapter;
import id.code.commons.android.model.OnModelSelectedListener;
import id.code.commons.android.model.Session;
import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.util.DialogUtils;
import id.code.commons.android.view.FrameErrorView;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.activity.SearchUserActivity;
import id.code.onta.android.binding.SearchListBinding;
import id.code.onta.android.binding.UserItemBinding;
import id.code.onta.android.component.notification.WidgetUtils;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.MenuTitleModel;
import id.code.onta.android.model.PaginationModel;
import id.code.onta.android.model.group.GroupModel;
import id.code.onta.android.model.group.GroupUserModel;
import id.code.onta.android.model.user.UserModel;

import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own adapter binder, row-selection listener, refresh, load-more and retry listener,
 * and profile-dialog action listener, so all list events meet in this one object.
 */
public class GroupMemberFragment extends BindingFragment<SearchListBinding>
        implements SwipeRefreshLayout.OnRefreshListener, RecyclerListAdapter.LoadMoreListener,
                   RecyclerListAdapter.ItemBinder<GroupMemberFragment.MemberViewHolder, UserModel>, OnModelSelectedListener<UserModel>,
                   FrameErrorView.RetryListener, GroupMemberViewHolder.OnMemberActionListener {

    /**
     * Cached menu argument, read lazily by getMenu and compared by id against EventBus selection
     * events.
     */
    private MenuTitleModel menu;

    private RecyclerListAdapter<MemberViewHolder, UserModel> adapter;
    /**
     * Created in onViewReady with this fragment as both host and action listener; tapped rows are
     * bound into it.
     */
    private GroupMemberViewHolder profileDialog;

    private GroupModel group;
    /**
     * Set on the first matching selection event so later selections of the same tab don't reload
     * the list; nothing here resets it, so re-selecting the tab keeps the current rows.
     */
    private boolean fragmentSelectedOnce;

    /**
     * Reads the MenuTitleModel from the fragment arguments on the first call, keyed by the class's
     * simple name, and returns the cached value afterwards.
     */
    private MenuTitleModel getMenu() {
        if (menu != null) {
            return menu;
        }

        menu = super.getSafeArguments().getParcelable(MenuTitleModel.class.getSimpleName());
        return menu;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_tab_timeline;
    }

    @Override
    public int getLayoutResource(int itemType, UserModel model) {
        return R.layout.item_member_group;
    }

    @Override
    public MemberViewHolder createViewHolder(ViewDataBinding binding, int itemType) {
        return new MemberViewHolder(binding, this);
    }

    @Override
    public void bindViewHolder(MemberViewHolder holder, int itemType, UserModel model) {
        holder.setModel(model);
    }

    /**
     * Called by MemberViewHolder with the row's adapter position; the position is passed on so a
     * later kick or admin change can update that same row.
     */
    @Override
    public void onModelSelected(int i, UserModel model) {
        profileDialog.bindGroupMember(i, group, model);
    }

    @Override
    public void onLoadNextItems() {
        // Next page: the offset becomes the number of rows already in the adapter.
        loadMembers(true);
    }

    @Override
    public void onRefresh() {
        loadMembers(false);
    }

    @Override
    public void onErrorRetry() {
        // A retry is a full reload from offset 0, not a repeat of the failed page.
        onRefresh();
    }

    /**
     * Runs on the main thread because it triggers loadMembers, which touches views; events for
     * other tabs are ignored by comparing menu ids.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFragmentSelected(MenuTitleModel menu) {
        if (!fragmentSelectedOnce && (menu.getId() == getMenu().getId())) {
            fragmentSelectedOnce = true;
            onRefresh();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so selection events are only received while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the add button; onViewReady sets its visibility from the group's admin and active
        // flags.
        super.getBinding().fabAdd.setVisibility(View.GONE);
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        // The group argument must be present: loadMembers and the admin checks below dereference
        // it without a null check.
        group = super.getSafeArguments().getParcelable(GroupModel.class.getSimpleName());
        profileDialog = new GroupMemberViewHolder(this, this);

        adapter = new RecyclerListAdapter<>(this);
        // Page size drives both the offset and the limit in loadMembers: with 30 rows loaded, the
        // next page asks for offset 30, limit 30.
        adapter.setPageSize(30);
        adapter.setLoadMoreListener(this);

        // The scroll behavior that hides the add button is only attached when the button is shown,
        // that is, for an admin of an active group.
        if (group.isAdmin() && group.isActive()) {
            WidgetUtils.attachFabScrollBehavior(super.getBinding().recyclerView, super.getBinding().fabAdd,
                    super.getResources().getDimensionPixelSize(R.dimen.fabHideScrollSize), true);
        }

        super.getBinding().recyclerView.setLayoutManager(new LinearLayoutManager(super.getContext()));
        super.getBinding().recyclerView.setAdapter(adapter);

        super.getBinding().fabAdd.setVisibility(group.isAdmin() && group.isActive() ? View.VISIBLE : View.GONE);
        super.getBinding().fabAdd.setImageResource(R.drawable.ic_add_white);

        super.getBinding().errorView.setOnErrorRetryListener(this);
        super.getBinding().swipeRefresh.setOnRefreshListener(this);
        super.getBinding().setCommandHandler(this);
    }

    private void loadMembers(boolean loadMore) {
        // Builds the paged members endpoint for this group; Locale.US keeps the id formatted with
        // ASCII digits.
        String url = String.format(Locale.US, "%sgroups/%d/members/limit", "https://api.example/app/api/mobile/v1/", group.getId());
        // A refresh always restarts at offset 0, while a load-more continues from the current row
        // count.
        PaginationModel pagination = new PaginationModel(loadMore ? adapter.getItemCount() : 0, adapter.getPageSize());

        // The full-screen loader is used when there is nothing to show yet or an error covers the
        // list; otherwise the swipe spinner shows progress over the existing rows. For example, a
        // refresh with 30 rows and no error shows only the swipe spinner.
        super.getBinding().errorView.setLoading(adapter.getItemCount() == 0 || super.getBinding().errorView.isErrorShown());
        super.getBinding().swipeRefresh.setRefreshing(!super.getBinding().errorView.isLoading());

        RequestManager.add(new JsonRequest<ArrayList<UserModel>>(this, Request.Method.POST,
                url, "getGroupMembers", pagination, new JsonRequest.ResponseListener() {
            @Override
            public ArrayList<UserModel> parseResponse(JsonRequest request, JSONObject jsonObject) throws JSONException, VolleyError {
                return parseMembers(request, jsonObject);
            }

            private ArrayList<UserModel> parseMembers(JsonRequest request, JSONObject jsonObject)
                    throws JSONException, VolleyError {

                ApiResponse response = new ApiResponse(jsonObject);
                ApiResponse.PageData pageData = response.getPageData();
                // Each row becomes a UserModel, and its visible flag is set true only when its id
                // equals the group's owner id, so only the owner's model carries it.
                ArrayList<UserModel> members = new ArrayList<>(pageData.getRows().length());

                for (int i = 0; i < pageData.getRows().length(); i++) {
                    UserModel member = new UserModel(pageData.getRows().optJSONObject(i), true);
                    member.setVisible(group.getOwnerUserId() == member.getId());
                    
                    members.add(member);
                }

                return members;
            }

            @Override
            public void onSuccess(JsonRequest request, Object responseObj) {
                onMembersLoaded(request, (ArrayList<UserModel>) responseObj);
            }

            private void onMembersLoaded(JsonRequest<ArrayList<UserModel>> request, ArrayList<UserModel> data) {
                GroupMemberFragment.this.getBinding().swipeRefresh.setRefreshing(false);
                // Re-enables swipe after a successful load; loadMore is passed on so the adapter
                // can tell a refresh from an appended page.
                GroupMemberFragment.this.getBinding().swipeRefresh.setEnabled(true);

                GroupMemberFragment.this.getBinding().errorView.hideAll();
                adapter.updateItems(data, loadMore);
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                App.logError(request.getLogTag(), error, true);
                GroupMemberFragment.this.getBinding().swipeRefresh.setRefreshing(false);

                // A failed next page keeps the current rows and only shows a snackbar; the
                // load-more listener is set again so scrolling to the end can retry. A failed
                // refresh instead shows the error view, whose retry calls onRefresh.
                if (loadMore) {
                    Snackbar.make(GroupMemberFragment.this.getBinding().getRoot(), App.getErrorMessage(error), Snackbar.LENGTH_SHORT).show();
                    adapter.setLoadMoreListener(GroupMemberFragment.this);
                } else {
                    GroupMemberFragment.this.getBinding().errorView.showError(App.getErrorMessage(error));
                }
            }
        }));
    }

    @Override
    public void onCommandExecuted(View v) {
        // The add button launches a user search; its result arrives in onActivityResult, which
        // does not check requestCode.
        switch (v.getId()) {
            case R.id.btnFab:
                Intent intent = new Intent(super.getContext(), SearchUserActivity.class);
                super.startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled searches and results without a UserModel extra add nobody and send no request.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        final UserModel member = data.getParcelableExtra(UserModel.class.getSimpleName());
        if (member == null) {
            return;
        }

        final ProgressDialog progress = DialogUtils.showProgressDialog(super.getContext());
        // New members are always added as non-admins.
        final GroupUserModel groupUser = new GroupUserModel(member.getId(), group.getId(), false);
        String url = String.format(Locale.US, "%sgroups/%d/members", "https://api.example/app/api/mobile/v1/", group.getId());

        RequestManager.add(new JsonRequest<JSONObject>(this, Request.Method.POST,
                url, "addGroupMember", groupUser, new JsonRequest.ResponseListener() {
            @Override
            public JSONObject parseResponse(JsonRequest request, JSONObject jsonObject) throws JSONException, VolleyError {
                return parseJson(request, jsonObject);
            }

            private JSONObject parseJson(JsonRequest<JSONObject> request, JSONObject jsonObject)
                    throws JSONException, VolleyError {
                return jsonObject;
            }

            @Override
            public void onSuccess(JsonRequest request, Object responseObj) {
                onMemberAdded(request, (JSONObject) responseObj);
            }

            private void onMemberAdded(JsonRequest<JSONObject> request, JSONObject data) {
                ((GroupDetailActivity) getActivity()).incrementMemberCount();
                // The host activity must be GroupDetailActivity for the cast above; the new member
                // is then shown first in the list without reloading.
                DialogUtils.dismissDialog(progress);

                adapter.insertItem(0, member);
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                // Converts the Volley error into the API's response form so its status code can be
                // checked; the two codes below get a fixed message and no logging, while any other
                // error is logged and its own message shown.
                ApiResponse response = ApiResponse.fromVolleyError(error);
                DialogUtils.dismissDialog(progress);

                // already registered to group
                if (response.getStatusCode() == 10002 ||
                        response.getStatusCode() == 10036) {

                    DialogUtils.showError(GroupMemberFragment.this.getContext(),
                            R.string.memberAlreadyRegistered);

                } else {
                    App.logError(request.getLogTag(), error, true);
                    DialogUtils.showError(GroupMemberFragment.this.getContext(), App.getErrorMessage(error));
                }
            }
        }));
    }

    @Override
    public void onKickMember(int position, UserModel member) {
        // Nothing is sent until the user confirms; cancel just dismisses the alert.
        new AlertDialog.Builder(super.getContext())
                .setTitle(R.string.kickMember)
                .setMessage(R.string.kickMemberConfirmation)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        kickMember(position, member);
                        // The profile dialog is closed as soon as the request is queued, without
                        // waiting for the result.
                        profileDialog.close();
                    }
                }).show();
    }

    @Override
    public void onSetAdminMember(int position, UserModel member) {
        // Title and message follow the member's current admin flag, so the same action both grants
        // and removes admin rights.
        new AlertDialog.Builder(super.getContext())
                .setTitle(member.isAdmin() ? R.string.removeAdmin : R.string.setAdmin)
                .setMessage(member.isAdmin() ? R.string.removeAdminConfirmation : R.string.setAdminConfirmation)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setAsAdmin(position, member);
                        // The profile dialog is closed as soon as the request is queued, without
                        // waiting for the result.
                        profileDialog.close();
                    }
                }).show();
    }

    private void setAsAdmin(final int position, final UserModel member) {
        final ProgressDialog progress = DialogUtils.showProgressDialog(super.getContext());
        // Sends the opposite of the current admin flag; the local model is only flipped after the
        // server accepts, so a failed request leaves the row unchanged.
        final GroupUserModel groupUser = new GroupUserModel(member.getId(), group.getId(), !member.isAdmin());
        String url = String.format(Locale.US, "%sgroups/%d/members", "https://api.example/app/api/mobile/v1/", group.getId());

        RequestManager.add(new JsonRequest<JSONObject>(this, Request.Method.PUT,
                url, "setAdmin", groupUser, new JsonRequest.ResponseListener() {
            @Override
            public JSONObject parseResponse(JsonRequest request, JSONObject jsonObject) throws JSONException, VolleyError {
                return parseJson(request, jsonObject);
            }

            private JSONObject parseJson(JsonRequest<JSONObject> request, JSONObject jsonObject)
                    throws JSONException, VolleyError {
                return jsonObject;
            }

            @Override
            public void onSuccess(JsonRequest request, Object responseObj) {
                onAdminSet(request, (JSONObject) responseObj);
            }

            private void onAdminSet(JsonRequest<JSONObject> request, JSONObject data) {
                member.setAdmin(!member.isAdmin());

                // Redraws the row at the position captured when the dialog opened.
                adapter.updateItem(position, member);
                DialogUtils.dismissDialog(progress);
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                App.logError(request.getLogTag(), error, false);
                DialogUtils.dismissDialog(progress);
                DialogUtils.showError(GroupMemberFragment.this.getContext(), App.getErrorMessage(error));
            }
        }));
    }

    private void kickMember(final int position, final UserModel member) {
        final ProgressDialog progress = DialogUtils.showProgressDialog(super.getContext());
        // Targets one member by id under the group, with no request body.
        String url = String.format(Locale.US, "%sgroups/%d/members/%d", "https://api.example/app/api/mobile/v1/", group.getId(), member.getId());

        RequestManager.add(new JsonRequest<JSONObject>(this, Request.Method.DELETE,
                url, "kickMember", new JsonRequest.ResponseListener() {
            @Override
            public JSONObject parseResponse(JsonRequest request, JSONObject jsonObject) throws JSONException, VolleyError {
                return parseJson(request, jsonObject);
            }

            private JSONObject parseJson(JsonRequest<JSONObject> request, JSONObject jsonObject)
                    throws JSONException, VolleyError {
                return jsonObject;
            }

            @Override
            public void onSuccess(JsonRequest request, Object responseObj) {
                onKickSuccess(request, (JSONObject) responseObj);
            }

            private void onKickSuccess(JsonRequest<JSONObject> request, JSONObject data) {
                DialogUtils.dismissDialog(progress);
                // Removes the row at the position captured when the dialog opened.
                adapter.removeItem(position);

                // the current user left the group
                if (member.getId() == Session.getInstance(GroupMemberFragment.this.getContext()).getId()) {
                    // Closes the whole detail screen and reports RESULT_OK to the activity that
                    // started it for a result.
                    GroupMemberFragment.this.getActivity().setResult(Activity.RESULT_OK);
                    GroupMemberFragment.this.getActivity().finish();
                }
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                App.logError(request.getLogTag(), error, false);
                DialogUtils.dismissDialog(progress);
                DialogUtils.showError(GroupMemberFragment.this.getContext(), App.getErrorMessage(error));
            }
        }));
    }

    @Override
    public void onStop() {
        // Unregisters before the superclass stop, mirroring the registration in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Row holder that forwards taps to the listener given at construction, which in this file is
     * always the fragment itself.
     */
    static class MemberViewHolder extends RecyclerListAdapter.BaseViewHolder<UserItemBinding, UserModel> {

        private final OnModelSelectedListener<UserModel> listener;

        MemberViewHolder(ViewDataBinding binding, OnModelSelectedListener<UserModel> listener) {
            super(binding);
            this.listener = listener;
        }

        @Override
        protected void bindModel(UserItemBinding binding, UserModel model) {
            binding.setUser(model);
        }

        @Override
        protected void onBindView(UserItemBinding binding) {
            // Makes the holder the row's command handler, so onCommandExecuted receives clicks
            // from the bound layout.
            binding.setCommand(this);
        }

        @Override
        public void onCommandExecuted(View view) {
            // Uses the current adapter position, so a row that moved after an insertion or removal
            // still reports its present index.
            listener.onModelSelected(super.getAdapterPosition(), super.getModel());
        }
    }
}
