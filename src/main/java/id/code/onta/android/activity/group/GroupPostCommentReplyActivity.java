/*
 * Shows a single reply to a comment on a group post, and shows it only to members of an active
 * group. onRefresh and showPage each pass through a chain of network steps, and each step
 * re-enters its caller once it has stored its result: mark the inbox item read, load the reply to
 * learn its comment and post ids, fetch the post, check group membership, then hand over to the
 * parent class. The fields group, timelinePost and inbox hold what has been loaded so far, and
 * later steps test them to decide which request to send next.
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
import id.code.onta.android.activity.timeline.TimelinePostCommentReplyActivity;
import id.code.onta.android.binding.GroupHeaderBinding;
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
 * Implementation of {@link TimelinePostCommentReplyActivity} for group post comment reply.
 * This activity will perform group membership checks prior to displaying any meaningful content.
 */
public class GroupPostCommentReplyActivity extends TimelinePostCommentReplyActivity {

    /**
     * Reply passed in by the intent; only its id is used here, to load the reply detail when no
     * post comment is set yet.
     */
    private TimelinePostCommentReplyModel commentReplyModel;
    /**
     * Stays null until fetchPost fills it, and showPage will not build the adapter before that.
     */
    private TimelinePostModel timelinePost;

    /**
     * Null until the membership check succeeds; a null value keeps interaction disabled and makes
     * showPage check membership again.
     */
    private GroupModel group;
    private GroupHeaderBinding groupHeaderBinding;
    /**
     * True when the activity was opened with the "group.detail" extra; it changes what the header
     * button and back navigation do.
     */
    private boolean fromGroupDetail;
    /**
     * When present and unread, it makes onRefresh mark it read before anything else is loaded.
     */
    private InboxModel inbox;

    @Override
    protected boolean isInteractionEnabled() {
        // A post whose group id is 0 skips the membership check in showPage, so group stays null
        // and interaction remains off for it.
        return super.isInteractionEnabled() && group != null && group.isActive() && group.isMember();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each extra is read under its model's simple class name, the same keys that callers such
        // as GroupPostDetailActivity set.
        commentReplyModel = getIntent().getParcelableExtra(TimelinePostCommentReplyModel.class.getSimpleName());
        timelinePost = getIntent().getParcelableExtra(TimelinePostModel.class.getSimpleName());
        fromGroupDetail = getIntent().getBooleanExtra("group.detail", false);
        inbox = getIntent().getParcelableExtra(InboxModel.class.getSimpleName());
        // The group header is added to the layout but stays hidden until the membership check
        // returns a group.
        groupHeaderBinding = GroupHeaderBinding.inflate(getLayoutInflater());
        groupHeaderBinding.setCommand(this);
        getBinding().headerView.addView(groupHeaderBinding.getRoot());
        getBinding().headerView.setVisibility(View.GONE);
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        super.onViewReady(savedInstanceState);
        // Runs after the parent has set up the view and leaves the send button unchecked.
        getSendButtonModel().setChecked(false);
    }

    @Override
    public void onRefresh() {
        // The full loading view shows on the first load or after an error; otherwise only the
        // swipe indicator spins, so the two are never shown together.
        getBinding().errorView.setLoading(isFirstLoad() || getBinding().errorView.isErrorShown());
        getBinding().swipeRefresh.setRefreshing(!getBinding().errorView.isLoading());
        // The branches run in order across repeated calls. An unread inbox is marked read first,
        // then a missing post comment is loaded, and only then does the parent refresh.
        if (inbox != null && inbox.isUnread()) {
            markInboxRead();
        } else if (getPostComment() == null) {
            // need to load postcomment first
            String url = String.format(Locale.US, "%scomment-replies/%d", "https://app.example/api/mobile/v1/", commentReplyModel.getId());
            // Loads the reply to learn which comment and post it belongs to.
            RequestManager.add(new JsonRequest<>(this, Request.Method.GET, url, "loadReplyDetail", new JsonRequest.ResponseListener<TimelinePostCommentReplyModel>() {
                @Override
                public TimelinePostCommentReplyModel parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                    return parseReply(request, response);
                }

                @Override
                public void onSuccess(JsonRequest request, TimelinePostCommentReplyModel result) {
                    // Builds a comment stub carrying only the comment id and the post id;
                    // fetchPost later reads that post id.
                    TimelinePostCommentModel postComment = new TimelinePostCommentModel();
                    postComment.setId(result.getPostCommentId());
                    postComment.setPostId(result.getPostId());
                    setPostComment(postComment);
                    // Runs onRefresh again, and with the post comment now set it falls through to
                    // the parent's refresh.
                    onRefresh();
                }

                @Override
                public void onError(JsonRequest request, VolleyError error) {
                    // On any failure the swipe indicator stops and the error view takes over, so
                    // the user can retry by refreshing.
                    App.logError(request.getLogTag(), error, false);
                    getBinding().swipeRefresh.setRefreshing(false);
                    getBinding().errorView.showError(App.getErrorMessage(error));
                }

                TimelinePostCommentReplyModel parseReply(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                    ApiResponse apiResponse = new ApiResponse(response);
                    return new TimelinePostCommentReplyModel(apiResponse.getDataObject(), false);
                }
            }));
        } else {
            super.onRefresh();
        }
    }

    /**
     * Sends a PUT to the current session user's inbox, marking this item as not unread.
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
                // The local copy is updated only after the server accepts the change. The event
                // and the activity result tell other screens that the item is now read.
                inbox.setUnread(false);
                EventBus.getDefault().post(inbox);
                setResult(Activity.RESULT_OK, new Intent(getIntent()).putExtra(InboxModel.class.getSimpleName(), inbox));
                // With the inbox now read, this onRefresh call moves on to the next step of the
                // chain.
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
    protected void showPage(ReplyPage page) {
        getBinding().errorView.setLoading(isFirstLoad() || getBinding().errorView.isErrorShown());
        getBinding().swipeRefresh.setRefreshing(!getBinding().errorView.isLoading());
        if (timelinePost == null) {
            fetchPost(page);
        } else if (timelinePost.getGroupId() != 0 && group == null) {
            checkGroupMembership(page);
        } else {
            setupAdapter();
            super.showPage(page);
        }
    }

    private void fetchPost(final ReplyPage page) {
        // Uses the post id from the post comment, so it depends on onRefresh having set a post
        // comment before the page is shown.
        String url = String.format(Locale.US, "%sposts/%d", "https://app.example/api/mobile/v1/", getPostComment().getPostId());
        RequestManager.add(new JsonRequest<>(this, Request.Method.GET, url, "loadPostDetails", new JsonRequest.ResponseListener<TimelinePostModel>() {
            @Override
            public TimelinePostModel parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                return parsePost(request, response);
            }

            @Override
            public void onSuccess(JsonRequest request, TimelinePostModel result) {
                timelinePost = result;
                showPage(page);
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                App.logError(request.getLogTag(), error, false);
                getBinding().swipeRefresh.setRefreshing(false);
                getBinding().errorView.showError(App.getErrorMessage(error));
            }

            TimelinePostModel parsePost(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                ApiResponse apiResponse = new ApiResponse(response);
                // Accepts either response shape: the first element of the data array when the
                // array is non-empty, otherwise the data object.
                JSONObject dataObject = apiResponse.getDataArray().length() == 0 ? apiResponse.getDataObject() :
                        apiResponse.getDataArray().optJSONObject(0);
                return new TimelinePostModel(dataObject);
            }
        }));
    }

    /**
     * A membership check that returns group data means the user may see the content; no data, or
     * the not-member status code, leads to the not-member message.
     */
    private void checkGroupMembership(final ReplyPage page) {
        // do group membership check
        String url = String.format(Locale.US, "%susers/check_member_group/%d", "https://app.example/api/mobile/v1/", timelinePost.getGroupId());
        RequestManager.add(new JsonRequest<>(this, Request.Method.GET, url, "getGroupDetail", new JsonRequest.ResponseListener<GroupModel>() {
            @Override
            public GroupModel parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                return parseGroup(request, response);
            }

            @Override
            public void onSuccess(JsonRequest request, GroupModel result) {
                // Stored before the null test, so a null result keeps interaction disabled.
                group = result;
                groupHeaderBinding.setGroup(result);
                if (result == null) {
                    // For non-members, the error view is hidden, swipe refresh is turned off and
                    // the header stays hidden. Only the not-member text is shown, and nothing
                    // further can be loaded.
                    getBinding().errorView.hideAll();
                    getBinding().swipeRefresh.setEnabled(false);
                    getBinding().swipeRefresh.setRefreshing(false);
                    getBinding().noMoreDataText.setVisibility(View.VISIBLE);
                    getBinding().noMoreDataText.setText(R.string.errorNotGroupMember);
                } else {
                    // With group now set, showPage skips the check and builds the page. The header
                    // becomes visible only in this branch.
                    showPage(page);
                    getBinding().headerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                ApiResponse apiResponse = ApiResponse.fromVolleyError(error);
                // 10007: the user is not a member of the group
                if (apiResponse.getStatusCode() == 10007) {
                    // The not-member status is treated like an empty success, so it leads to the
                    // same not-member screen instead of a generic error.
                    onSuccess(request, null);
                } else {
                    // Other failures are logged with the flag set to true, unlike the other
                    // requests in this class.
                    App.logError(request.getLogTag(), error, true);
                    getBinding().swipeRefresh.setRefreshing(false);
                    getBinding().errorView.showError(App.getErrorMessage(error));
                }
            }

            GroupModel parseGroup(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                ApiResponse apiResponse = new ApiResponse(response);
                // An absent or empty data object counts as no membership and returns null instead
                // of a GroupModel.
                return apiResponse.getDataObject() == null || apiResponse.getDataObject().length() == 0 ?
                        null : new GroupModel(apiResponse);
            }
        }));
    }

    @Override
    public void onCommandExecuted(View v) {
        // The header button either returns to the group detail screen the user came from or opens
        // it with request code 0. All other views are passed to the parent.
        if (v.getId() == R.id.btnGroupHeader) {
            if (fromGroupDetail) {
                // user is navigating from GroupDetailActivity, simply finish this activity
                finish();
            } else {
                startActivityForResult(new Intent(this, GroupDetailActivity.class)
                        .putExtra(GroupModel.class.getSimpleName(), group), 0);
            }
        } else {
            super.onCommandExecuted(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result is handled the same way, whatever the request code. The inbox is attached
        // to the result only when it is present and already read.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, inbox == null || inbox.isUnread() ? null
                    : new Intent(getIntent()).putExtra(InboxModel.class.getSimpleName(), inbox));
            // Clearing group makes the next showPage check membership again, since it may have
            // changed on the group screen.
            group = null;
            onRefresh();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the parent's back handling. When the user did not come from the group detail
        // screen and the post is known, the post detail opens with the current interaction state
        // and with sharing turned off.
        if (!fromGroupDetail && timelinePost != null) {
            // when user is not coming from the group detail, navigate back to the group post detail
            startActivity(new Intent(getContext(), GroupPostDetailActivity.class)
                    .putExtra("extra.interaction", isInteractionEnabled())
                    .putExtra(TimelinePostModel.class.getSimpleName(), timelinePost)
                    .putExtra("extra.share", false));
        }
    }
}
