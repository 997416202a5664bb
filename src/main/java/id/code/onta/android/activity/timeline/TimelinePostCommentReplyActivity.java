/*
 * Shows one timeline comment and its replies in a list that ends with a reply input row, and lets
 * the user post replies, load older ones, report or delete items and open profiles. onViewReady
 * reads the comment from the intent, builds the adapter and calls onRefresh, which fetches the
 * comment detail. buildPage turns a server result into a ReplyPage (a comment node plus a flat
 * item list), and showPage or the load-more callback swaps that list into the adapter. The
 * adapter, pageResult and sendButtonModel are shared by every request callback, and load-more
 * depends on pageResult already being set by an earlier successful refresh.
 */
package id.code.onta.android.activity.timeline;

import android.app.ProgressDialog;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zalravex.onta.android.activity.NotifiableBindingActivity;
import com.zalravex.onta.android.model.VoteModelImpl;

import id.code.commons.android.adapter.RecyclerListAdapter;
import id.code.commons.android.model.Model;
import id.code.commons.android.model.OnModelSelectedListener;
import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.util.DialogUtils;
import id.code.commons.android.util.StringUtils;
import id.code.commons.android.view.FrameErrorView;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.activity.chat.ChatAdapter;
import id.code.onta.android.activity.profile.ProfileDialog;
import id.code.onta.android.binding.MenuTitleEditBinding;
import id.code.onta.android.binding.RecyclerListBinding;
import id.code.onta.android.binding.TimelinePostCommentBinding;
import id.code.onta.android.component.RemoteConfig;
import id.code.onta.android.component.notification.CommentThread;
import id.code.onta.android.component.view.ActionPopupMenu;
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
 * A activity for displaying many replies of a specific comment.
 */
public class TimelinePostCommentReplyActivity extends NotifiableBindingActivity<RecyclerListBinding>
        implements SwipeRefreshLayout.OnRefreshListener, RecyclerListAdapter.ItemBinder,
        OnModelSelectedListener<Model>, FrameErrorView.RetryListener,
        TimelinePostDelegate.TimelinePostListener {

    /**
     * The comment whose replies are shown; it comes from the intent and is replaced by the server
     * copy after each successful refresh.
     */
    private TimelinePostCommentModel postComment;
    /**
     * Last page built by buildPage; load-more reads its reply count, cursor and comment id, and
     * copies its replies into the next page.
     */
    private ReplyPage pageResult;
    /**
     * Read from the "extra.interaction" intent extra, defaulting to true; false makes comment rows
     * read-only and keeps the reply row unchecked after loading.
     */
    private boolean interactionEnabled;

    private ProfileDialog profileNavigator = new ProfileDialog(this);
    /**
     * Stays true until the first page is shown, so the first refresh uses the full-screen loading
     * state instead of the swipe spinner.
     */
    private boolean firstLoad = true;
    private RecyclerListAdapter<RecyclerListAdapter.BaseViewHolder, Model> adapter;
    /**
     * Model behind the reply input row; its title holds the typed reply, and its checked flag is
     * cleared while a request runs and reset to interactionEnabled afterwards.
     */
    private MenuTitleModel sendButtonModel;
    /**
     * Sent as the reply's request id and renewed only after a successful send, so a retry after a
     * failed send reuses the same id.
     */
    private long requestTime;

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position, Object data) {
        bindItem((RecyclerListAdapter.BaseViewHolder) viewHolder, position, (Model) data);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewDataBinding binding, int layoutResId) {
        return createItemViewHolder(binding, layoutResId);
    }

    @Override
    public int getLayoutResource(int position, Object data) {
        return getItemLayout(position, (Model) data);
    }

    @Override
    public void onPostCommentSelected(int adapterPosition, TimelinePostCommentModel postComment) {
        onProfileSelected(adapterPosition, postComment.getUser());
    }

    protected void bindItem(RecyclerListAdapter.BaseViewHolder viewHolder, int position, Model data) {
        viewHolder.setModel(data);
    }

    @Override
    public void onPostReportAbuse(int adapterPosition, Model postComment) {
        TimelineTabFragment.showReportAbuseDialog(this, postComment);
    }

    @Override
    public void onProfileSelected(int adapterPosition, UserModel user) {
        profileNavigator.show(adapterPosition, user);
    }

    protected void setPostComment(TimelinePostCommentModel postComment) {
        this.postComment = postComment;
    }

    protected TimelinePostCommentModel getPostComment() {
        return postComment;
    }

    protected boolean isInteractionEnabled() {
        return interactionEnabled;
    }

    protected MenuTitleModel getSendButtonModel() {
        return sendButtonModel;
    }

    protected boolean isFirstLoad() {
        return firstLoad;
    }

    @Override
    public void onErrorRetry() {
        onRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list stays hidden until showPage makes it visible after the first successful load.
        getBinding().recyclerView.setVisibility(View.GONE);
    }

    @Override
    protected int getBindingLayout() {
        return R.layout.activity_recycler;
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        requestTime = System.currentTimeMillis();
        postComment = getIntent().getParcelableExtra(TimelinePostCommentModel.class.getSimpleName());
        interactionEnabled = getIntent().getBooleanExtra("extra.interaction", true);

        getBinding().recyclerView.setLayoutManager(new LinearLayoutManager(this));
        getBinding().errorView.setOnErrorRetryListener(this);
        getBinding().swipeRefresh.setOnRefreshListener(this);

        setDisplayHomeAsUpEnabled(true);
        setupAdapter();
        onRefresh();
    }

    protected void setupAdapter() {
        // The reply row model is created only once, so typed text survives a second call to
        // setupAdapter.
        if (sendButtonModel == null) sendButtonModel = new MenuTitleModel(R.id.btnSend, null);
        // Before any data arrives the list holds only the intent's comment and the reply row;
        // getItemLayout maps them to the comment and create layouts.
        Model[] items = new Model[] { postComment, sendButtonModel };

        getBinding().recyclerView.setAdapter(adapter = new RecyclerListAdapter<>(this, items));
    }

    public RecyclerListAdapter.BaseViewHolder createItemViewHolder(ViewDataBinding binding, int layoutResId) {
        // Maps the layout chosen by getItemLayout to a holder; any other layout, including the
        // blank one for null items, gets a MenuTitleHolder.
        if (layoutResId == R.layout.item_timeline_post_comment) {
            return new PostCommentViewHolder(binding, adapter, this, this, isInteractionEnabled());
        } else if (layoutResId == R.layout.item_timeline_post_comment_create) {
            return new CreateReplyViewHolder(binding, this, isInteractionEnabled());
        } else if (layoutResId == R.layout.item_timeline_post_comment_load_more) {
            return new TimelineItemDelegate.LoadMoreHolder(binding, this);
        } else {
            return new ChatAdapter.MenuTitleHolder(binding);
        }
    }

    /**
     * Gets the layout resource id for the given model/position.
     *
     * @param position The model position
     * @param model The data that will be displayed
     * @return the layout resource id
     */
    public int getItemLayout(int position, Model model) {
        if (model == null) return R.layout.item_chat_blank;
        // Replies are also matched here, since buildReply returns a TimelinePostCommentReplyModel
        // as a TimelinePostCommentModel.
        if (model instanceof TimelinePostCommentModel) return R.layout.item_timeline_post_comment;
        if (model.getId() == R.id.btnLoadMore) return R.layout.item_timeline_post_comment_load_more;
        // Everything else, such as the reply row with id btnSend, uses the create-reply layout.
        return R.layout.item_timeline_post_comment_create;
    }

    @Override
    public void onModelSelected(int position, Model data) {
        if (data instanceof MenuTitleModel && data.getId() == R.id.btnSend) {
            // A blank reply is ignored before any dialog or request is started.
            if (StringUtils.isBlank(sendButtonModel.getTitle())) return;

            final ProgressDialog progressDialog = DialogUtils.showProgressDialog(this);
            final TimelinePostCommentReplyModel replyModel = new TimelinePostCommentReplyModel();
            replyModel.setPostCommentId(postComment.getId());
            replyModel.setPostId(postComment.getPostId());
            replyModel.setMessage(sendButtonModel.getTitle());
            replyModel.setRequestId(requestTime);

            JsonRequest<TimelinePostCommentModel> request = new JsonRequest<>(this, Request.Method.POST,
                    "https://service.example/app/api/mobile/v1/comment-replies", "replyComment", replyModel,
                    new JsonRequest.ResponseListener() {
                @Override
                public void onSuccess(JsonRequest request, Object output) {
                    onReplySaved(request, (TimelinePostCommentModel) output);
                }

                @Override
                public Object parseResponse(JsonRequest request, JSONObject response)
                        throws JSONException, VolleyError {
                    return buildReply(request, response);
                }

                public TimelinePostCommentModel buildReply(JsonRequest request, JSONObject response)
                        throws JSONException, VolleyError {
                    replyModel.setDateCreated(System.currentTimeMillis() / 1000);
                    replyModel.setId(new ApiResponse(response).getId());
                    return replyModel;
                }

                public void onReplySaved(JsonRequest request, TimelinePostCommentModel output) {
                    output.setUser(UserModel.loadFromPreferences(getContext()));
                    requestTime = System.currentTimeMillis();
                    DialogUtils.dismissDialog(progressDialog);

                    // The reply row is always last, so the new reply is inserted just before it.
                    // Example: with [comment, r1, r2, row], lastItem is 3; after insertion the
                    // list is [comment, r1, r2, new, row], and rebinding positions 3 and 2 moves
                    // the bottom background from r2 to the new reply, because bindModel gives it
                    // to whichever item sits second to last.
                    int lastItem = adapter.getItemCount() - 1;
                    adapter.insertItem(lastItem, output);
                    adapter.notifyItemChanged(lastItem);
                    adapter.notifyItemChanged(lastItem - 1);
                    sendButtonModel.setTag(null);
                }

                @Override
                public void onError(JsonRequest request, VolleyError e) {
                    App.logError(request.getLogTag(), e, true);
                    DialogUtils.dismissDialog(progressDialog);
                    DialogUtils.showError(getContext(), App.getErrorMessage(e));
                }
            });
            RequestManager.add(request);
        } else if (data instanceof TimelinePostCommentModel) {
            profileNavigator.show(position, ((TimelinePostCommentModel) data).getUser());
        }
    }

    @Override
    public void onRefresh() {
        // The reply row is unchecked while loading; showPage sets it back, but a failed refresh
        // leaves it unchecked.
        sendButtonModel.setChecked(false);
        // The error view shows its loading state on the first load or when it is already showing
        // an error; otherwise the swipe spinner is used.
        getBinding().errorView.setLoading(firstLoad || getBinding().errorView.isErrorShown());
        getBinding().swipeRefresh.setRefreshing(!getBinding().errorView.isLoading());
        String url = String.format(Locale.US, "%scomments/%d",
                "https://service.example/app/api/mobile/v1/", postComment.getId());

        JsonRequest<ReplyPage> request = new JsonRequest<>(this, Request.Method.GET, url,
                "commentDetail", new JsonRequest.ResponseListener() {
            @Override
            public void onSuccess(JsonRequest request, Object output) {
                handlePage(request, (ReplyPage) output);
            }

            @Override
            public Object parseResponse(JsonRequest request, JSONObject response)
                    throws JSONException, VolleyError {
                return parsePage(request, response);
            }

            public ReplyPage parsePage(JsonRequest request, JSONObject response)
                    throws JSONException, VolleyError {
                ApiResponse apiResponse = new ApiResponse(response);
                // Only the first entry of the data array is read, and pageData is null, so this
                // page holds no replies copied from pageResult.
                return buildPage(new TimelinePostCommentModel(apiResponse.getDataArray()
                        .optJSONObject(0), false), null);
            }

            public void handlePage(JsonRequest request, ReplyPage output) {
                // The server copy replaces the local comment, so later sends and load-more
                // requests use its id and post id.
                postComment = output.node.getComment();
                showPage(output);
            }

            @Override
            public void onError(JsonRequest request, VolleyError e) {
                App.logError(request.getLogTag(), e, true);
                getBinding().swipeRefresh.setRefreshing(false);
                getBinding().errorView.showError(App.getErrorMessage(e));
            }
        });

        RequestManager.add(request);
    }

    protected void showPage(ReplyPage page) {
        getBinding().recyclerView.setVisibility(View.VISIBLE);
        getBinding().swipeRefresh.setRefreshing(false);
        getBinding().errorView.hideAll();
        // The whole list is replaced, so items added locally by onReplySaved are dropped in favour
        // of the server result.
        adapter.replaceItems(page.items);
        firstLoad = false;
        pageResult = page;

        sendButtonModel.setChecked(isInteractionEnabled());

    }

    /**
     * Builds a comment node and the flat adapter list laid out as the main comment, whatever
     * node.appendTo adds, and then the reply row. Replies from pageResult are carried over only
     * when pageData is given, so a refresh starts over from the main comment while load-more adds
     * to the replies already held.
     */
    private ReplyPage buildPage(TimelinePostCommentModel mainComment, JSONArray pageData) {
        CommentThread.CommentNode node = new CommentThread.CommentNode(mainComment);
        int dataSize = pageData == null ? 0 : pageData.length();
        ArrayList<Model> listItems = new ArrayList<>();
        // If the activity is already destroyed, the node is returned with only what appendTo
        // produces, without the main comment, the reply row or any rows from pageData.
        if (isDestroyed()) return new ReplyPage(node, node.appendTo(this, listItems));

        // Keep the replies already loaded before appending the new page
        if (pageResult != null && pageData != null) {
            int replySize = pageResult.node.getReplyCount();
            for (int i = 0; i < replySize; i++) {
                node.addReply(pageResult.node.getReply(i));
            }
        }

        for (int i = 0; i < dataSize; i++) {
            node.addReply(new TimelinePostCommentReplyModel(pageData.optJSONObject(i), false));
        }

        listItems.add(mainComment);
        node.appendTo(this, listItems);
        listItems.add(sendButtonModel);
        return new ReplyPage(node, listItems);
    }

    @Override
    public void onPostLoadMore(int adapterPosition, Model timelinePostCommentReplyModel) {
        // A refresh or load-more already in progress blocks a second request, because both use the
        // swipe spinner as their busy flag.
        if (getBinding().swipeRefresh.isRefreshing()) return;

        getBinding().swipeRefresh.setRefreshing(true);
        sendButtonModel.setChecked(false);

        // The number of replies already held is sent as the offset, with the configured comment
        // page size and the node's cursor; with 10 replies held and a page size of 20, the request
        // asks for 20 replies starting at offset 10.
        PaginationModel pagination = new PaginationModel(pageResult.node.getReplyCount(),
                RemoteConfig.getInstance().getPageSizeComment(), pageResult.node.getCursor());

        String url = String.format(Locale.US, "%scomments/%d/replies",
                "https://service.example/app/api/mobile/v1/", pageResult.node.getCommentId());

        JsonRequest<ReplyPage> request = new JsonRequest<>(this, Request.Method.POST, url,
                "commentDetailReplies", pagination, new JsonRequest.ResponseListener() {

            @Override
            public void onSuccess(JsonRequest request, Object output) {
                onMoreRepliesLoaded(request, (ReplyPage) output);
            }

            @Override
            public Object parseResponse(JsonRequest request, JSONObject response)
                    throws JSONException, VolleyError {
                return parseMoreReplies(request, response);
            }

            public ReplyPage parseMoreReplies(JsonRequest request, JSONObject response)
                    throws JSONException, VolleyError {
                ApiResponse apiResponse = new ApiResponse(response);
                // The new rows go to buildPage together with the existing pageResult, so the
                // returned list holds the old replies followed by the new ones.
                return buildPage(postComment, apiResponse.getPageData().getRows());
            }

            public void onMoreRepliesLoaded(JsonRequest request, ReplyPage output) {
                getBinding().swipeRefresh.setRefreshing(false);
                sendButtonModel.setChecked(isInteractionEnabled());
                // Replacing the list and then pageResult keeps the adapter and the node used by
                // the next load-more in step.
                adapter.replaceItems(output.items);
                pageResult = output;
            }

            @Override
            public void onError(JsonRequest request, VolleyError e) {
                App.logError(request.getLogTag(), e, true);
                getBinding().swipeRefresh.setRefreshing(false);
                sendButtonModel.setChecked(isInteractionEnabled());
                Snackbar.make(getBinding().getRoot(), App.getErrorMessage(e),
                        Snackbar.LENGTH_SHORT).show();
            }
        });

        RequestManager.add(request);
    }

    @Override
    public void onLocationSelected(int adapterPosition, TimelinePostModel post) {

    }

    @Override
    public void onPostComment(int adapterPosition, TimelinePostModel post) {

    }

    @Override
    public void onPostSelected(int adapterPosition, TimelinePostModel post) {

    }

    @Override
    public void onPostCommentReply(int adapterPosition, TimelinePostCommentModel comment) {

    }

    @Override
    public void onPostVote(int adapterPosition, TimelinePostModel post) {

    }

    @Override
    public void onVoteClicked(ArrayList<VoteModelImpl> votes) {

    }

    @Override
    public void onPostDelete(final int adapterPosition, final Model item) {
        // After the user confirms, the comment is kept in place but marked removed with the
        // deleted-by-user text, and rebinding shows it in red through bindModel.
        TimelineTabFragment.showDeleteDialog(this, item, new Runnable() {
            @Override
            public void run() {
                TimelinePostCommentModel m = (TimelinePostCommentModel) item;
                m.setMessage(getString(R.string.deletedByUser));
                m.setRemoved(true);
                adapter.updateItem(adapterPosition, item);
            }
        });
    }

    /**
     * Pairs the comment node, which holds the reply count and cursor needed for paging, with the
     * flat list handed to the adapter.
     */
    public static class ReplyPage {

        CommentThread.CommentNode node;
        ArrayList<Model> items;

        ReplyPage(CommentThread.CommentNode node, ArrayList<Model> items) {
            this.node = node;
            this.items = items;
        }
    }

    /**
     * Reply input row; it differs from the post comment input only in its hint text.
     */
    private static class CreateReplyViewHolder extends TimelineItemDelegate.CommentCreateHolder {

        CreateReplyViewHolder(ViewDataBinding binding, OnModelSelectedListener<Model> modelSelectedListener,
                              boolean acceptsInteraction) {
            super(binding, modelSelectedListener, acceptsInteraction);
        }

        @Override
        protected void onBindView(MenuTitleEditBinding binding) {
            super.onBindView(binding);
            binding.titleEdit.setHint(R.string.writeAReply);
        }
    }

    /**
     * Row holder for the main comment and its replies; read-only when interaction is disabled,
     * which hides the avatar.
     */
    private static class PostCommentViewHolder extends RecyclerListAdapter.BaseViewHolder<TimelinePostCommentBinding, TimelinePostCommentModel> {

        private final RecyclerListAdapter adapter;
        private final OnModelSelectedListener listener;
        private final TimelinePostDelegate.TimelinePostListener postListener;
        private final int grayColor;
        private final int redColor;

        PostCommentViewHolder(ViewDataBinding binding, RecyclerListAdapter adapter,
                              OnModelSelectedListener listener,
                              TimelinePostDelegate.TimelinePostListener postListener,
                              boolean acceptsInteraction) {
            // The second argument is the read-only flag, so it is the inverse of
            // acceptsInteraction.
            super(binding, !acceptsInteraction);
            this.adapter = adapter;
            this.listener = listener;
            this.postListener = postListener;
            grayColor = ContextCompat.getColor(getContext(), R.color.gray);
            redColor = ContextCompat.getColor(getContext(), R.color.red);
        }

        @Override
        public void onCommandExecuted(View v) {
            if (v.getId() == R.id.btnContextMenuComment) {
                ActionPopupMenu menu = TimelinePostDelegate.buildContextMenu(getContext(),
                        v, getAdapterPosition(), getModel(), postListener);

                // The shared context menu is reused, but its reply item is hidden because replies
                // can't be nested here.
                MenuItem replyMenu = menu == null ? null : menu.getMenu().findItem(R.id.btnReply);
                if (replyMenu != null) replyMenu.setVisible(false);
            } else if (v.getId() == R.id.btnShowMore) {
                toggleShowMore(v);
            } else {
                listener.onModelSelected(getAdapterPosition(), getModel());
            }
        }

        /**
         * Only expands: when the button reads "show more" in any case, the body gets an unlimited
         * line count and the button is hidden; any other text, or a parent that isn't a
         * RelativeLayout, leaves the view as it is.
         */
        private void toggleShowMore(View v) {
            if (!(v.getParent() instanceof RelativeLayout)) return;

            RelativeLayout parent = (RelativeLayout) v.getParent();
            TextView bodyView = (TextView) parent.findViewById(R.id.textBody);
            Button btnShowMore = (Button) v;

            if (btnShowMore.getText().toString().equalsIgnoreCase("show more")) {
                bodyView.setMaxLines(Integer.MAX_VALUE);
                btnShowMore.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onBindView(TimelinePostCommentBinding binding) {
            binding.bodyText.setMaxLines(getContext().getResources().getInteger(R.integer.postMessageMaxLines));
            binding.avatarView.setVisibility(isReadOnly() ? View.GONE : View.VISIBLE);
            binding.getRoot().setBackgroundResource(R.color.background);
            binding.setCommand(this);
        }

        @Override
        protected void bindModel(TimelinePostCommentBinding binding,
                                 TimelinePostCommentModel model) {
            TimelineItemDelegate.applyMargins(binding.getRoot());

            // The item at count minus 2 is the last comment before the reply row and gets the
            // bottom background, which is why onReplySaved rebinds the row above a new reply.
            binding.getRoot().setBackgroundResource(getAdapterPosition() == adapter.getItemCount() - 2 ?
                    R.drawable.btn_timeline_post_comment_bottom : R.drawable.btn_ripple);
            // Position 0 is the main comment, with no indent and no divider; replies are indented
            // by the icon spacing.
            binding.layoutContainer.setPaddingRelative(getAdapterPosition() == 0 ? 0 :
                    TimelineItemDelegate.getIconSpacing(getContext()), 0, 0, 0);

            binding.bodyText.setTextColor(model.isRemoved() ? redColor : grayColor);
            binding.replyButton.setVisibility(View.GONE);

            // Long-message handling is turned off, and each comment is shown in full, replacing
            // the cap set in onBindView.
            model.setLongMessage(false);
            binding.bodyText.setMaxLines(Integer.MAX_VALUE);
            binding.divider.setVisibility(getAdapterPosition() == 0 ? View.GONE : View.VISIBLE);

            binding.avatarView.setTag(model);
            binding.setComment(model);
        }
    }

}
