/*
 * Shows a group post with its comment thread, and allows interaction only for members of an active
 * group. onRefresh walks a chain: mark the inbox item read, load a reply to learn its comment and
 * post, load a comment to learn its post, then call the parent's refresh. Each request's success
 * handler stores its result and calls onRefresh again. showPage holds the page back until the
 * membership check has returned a group. Replies are opened in GroupPostCommentReplyActivity and
 * carry the same "group.detail" flag, and any OK result from a child screen clears the group so
 * that membership is checked again.
 */
package id.code.onta.android.activity.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.model.Session;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.activity.timeline.TimelinePostDetailActivity;
import id.code.onta.android.binding.GroupHeaderBinding;
import id.code.onta.android.component.notification.CommentThread;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.group.GroupModel;
import id.code.onta.android.model.inbox.InboxModel;
import id.code.onta.android.model.inbox.InboxStatusRequest;
import id.code.onta.android.model.timeline.TimelinePostCommentModel;
import id.code.onta.android.model.timeline.TimelinePostCommentReplyModel;
import id.code.onta.android.model.timeline.TimelinePostModel;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends {@link TimelinePostDetailActivity} to implement group post detail behavior.
 * Since group ID is provided in every {@link TimelinePostModel}, you will need to check (using
 * an API call) whether the authenticated user is a member of said group.
 * <p>
 * Also see:
 * @see GroupPostCommentReplyActivity
 */
public class GroupPostDetailActivity extends TimelinePostDetailActivity {

    /**
     * Null when not yet checked or when the user is not a member; showPage requests the group
     * whenever this is null.
     */
    private GroupModel group;
    /**
     * Set after the first successful membership response, even when that response had no group.
     * Interaction needs this flag and a non-null group.
     */
    private boolean groupLoaded;
    private boolean fromGroupDetail;
    private InboxModel inbox;
    /**
     * Reply from the intent. While it is set and commentModel is null, onRefresh first loads the
     * reply to find its comment and post.
     */
    private TimelinePostCommentReplyModel replyModel;
    /**
     * Comment from the intent, or a stub built from a loaded reply. loadPostDetail reads its id to
     * find the post.
     */
    private TimelinePostCommentModel commentModel;

    private GroupHeaderBinding groupHeaderBinding;

    /**
     * Interaction additionally requires the group to be loaded and the user to be a member of an
     * active group.
     *
     * @return true if user interaction is enabled on group post detail
     */
    @Override
    protected boolean isInteractionEnabled() {
        return super.isInteractionEnabled() && groupLoaded && group != null && group.isActive()
                && group.isMember();
    }

    @Override
    protected boolean isShareEnabled() {
        return false; // disable share
    }

    @Override
    protected void launchIntent(Intent bundle) {
        // Request code 2. Passing fromGroupDetail along lets the reply screen's header button and
        // back navigation match how this screen was reached.
        startActivityForResult(new Intent(this, GroupPostCommentReplyActivity.class)
                .putExtra("group.detail", fromGroupDetail)
                .putExtras(bundle), 2);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        replyModel = getIntent().getParcelableExtra(TimelinePostCommentReplyModel.class.getSimpleName());
        commentModel = getIntent().getParcelableExtra(TimelinePostCommentModel.class.getSimpleName());
        fromGroupDetail = getIntent().getBooleanExtra("group.detail", false);
        inbox = getIntent().getParcelableExtra(InboxModel.class.getSimpleName());

        // The header is inflated into the layout but kept hidden until a group is loaded.
        groupHeaderBinding = GroupHeaderBinding.inflate(getLayoutInflater());
        groupHeaderBinding.setCommand(this);
        getBinding().headerView.addView(groupHeaderBinding.getRoot());
        getBinding().headerView.setVisibility(View.GONE);
    }

    /**
     * Handles the group header click, then passes the view on to the parent class.
     *
     * @param v View that is clicked.
     */
    @Override
    public void onCommandExecuted(View v) {
        // Header clicks return to the group detail screen the user came from, or open it with
        // request code 1. Unlike in the reply screen, every click, the header included, still
        // reaches the parent handler.
        if (v.getId() == R.id.btnGroupHeader) {
            if (fromGroupDetail) {
                // user is navigating from GroupDetailActivity, simply finish this activity
                finish();
            } else {
                startActivityForResult(new Intent(this, GroupDetailActivity.class)
                        .putExtra(GroupModel.class.getSimpleName(), group), 1);
            }
        }
        super.onCommandExecuted(v);
    }

    /**
     * Marks the inbox item as read and loads the missing reply, comment or post first, then calls
     * {@link TimelinePostDetailActivity#onRefresh()}.
     */
    @Override
    public void onRefresh() {
        // The full loading view shows on the first load or after an error; otherwise only the
        // swipe indicator spins.
        getBinding().errorView.setLoading(isFirstLoad() || getBinding().errorView.isErrorShown());
        getBinding().swipeRefresh.setRefreshing(!getBinding().errorView.isLoading());
        // Example: opened from an unread inbox item about a reply. The inbox is marked read, the
        // reply is loaded and yields stub comment and post objects, and the next pass reaches the
        // parent's refresh. Each branch runs at most once per pass, and every success calls
        // onRefresh again.
        if (inbox != null && inbox.isUnread()) {
            markInboxRead();
        } else if (replyModel != null && commentModel == null) {
            loadCommentReply();
        } else if (getPost() == null) {
            loadPostDetail();
        } else {
            super.onRefresh();
        }
    }

    @Override
    protected void showPage(CommentThread page) {
        getBinding().errorView.setLoading(isFirstLoad() || getBinding().errorView.isErrorShown());
        getBinding().swipeRefresh.setRefreshing(!getBinding().errorView.isLoading());
        // A null group sends every showPage call back to the membership check, including after a
        // not-member result or after onActivityResult has cleared it.
        if (!groupLoaded || group == null) {
            fetchGroupDetail(page);
        } else {
            setupAdapter();
            super.showPage(page);
        }
    }

    private void fetchGroupDetail(final CommentThread page) {
        // Uses the group id of the bound post, whatever its value, so the check needs getPost to
        // be set, which onRefresh arranges before the parent's refresh.
        String url = String.format(Locale.US, "%susers/check_member_group/%d", "https://app.example/api/mobile/v1/", getPost().getGroupId());
        RequestManager.add(new JsonRequest<>(this, Request.Method.GET, url, "getGroupDetail", new JsonRequest.ResponseListener<GroupModel>() {
            @Override
            public GroupModel parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                return parseGroup(request, response);
            }

            @Override
            public void onSuccess(JsonRequest request, GroupModel result) {
                // groupLoaded is set before the null test, so even a not-member result marks the
                // group as loaded.
                groupLoaded = true;
                group = result;
                groupHeaderBinding.setGroup(result);
                // Non-members get the not-member message in the error view. The page and the
                // header are not shown, and a later showPage checks membership again.
                if (result == null) {
                    getBinding().swipeRefresh.setRefreshing(false);
                    getBinding().errorView.showErrorFromResource(R.string.errorNotGroupMember);
                } else {
                    // With group set, this showPage call builds the adapter and shows the page,
                    // and the header becomes visible.
                    showPage(page);
                    getBinding().headerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                ApiResponse apiResponse = ApiResponse.fromVolleyError(error);
                // 10007: the user is not a member of the group
                if (apiResponse.getStatusCode() == 10007) {
                    // The not-member status leads to the same screen as an empty success instead
                    // of a generic error.
                    onSuccess(request, null);
                } else {
                    App.logError(request.getLogTag(), error, true);
                    getBinding().swipeRefresh.setRefreshing(false);
                    getBinding().errorView.showError(App.getErrorMessage(error));
                }
            }

            GroupModel parseGroup(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                ApiResponse apiResponse = new ApiResponse(response);
                // An absent or empty data object becomes null, which the success handler treats as
                // not a member.
                return apiResponse.getDataObject() == null || apiResponse.getDataObject().length() == 0 ?
                        null : new GroupModel(apiResponse);
            }
        }));
    }

    /**
     * Fetches the comment given by commentModel's id and binds a post stub holding only its post
     * id, so that the next onRefresh pass can go on.
     */
    private void loadPostDetail() {
        String url = String.format(Locale.US, "%scomments/%d", "https://app.example/api/mobile/v1/", commentModel.getId());
        RequestManager.add(new JsonRequest<>(this, Request.Method.GET, url, "getReplyDetail", new JsonRequest.ResponseListener<TimelinePostCommentModel>() {
            @Override
            public TimelinePostCommentModel parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                return parseComment(request, response);
            }

            @Override
            public void onSuccess(JsonRequest request, TimelinePostCommentModel result) {
                TimelinePostModel post = new TimelinePostModel();
                post.setId(result.getPostId());
                bindPost(post);
                // The loaded comment replaces the passed-in model before onRefresh runs again.
                commentModel = result;
                onRefresh();
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                App.logError(request.getLogTag(), error, false);
                getBinding().swipeRefresh.setRefreshing(false);
                getBinding().errorView.showError(App.getErrorMessage(error));
            }

            TimelinePostCommentModel parseComment(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                ApiResponse apiResponse = new ApiResponse(response);
                // Takes the first element of the data array. If the array is empty, optJSONObject
                // returns null and the model is built from null.
                return new TimelinePostCommentModel(apiResponse.getDataArray().optJSONObject(0), false);
            }
        }));
    }

    /**
     * Loads the reply given by replyModel's id. From it, a comment stub holding only the comment
     * and post ids is built, along with a post stub holding just the post id.
     */
    private void loadCommentReply() {
        String url = String.format(Locale.US, "%scomment-replies/%d", "https://app.example/api/mobile/v1/", replyModel.getId());
        RequestManager.add(new JsonRequest<>(this, Request.Method.GET, url, "getReplyDetail", new JsonRequest.ResponseListener<TimelinePostCommentReplyModel>() {
            @Override
            public TimelinePostCommentReplyModel parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                return parseReply(request, response);
            }

            @Override
            public void onSuccess(JsonRequest request, TimelinePostCommentReplyModel result) {
                // commentModel is set before onRefresh runs again, so the reply branch does not
                // repeat.
                commentModel = new TimelinePostCommentModel();
                commentModel.setId(result.getPostCommentId());
                commentModel.setPostId(result.getPostId());
                replyModel = result;
                TimelinePostModel post = new TimelinePostModel();
                post.setId(result.getPostId());
                bindPost(post);
                onRefresh();
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                App.logError(request.getLogTag(), error, false);
                getBinding().swipeRefresh.setRefreshing(false);
                getBinding().errorView.showError(App.getErrorMessage(error));
            }

            TimelinePostCommentReplyModel parseReply(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                ApiResponse apiResponse = new ApiResponse(response);
                return new TimelinePostCommentReplyModel(apiResponse.getDataObject(), false);
            }
        }));
    }

    /**
     * Sends a PUT to the current session user's inbox, marking the item as not unread. The local
     * copy changes only after the server has accepted the change.
     */
    private void markInboxRead() {
        String url = String.format(Locale.US, "%susers/%d/inbox", "https://app.example/api/mobile/v1/", Session.getInstance(getContext()).getId());
        InboxStatusRequest request = new InboxStatusRequest(inbox.getId(), false);
        RequestManager.add(new JsonRequest<Object>(this, Request.Method.PUT, url, "updateInboxStatus", request, new JsonRequest.ResponseListener<Object>() {
            @Override
            public Object parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                return response;
            }

            @Override
            public void onSuccess(JsonRequest request, Object result) {
                inbox.setUnread(false);
                // The event and the activity result tell other screens that the item is now read;
                // the following onRefresh moves on to the next step.
                EventBus.getDefault().post(inbox);
                setResult(Activity.RESULT_OK, new Intent(getIntent()).putExtra(InboxModel.class.getSimpleName(), inbox));
                onRefresh();
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                App.logError(request.getLogTag(), error, false);
                getBinding().swipeRefresh.setRefreshing(false);
                getBinding().errorView.showError(App.getErrorMessage(error));
            }
        }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OK results from both the group screen (code 1) and the reply screen (code 2) are handled
        // the same way. The inbox is attached to the result only when it is present and already
        // read.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, inbox == null || inbox.isUnread() ? null
                    : new Intent(getIntent()).putExtra(InboxModel.class.getSimpleName(), inbox));
            // groupLoaded stays true, but the null group alone makes the next showPage check
            // membership again.
            group = null;
            onRefresh();
        }
    }
}
