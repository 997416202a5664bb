/*
 * Shows one timeline post with its comment thread in a swipe-refreshable list, and lets the user
 * vote, comment, reply, delete, report and page through comments and replies. The post id comes
 * from a parcelable post extra or from the last path segment of the intent data. onViewReady
 * builds the adapter and calls onRefresh, which fetches the post and its first comments as a
 * CommentThread. The paginationHelper field holds the current CommentThread: each load disables
 * it, replaces it with the thread built from the response, then refills the adapter from its
 * items. The swipe refresh spinner also acts as a busy flag that blocks votes, replies and manual
 * page loads while a request runs.
 */
package id.code.onta.android.activity.timeline;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.zalravex.onta.android.activity.NotifiableBindingActivity;
import com.zalravex.onta.android.activity.timeline.SeeVotersActivity;
import com.zalravex.onta.android.model.VoteModelImpl;

import id.code.commons.android.adapter.RecyclerListAdapter;
import id.code.commons.android.model.Model;
import id.code.commons.android.model.OnModelSelectedListener;
import id.code.commons.android.model.Session;
import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.util.DialogUtils;
import id.code.commons.android.util.StringUtils;
import id.code.commons.android.view.FrameErrorView;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.activity.profile.ProfileDialog;
import id.code.onta.android.binding.MenuTitleEditBinding;
import id.code.onta.android.binding.RecyclerListBinding;
import id.code.onta.android.component.RemoteConfig;
import id.code.onta.android.component.notification.CommentThread;
import id.code.onta.android.component.notification.WidgetUtils;
import id.code.onta.android.component.service.TimelineVoteService;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.MenuTitleModel;
import id.code.onta.android.model.PaginationModel;
import id.code.onta.android.model.timeline.TimelinePostCommentModel;
import id.code.onta.android.model.timeline.TimelinePostCommentReplyModel;
import id.code.onta.android.model.timeline.TimelinePostModel;
import id.code.onta.android.model.user.UserModel;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for one post, acting as the listener for list rows, swipe refresh, the error view's retry
 * button and every post action from the item delegate.
 */
public class TimelinePostDetailActivity extends NotifiableBindingActivity<RecyclerListBinding> implements SwipeRefreshLayout.OnRefreshListener, OnModelSelectedListener<Model>, FrameErrorView.RetryListener, TimelinePostDelegate.TimelinePostListener {

    /**
     * Nullable id used to build the post URL; set from the intent link, the post extra or
     * bindPost.
     */
    private Long postId;
    private TimelinePostModel post;

    /**
     * shareEnabled and interactionEnabled come from intent extras that default to true and are
     * passed to the item delegate; firstLoad stays true until showPage first runs, so only the
     * first load uses the full-screen loading view instead of the swipe spinner.
     */
    private boolean shareEnabled, interactionEnabled, firstLoad = true;
    private ProfileDialog profileActions = new ProfileDialog(this);

    /**
     * Sent with each new comment; sendComment keeps it when the same text is sent again, and a
     * successful save renews it.
     */
    private long requestId;
    /**
     * commentText is the last text passed to sendComment; postUrl is set only when the activity
     * was opened with intent data, otherwise loadPostDetail builds the URL on every load.
     */
    private String commentText, postUrl;
    private RecyclerListAdapter<RecyclerListAdapter.BaseViewHolder, Model> adapter;

    /**
     * The current CommentThread, holding the count, cursor and reply nodes that the next page
     * request needs; every successful load replaces it.
     */
    private CommentThread paginationHelper;
    /**
     * Created on the main thread, used to delay focusing the comment input until the list has
     * scrolled.
     */
    private Handler handler = new Handler();

    @Override
    public void onPostCommentSelected(int position, TimelinePostCommentModel post) {
        // Tapping a comment opens the same reply screen as its reply action.
        onPostCommentReply(position, post);
    }

    @Override
    public void onPostReportAbuse(int position, Model post) {
        TimelineTabFragment.showReportAbuseDialog(this, post);
    }

    @Override
    public void onLocationSelected(int position, TimelinePostModel post) {
    }

    @Override
    public void onPostSelected(int position, TimelinePostModel post) {
    }

    @Override
    public void onProfileSelected(int position, UserModel user) {
        profileActions.show(position, user);
    }

    @Override
    public void onErrorRetry() {
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh and retry both reload the post and its first comment page.
        loadPostDetail();
    }

    /**
     * Sets the post and its id together, so the next load targets this post.
     */
    protected void bindPost(TimelinePostModel post) {
        this.post = post;
        this.postId = post.getId();
    }

    protected void launchIntent(Intent intent) {
        // Starts the screen with request code 0.
        super.startActivityForResult(intent, 0);
    }

    protected boolean isInteractionEnabled() {
        return interactionEnabled;
    }

    protected boolean isFirstLoad() {
        return firstLoad;
    }

    protected boolean isShareEnabled() {
        return shareEnabled;
    }

    protected TimelinePostModel getPost() {
        return post;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("errorDataNotFound", "timelinepostdetailactivity oncreate");
        // the post id may come from the last segment of the opening link
        try{
            // getData() may be null or its last segment may not be a number; the exception is
            // swallowed and postId stays null until the post extra sets it.
            postId = Long.valueOf(getIntent().getData().getLastPathSegment());
            Log.d("postId", "line 119 postId: "+postId);
        } catch (Exception e){
            //do nothing
        }

        if (Session.getInstance(super.getContext()).getAuthToken() == null) {
            getBinding().recyclerView.setVisibility(View.GONE);
        } else {
            getBinding().recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        // Both flags default to true when the caller does not pass them.
        shareEnabled = super.getIntent().getBooleanExtra("extra.share", true);
        interactionEnabled = super.getIntent().getBooleanExtra("extra.interaction", true);
        post = super.getIntent().getParcelableExtra(TimelinePostModel.class.getSimpleName());

        // A parcelable post extra overrides any id taken from the link.
        if (post != null) {
            this.postId = post.getId();
            Log.d("postId", "line 141 postId: "+postId);
        }
        requestId = System.currentTimeMillis();
        setupAdapter();

        // For a link-opened screen the URL is fixed once here and the analytics event is logged
        // once; without intent data, loadPostDetail logs the event on every load instead.
        if (super.getIntent().getData() != null) {
            String url = "https://backend.example/app/api/mobile/v1/";

            String postId = String.valueOf(this.postId);
            // For postId 42 this gives the API root followed by "posts/42".
            this.postUrl = String.format(Locale.getDefault(), "%sposts/%s", url, postId);

            Bundle posts = new Bundle();
            posts.putString("postId", postId);

            App.getInstance().getAnalytics().logEvent("post_detail", posts);
        }

        // The title is the app name until a post is known, then the post's formatted date.
        super.setTitle(getPost() == null ? super.getString(R.string.app_name) : getPost().getFormattedDate());
        getBinding().recyclerView.setLayoutManager(new LinearLayoutManager(this));
        getBinding().swipeRefresh.setOnRefreshListener(this);
        getBinding().errorView.setOnErrorRetryListener(this);

        super.setDisplayHomeAsUpEnabled(true);
        // Must run after setupAdapter, because loadPostDetail immediately calls setEnabled on
        // paginationHelper.
        onRefresh();
    }

    /**
     * Creates the CommentThread only the first time, with the post from the extra, which may be
     * null; the adapter is rebuilt on every call.
     */
    protected void setupAdapter() {
        if (paginationHelper == null) {
            paginationHelper = new CommentThread(this, getPost());
        }

        adapter = new TimelineItemDelegate(this, this, isInteractionEnabled(), isShareEnabled()).getAdapter();
        getBinding().recyclerView.setAdapter(adapter);
    }

    @Override
    public void onModelSelected(int position, Model model) {
        // A MenuTitleModel carries the typed comment as its title; blank text is ignored.
        if (model instanceof MenuTitleModel) {
            String comment = ((MenuTitleModel) model).getTitle();

            if (!StringUtils.isBlank(comment)) {
                sendComment(comment);
            }
        }
    }

    private void sendComment(final String comment) {
        // a new request id only for a different text, so a resend keeps the same id
        if (!comment.equals(this.commentText)) {
            requestId = System.currentTimeMillis();
        }

        // The progress dialog is dismissed on both the success path and the error path.
        final ProgressDialog progressDialog = DialogUtils.showProgressDialog(this);
        final TimelinePostCommentModel toSend = new TimelinePostCommentModel();

        this.commentText = comment;
        toSend.setMessage(comment);
        // Needs a loaded post, since getPost() is dereferenced here.
        toSend.setPostId(getPost().getId());
        toSend.setRequestId(requestId);

        RequestManager.add(new JsonRequest<>(this, Request.Method.POST, "https://backend.example/app/api/mobile/v1/comments", "postComments", toSend, new JsonRequest.ResponseListener() {
            @Override
            public void onSuccess(JsonRequest request, Object response) {
                onCommentSaved(request, (TimelinePostCommentModel) response);
            }

            @Override
            public Object parseResponse(JsonRequest request, JSONObject responseJson) throws JSONException, VolleyError {
                return buildComment(request, responseJson);
            }

            public TimelinePostCommentModel buildComment(JsonRequest request, JSONObject responseJson) throws JSONException, VolleyError {
                // Only the id is read from the response; the creation time is set locally in
                // seconds, current milliseconds divided by 1000.
                toSend.setDateCreated(System.currentTimeMillis() / 1000);
                toSend.setId(new ApiResponse(responseJson).getId());

                return toSend;
            }

            public void onCommentSaved(JsonRequest request, TimelinePostCommentModel response) {
                // Attaches the signed-in user from preferences so the new row shows its author.
                response.setUser(UserModel.loadFromPreferences(getContext()));
                // Renewed so that sending the same text again after a success still gets a fresh
                // id.
                requestId = System.currentTimeMillis();
                DialogUtils.dismissDialog(progressDialog);

                // the last item is the comment input, the new comment goes right above it
                int position = adapter.getItemCount() - 1;
                getPost().setCommentCount(getPost().getCommentCount() + 1);

                // With 5 items and the input at index 4, the comment goes in at 4, the input moves
                // to 5, and row 3 is redrawn as well.
                adapter.getItems().add(position, response);
                adapter.notifyItemInserted(position);
                adapter.notifyItemChanged(position - 1);
                // Clears the text in the comment input.
                paginationHelper.setSendText(null);
                // RESULT_OK tells the caller the post changed.
                setResult(RESULT_OK);
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                ApiResponse apiResponse = ApiResponse.fromVolleyError(error);
                DialogUtils.dismissDialog(progressDialog);

                // the post no longer exists
                if (apiResponse != null && apiResponse.getStatusCode() == 10036) {
                    new android.support.v7.app.AlertDialog.Builder(getContext()).setCancelable(false)
                            .setTitle(R.string.postDeleted)
                            .setMessage(R.string.errorCannotCommentDeletedPost)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(99);
                                    finish();
                                }
                            }).show();
                } else {
                    // Any other failure is logged and shown as an error message.
                    App.logError(request.getLogTag(), error, true);
                    DialogUtils.showError(getContext(), App.getErrorMessage(error));
                }
            }
        }));
    }

    @Override
    public void onPostVote(int position, TimelinePostModel post) {
        // Votes are ignored while a load is running.
        if (!getBinding().swipeRefresh.isRefreshing()) {
            // The service receives the state before the toggle: a voted post is sent with
            // extra.unvote true. The local toggle then changes the count, e.g. an unvoted post
            // with 10 votes becomes voted with 11.
            super.getContext().startService(new Intent(this, TimelineVoteService.class).putExtra("extra.unvote", post.isVoted()).putExtra("id", post.getId()));

            post.setVoted(!post.isVoted());
            post.setVoteCount(post.getVoteCount() + (post.isVoted() ? 1 : -1));

            super.setResult(RESULT_OK);
        }
    }

    @Override
    public void onPostComment(int position, TimelinePostModel post) {
        // The last adapter item is the comment input row.
        final int index = adapter.getItemCount() - 1;
        getBinding().recyclerView.scrollToPosition(index);

        // wait for the scroll to finish before focusing the comment input
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RecyclerView.ViewHolder holder = getBinding().recyclerView.findViewHolderForAdapterPosition(index);

                // The holder is null if that row is not laid out yet; then nothing is focused.
                if (holder != null && holder instanceof TimelineItemDelegate.CommentCreateHolder) {
                    TimelineItemDelegate.CommentCreateHolder createHolder = (TimelineItemDelegate.CommentCreateHolder) holder;
                    MenuTitleEditBinding binding = (MenuTitleEditBinding) createHolder.getBinding();
                    binding.titleEdit.requestFocus();
                    WidgetUtils.showKeyboard(binding.titleEdit);
                }
            }
        }, super.getResources().getInteger(android.R.integer.config_mediumAnimTime));
    }

    private void loadPostDetail() {
        // Paging is disabled for the whole load and turned back on by showPage or an error
        // handler.
        paginationHelper.setEnabled(false);
        // The full-screen loading view is used on the first load or to replace a shown error;
        // otherwise the swipe spinner runs, so only one indicator is visible.
        getBinding().errorView.setLoading(firstLoad || getBinding().errorView.isErrorShown());
        getBinding().swipeRefresh.setRefreshing(!getBinding().errorView.isLoading());

        Log.d("errorDataNotFound", "postId: "+postId);
        String url = this.postUrl;

        // No link URL was stored, so the URL is built from postId on each load.
        if (url == null) {
            String root = "https://backend.example/app/api/mobile/v1/";
            url = String.format(Locale.getDefault(), "%sposts/%s", root, String.valueOf(postId));

            Bundle posts = new Bundle();
            posts.putString("postId", String.valueOf(postId));
            App.getInstance().getAnalytics().logEvent("post_detail", posts);
        }

        // Keeps a reference to the activity for the CommentThread built inside the listener.
        TimelinePostDetailActivity activity = this;
        RequestManager.add(new JsonRequest<>(this, Request.Method.GET, url, "postDetail", new JsonRequest.ResponseListener() {
            @Override
            public void onSuccess(JsonRequest request, Object response) {
                onPostLoaded(request, (CommentThread) response);
            }

            @Override
            public Object parseResponse(JsonRequest request, JSONObject responseJson) throws JSONException, VolleyError {
                return buildPostPage(request, responseJson);
            }

            public CommentThread buildPostPage(JsonRequest request, JSONObject responseJson) throws JSONException, VolleyError {
                ApiResponse apiResponse = new ApiResponse(responseJson);
                // The post may arrive as an object or as an array, in which case its first element
                // is used; an empty object yields null and the not-found path.
                JSONObject dataJson = apiResponse.getDataArray().length() == 0 ? apiResponse.getDataObject() : apiResponse.getDataArray().optJSONObject(0);
                if (dataJson.length() != 0)
                {
                    CommentThread commentThread = new CommentThread(activity, new TimelinePostModel(dataJson));
                    commentThread.buildItems();
                    return commentThread;
                }
                else {
                    return null;
                }
            }

            public void onPostLoaded(JsonRequest request, CommentThread commentThread) {
                // Null means the server returned no post; the retry button is hidden, so only
                // swipe refresh can reload.
                if (commentThread == null)
                {
                    Log.d("errorDataNotFound", "error from post detail activity");
                    getBinding().errorView.showErrorFromResource(R.string.errorDataNotFound);
                    getBinding().errorView.getButton().setVisibility(View.GONE);
                    getBinding().swipeRefresh.setRefreshing(false);
                } else {
                    setTitle(commentThread.getPost().getFormattedDate());
                    post = commentThread.getPost();
                    // The loaded thread becomes the pagination state for later page loads.
                    paginationHelper = commentThread;

                    // With extra.load.more, the next comment page is requested at once in auto
                    // mode, which skips the busy check because the spinner is still running; that
                    // load calls showPage when it finishes.
                    if (getIntent().getBooleanExtra("extra.load.more", false)) {
                        loadComments(true);
                    } else {
                        showPage(commentThread);
                    }

                }
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                // The error view keeps its retry button, which calls onErrorRetry and reloads.
                App.logError(request.getLogTag(), error, true);
                getBinding().swipeRefresh.setRefreshing(false);
                getBinding().errorView.showError(App.getErrorMessage(error));
            }
        }));
    }

    /**
     * Ends every loading state, clears firstLoad so later refreshes use the spinner, refills the
     * adapter and re-enables paging only when interaction is allowed.
     */
    protected void showPage(CommentThread commentThread) {
        getBinding().recyclerView.setVisibility(View.VISIBLE);
        getBinding().swipeRefresh.setRefreshing(false);
        getBinding().errorView.hideAll();
        firstLoad = false;

        adapter.replaceItems(commentThread.buildItems());
        paginationHelper.setEnabled(isInteractionEnabled());
    }

    @Override
    public void onPostLoadMore(int position, Model post) {
        // The reply load-more row is recognised by its id; any other load-more row requests the
        // next comment page.
        if (post.getId() == R.id.replyLoadMore) {
            loadReplies((MenuTitleModel) post);
        } else {
            loadComments(false);
        }
    }

    /**
     * auto is true only when chained from a post load, letting the request start while the spinner
     * is already on.
     */
    private void loadComments(boolean auto) {
        if (!auto && getBinding().swipeRefresh.isRefreshing()) {
            return;
        }

        getBinding().swipeRefresh.setRefreshing(true);
        paginationHelper.setEnabled(false);
        // The request carries the thread's current count and cursor together with the comment page
        // size from remote config.
        PaginationModel requestModel = new PaginationModel(paginationHelper.getCount(), RemoteConfig.getInstance().getPageSizeComment(), paginationHelper.getCursor());

        String root = "https://backend.example/app/api/mobile/v1/";
        // Locale.US keeps %d in ASCII digits, so id 42 gives the API root followed by
        // "posts/42/comments".
        String url = String.format(Locale.US, "%sposts/%d/comments", root, getPost().getId());

        TimelinePostDetailActivity thiz = this;

        RequestManager.add(new JsonRequest<>(this, Request.Method.POST, url, "comments", requestModel, new JsonRequest.ResponseListener() {
            @Override
            public void onSuccess(JsonRequest request, Object response) {
                onCommentsLoaded(request, (CommentThread) response);
            }

            @Override
            public Object parseResponse(JsonRequest request, JSONObject responseJson) throws JSONException, VolleyError {
                return buildCommentPage(request, responseJson);
            }

            public CommentThread buildCommentPage(JsonRequest request, JSONObject responseJson) throws JSONException, VolleyError {
                ApiResponse apiResponse = new ApiResponse(responseJson);
                // The new thread combines the previous state with the new rows.
                CommentThread commentThread = new CommentThread(thiz, paginationHelper, getPost(), apiResponse.getPageData().getRows());
                commentThread.buildItems();

                return commentThread;
            }

            public void onCommentsLoaded(JsonRequest request, CommentThread commentThread) {
                paginationHelper = commentThread;
                showPage(commentThread);
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                App.logError(request.getLogTag(), error, true);
                getBinding().swipeRefresh.setRefreshing(false);
                // On failure, paging is re-enabled so the load-more row can be tapped again.
                paginationHelper.setEnabled(isInteractionEnabled());
                Snackbar.make(getBinding().getRoot(), App.getErrorMessage(error), Snackbar.LENGTH_SHORT).show();
            }
        }));
    }

    private void loadReplies(final MenuTitleModel post) {
        if (getBinding().swipeRefresh.isRefreshing()) {
            return;
        }

        paginationHelper.setEnabled(false);
        getBinding().swipeRefresh.setRefreshing(true);

        // The node is the comment that owns this load-more row; its reply count and cursor select
        // the next reply page.
        final CommentThread.CommentNode node = paginationHelper.nodeOf(post);
        PaginationModel requestModel = new PaginationModel(node.getReplyCount(), RemoteConfig.getInstance().getPageSizeComment(), node.getCursor());

        String root = "https://backend.example/app/api/mobile/v1/";
        String url = String.format(Locale.US, "%scomments/%d/replies", root, node.getCommentId());

        TimelinePostDetailActivity thiz = this;
        RequestManager.add(new JsonRequest<>(this, Request.Method.POST, url, "loadMoreReplies", requestModel, new JsonRequest.ResponseListener() {
            @Override
            public void onSuccess(JsonRequest request, Object response) {
                onRepliesLoaded(request, (CommentThread) response);
            }

            @Override
            public Object parseResponse(JsonRequest request, JSONObject responseJson) throws JSONException, VolleyError {
                return buildReplyPage(request, responseJson);
            }

            public CommentThread buildReplyPage(JsonRequest request, JSONObject responseJson) throws JSONException, VolleyError {
                ApiResponse apiResponse = new ApiResponse(responseJson);
                JSONArray array = apiResponse.getPageData().getRows();

                // Replies are added to the node while parsing, so the node in the current helper
                // changes before onSuccess runs; the new thread is then built from that helper
                // with no new rows.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject dataJson = array.optJSONObject(i);
                    node.addReply(new TimelinePostCommentReplyModel(dataJson, false));
                }

                CommentThread commentThread = new CommentThread(thiz, paginationHelper, getPost(), null);
                commentThread.buildItems();

                return commentThread;
            }

            public void onRepliesLoaded(JsonRequest request, CommentThread commentThread) {
                paginationHelper = commentThread;
                // Refills the list without showPage, leaving firstLoad and the error view
                // untouched.
                adapter.replaceItems(commentThread.buildItems());

                getBinding().swipeRefresh.setRefreshing(false);
                paginationHelper.setEnabled(isInteractionEnabled());
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                App.logError(request.getLogTag(), error, true);
                getBinding().swipeRefresh.setRefreshing(false);
                paginationHelper.setEnabled(isInteractionEnabled());
                Snackbar.make(getBinding().getRoot(), App.getErrorMessage(error), Snackbar.LENGTH_SHORT).show();
            }
        }));
    }

    @Override
    public void onPostCommentReply(int position, TimelinePostCommentModel model) {
        if (!getBinding().swipeRefresh.isRefreshing()) {
            // Only top-level comments open the reply screen; reply rows are ignored.
            if (!(model instanceof TimelinePostCommentReplyModel)) {
                launchIntent(new Intent(this, TimelinePostCommentReplyActivity.class)
                        .putExtra("extra.interaction", isInteractionEnabled())
                        .putExtra(TimelinePostCommentModel.class.getSimpleName(), model));
            }
        }
    }

    @Override
    public void onPostDelete(final int position, final Model model) {
        TimelineTabFragment.showDeleteDialog(this, model, new Runnable() {
            @Override
            public void run() {
                // Deleting the post ends the screen with result 99 and the original intent; a
                // deleted comment keeps its row but is marked removed, shows the deleted text and
                // is redrawn in place.
                if (model instanceof TimelinePostModel) {
                    setResult(99, getIntent());
                    finish();
                } else {
                    TimelinePostCommentModel commentModel = (TimelinePostCommentModel) model;
                    commentModel.setMessage(getString(R.string.deletedByUser));
                    commentModel.setRemoved(true);

                    adapter.updateItem(position, model);
                }
            }
        });
    }

    @Override
    public void onVoteClicked(ArrayList<VoteModelImpl> array) {
        // Passes the voter list to the screen that shows who voted.
        Intent intent = new Intent(getContext(), SeeVotersActivity.class);
        intent.putExtra("voters", array);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback when the screen leaves the foreground.
        pauseVideoPlayers();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the players once the screen is destroyed.
        releaseVideoPlayers();
    }

    public void pauseVideoPlayers() {
        // Goes through the players tracked by TimelineItemDelegate; a NullPointerException is
        // logged and the loop moves on to the next player.
        for (SimpleExoPlayer player : TimelineItemDelegate.getActivePlayers()) {
            try {
                player.setPlayWhenReady(false);
            } catch (NullPointerException e) {
                Log.d("videoPlayer", "No player for this key");
            }
        }
    }

    public void releaseVideoPlayers() {
        for (SimpleExoPlayer player : TimelineItemDelegate.getActivePlayers()) {
            try {
                player.setPlayWhenReady(false);
                player.release();
            } catch (NullPointerException e) {
                Log.d("videoPlayer", "No player for this key");
            }
        }
    }

    @Override
    protected int getBindingLayout() {
        // Layout with the recycler view, swipe refresh and error view used through getBinding().
        return R.layout.activity_recycler;
    }
}
