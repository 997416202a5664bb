/*
 * Turns one timeline post into a list of rows: a header, a content row, an action row, comment and
 * reply rows, load-more rows and a comment-create row. getLayoutResource picks a layout from the
 * model's type and, for a post, from its index in the list. createViewHolder maps that layout id
 * back to a holder class, and each holder binds its own model and sends clicks to the listeners it
 * was given. Attachments are shown either by a holder for a single attachment or by a ViewPager
 * whose adapter builds one TimelineMediaHolder per page. Video players made along the way go into
 * one static list shared by every instance, and the isStartVideo and isLoopVideo preferences
 * decide whether they start on their own and whether they repeat.
 */
package id.code.onta.android.activity.timeline;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.zalravex.onta.android.manager.AppPreferences;
import com.zalravex.onta.android.dialog.ErrorLogger;
import com.zalravex.onta.android.dialog.VideoPlayerHelper;

import id.code.commons.android.CommandHandler;
import id.code.commons.android.adapter.RecyclerListAdapter;
import id.code.commons.android.model.Model;
import id.code.commons.android.model.OnModelSelectedListener;
import id.code.commons.android.util.CollectionUtils;
import id.code.onta.android.R;
import id.code.onta.android.binding.MenuTitleBinding2;
import id.code.onta.android.binding.MenuTitleEditBinding;
import id.code.onta.android.binding.TimelineHeaderBinding;
import id.code.onta.android.binding.TimelineMediaBinding;
import id.code.onta.android.binding.TimelineMediaPostBinding;
import id.code.onta.android.binding.TimelinePostCommentBinding;
import id.code.onta.android.binding.TimelinePostItemBinding;
import id.code.onta.android.binding.TimelinePostMediaBinding;
import id.code.onta.android.binding.TimelineTextBinding;
import id.code.onta.android.component.GlideModule;
import id.code.onta.android.model.MenuTitleModel;
import id.code.onta.android.model.timeline.TimelineMediaModel;
import id.code.onta.android.model.timeline.TimelinePostCommentModel;
import id.code.onta.android.model.timeline.TimelinePostCommentReplyModel;
import id.code.onta.android.model.timeline.TimelinePostModel;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The delegate is the item binder of the adapter it creates, so that adapter's layout and holder
 * choices all come from the methods below. Layout resource ids also serve as view types:
 * createViewHolder receives the same ids that getLayoutResource returns.
 */
class TimelineItemDelegate implements RecyclerListAdapter.ItemBinder<RecyclerListAdapter.BaseViewHolder, Model> {
    /**
     * A single adapter is made per delegate and handed to every CommentHolder, which compares a
     * row's position against the adapter's item count.
     */
    private RecyclerListAdapter<RecyclerListAdapter.BaseViewHolder, Model> adapter;
    private TimelinePostDelegate.TimelinePostListener timelineListener;
    private OnModelSelectedListener<Model> clickListener;
    /**
     * Static and filled in lazily by getIconSpacing; zero means it has not been computed yet.
     */
    private static int cachedIconSpacing;
    /**
     * interactive is inverted into each holder's read-only flag. showActions only controls the
     * comment action in the action row.
     */
    private boolean interactive, showActions;
    /**
     * Static, so every delegate and holder shares this one list. getActivePlayers returns the list
     * itself, so callers see and change the same instance.
     */
    private static ArrayList<SimpleExoPlayer> activePlayers = new ArrayList<>();
    /**
     * Read once when the class loads and then used by the pager listener and the media holders.
     */
    private static AppPreferences preferences = AppPreferences.Companion.getInstance();

    TimelineItemDelegate(OnModelSelectedListener<Model> clickListener,
                         TimelinePostDelegate.TimelinePostListener timelineListener, boolean interactive, boolean showActions) {
        this.interactive = interactive;
        // Passing this makes the delegate the adapter's binder, so the adapter calls back into
        // getLayoutResource, createViewHolder and bindViewHolder.
        this.adapter = new RecyclerListAdapter<>(this);
        this.timelineListener = timelineListener;
        this.showActions = showActions;
        this.clickListener = clickListener;
    }

    /**
     * Returns the same adapter on every call.
     */
    RecyclerListAdapter<RecyclerListAdapter.BaseViewHolder, Model> getAdapter() {
        return adapter;
    }

    @Override
    public int getLayoutResource(int index, Model model) {
        if (model instanceof TimelinePostModel) {
            if (index == 0)
                return R.layout.item_timeline_post_header;
            else if (index == 1) {
                // Counts the attachments, and a null media list counts as zero. For example, a
                // post with two medias at index 1 gets the multiple layout, and one with a null
                // list gets the none layout.
                int textCount = ((TimelinePostModel) model).getMedias() == null ? 0 : (
                        (TimelinePostModel) model).getMedias().size();
                if (textCount == 0)  // no attachments
                    return R.layout.item_timeline_post_content_none;
                else if (textCount == 1)    // single attachment
                    return R.layout.item_timeline_post_content_single;
                else    // multiple attachments
                    return R.layout.item_timeline_post_content_multiple;
            } else
                return R.layout.item_timeline_post_action;
        } else if (model instanceof TimelinePostCommentModel) {
            return R.layout.item_timeline_post_comment;
        } else if (model instanceof MenuTitleModel) {
            // A menu title whose id is textCommentMore or textReplyMore gets the load-more layout.
            // Any other id falls through to the comment-create layout.
            return model.getId() == R.id.textCommentMore || model.getId() == R.id.textReplyMore
                    ? R.layout.item_timeline_post_comment_load_more
                    : R.layout.item_timeline_post_comment_create;
        }

        // Any other model type gives 0, which matches no branch in createViewHolder, so that
        // method returns null for it.
        return 0;
    }

    @Override
    public void bindViewHolder(RecyclerListAdapter.BaseViewHolder viewHolder, int i, Model model) {
        // The position is not used here. The holder is given only the model, and each holder class
        // does its own drawing in bindModel.
        viewHolder.setModel(model);
    }

    @Override
    public RecyclerListAdapter.BaseViewHolder createViewHolder(ViewDataBinding vdb, int viewType) {
        if (viewType == R.layout.item_timeline_post_content_none) {
            return new EmptyContentHolder(vdb, timelineListener, interactive);
        } else if (viewType == R.layout.item_timeline_post_content_single) {
            return new SingleContentHolder(vdb, timelineListener, interactive);
        } else if (viewType == R.layout.item_timeline_post_content_multiple) {
            return new MultipleContentHolder(vdb, timelineListener, interactive);
        } else if (viewType == R.layout.item_timeline_post_comment) {
            return new CommentHolder(vdb, adapter, timelineListener, interactive);
        } else if (viewType == R.layout.item_timeline_post_comment_create) {
            return new CommentCreateHolder(vdb, clickListener, interactive);
        } else if (viewType == R.layout.item_timeline_post_action) {
            return new ActionHolder(vdb, timelineListener, interactive, showActions);
        } else if (viewType == R.layout.item_timeline_post_comment_load_more) {
            return new LoadMoreHolder(vdb, timelineListener);
        } else if (viewType == R.layout.item_timeline_post_header) {
            return new HeaderHolder(vdb, timelineListener, interactive);
        }
        return null;
    }

    /**
     * Works only when the button sits in a RelativeLayout and the message view is a sibling with
     * the bodyText id. The label is compared to "show more" ignoring case, and any other label
     * leaves the text collapsed. On a match it lifts the line limit and hides the button.
     * CommentHolder puts the limit back on its next bind.
     */
    private static void expandText(View view) {
        if (view.getParent() instanceof RelativeLayout) {
            RelativeLayout rl = (RelativeLayout) view.getParent();
            TextView msgView = rl.findViewById(R.id.bodyText);
            Button btn = (Button) view;
            if (btn.getText().toString().equalsIgnoreCase("show more")) {
                msgView.setMaxLines(Integer.MAX_VALUE);
                btn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The view's tag marks a view that has already been handled, so margins are set once per view;
     * any non-null tag skips the work. The start and end margins both become marginStandard. The
     * cast requires the view to be a row root that carries RecyclerView layout params.
     */
    static void applyMargins(View view) {
        if (view.getTag() == null) {
            RecyclerView.LayoutParams parms = (RecyclerView.LayoutParams) view.getLayoutParams();
            parms.setMarginStart(view.getContext().getResources().
                    getDimensionPixelSize(R.dimen.marginStandard));
            parms.setMarginEnd(parms.getMarginStart());
            view.setLayoutParams(parms);
            view.setTag("marginSet");
        }
    }

    /**
     * Adds the half standard margin to the profile icon size, which is the indent used for reply
     * rows so they line up past the avatar. For example, 8 px plus 40 px gives 48. The result is
     * cached after the first call.
     */
    static int getIconSpacing(Context context) {
        if (cachedIconSpacing == 0) {
            cachedIconSpacing = context.getResources().getDimensionPixelSize(R.dimen.marginStandardHalf);
            cachedIconSpacing += context.getResources().getDimensionPixelSize(R.dimen.iconProfileSize);
        }
        return cachedIconSpacing;
    }

    /**
     * Hands out the live static list, not a copy, so what a caller adds or removes is seen by
     * every holder.
     */
    static ArrayList<SimpleExoPlayer> getActivePlayers() {
        return activePlayers;
    }

    /**
     * Binds the post's action row. Clicks go to the shared dispatcher together with the row's
     * position and the post.
     */
    private static class ActionHolder extends RecyclerListAdapter.BaseViewHolder<TimelinePostItemBinding, TimelinePostModel> {
        private final TimelinePostDelegate.TimelinePostListener listener;
        private final boolean showActions;

        @Override
        public void onCommandExecuted(View v) {
            TimelinePostDelegate.dispatchClick(v, getAdapterPosition(), getModel(), listener);
        }

        ActionHolder(ViewDataBinding dataBinding, TimelinePostDelegate.TimelinePostListener listener, boolean editable, boolean showActions) {
            // The constructor argument named editable receives the delegate's interactive flag, so
            // the row is read-only exactly when interaction is off.
            super(dataBinding, !editable);
            this.showActions = showActions;
            this.listener = listener;
        }

        @Override
        protected void bindModel(TimelinePostItemBinding dataBinding, TimelinePostModel model) {
            // This visibility depends on showActions alone. The read-only flag is applied
            // separately to the whole action layout in onBindView.
            dataBinding.commentAction.setVisibility(showActions ? View.VISIBLE : View.GONE);
            dataBinding.setPost(model);
        }

        @Override
        protected void onBindView(TimelinePostItemBinding dataBinding) {
            // In read-only mode the entire action layout is removed from the row.
            dataBinding.layoutAction.setVisibility(isReadOnly()
                    ? View.GONE : View.VISIBLE);
            dataBinding.setCommand(this);
        }
    }

    /**
     * Binds the post header. The action image is hidden when the row is read-only.
     */
    private static class HeaderHolder extends RecyclerListAdapter.BaseViewHolder<TimelineHeaderBinding, TimelinePostModel> {
        private TimelinePostDelegate.TimelinePostListener listener;

        @Override
        public void onCommandExecuted(View v) {
            TimelinePostDelegate.dispatchClick(v, getAdapterPosition(), getModel(), listener);
        }

        HeaderHolder(ViewDataBinding dataBinding, TimelinePostDelegate.TimelinePostListener listener, boolean interactive) {
            super(dataBinding, !interactive);
            this.listener = listener;
        }

        @Override
        protected void bindModel(TimelineHeaderBinding dataBinding, TimelinePostModel model) {
            dataBinding.setPost(model);
        }

        @Override
        protected void onBindView(TimelineHeaderBinding dataBinding) {
            dataBinding.actionImage.setVisibility(isReadOnly() ? View.GONE : View.VISIBLE);
            // The holder is its own command handler, so taps inside the header end up in
            // onCommandExecuted and then in the shared dispatcher.
            dataBinding.setCommandHandler(TimelineItemDelegate.HeaderHolder.this);
        }
    }

    /**
     * Binds a "load more" row for either comments or replies. The model's id tells the two apart.
     */
    static class LoadMoreHolder extends RecyclerListAdapter.BaseViewHolder<MenuTitleBinding2, MenuTitleModel> {
        private final TimelinePostDelegate.TimelinePostListener listener;

        LoadMoreHolder(ViewDataBinding dataBinding, TimelinePostDelegate.TimelinePostListener listener) {
            super(dataBinding);
            this.listener = listener;
        }

        @Override
        protected void bindModel(MenuTitleBinding2 dataBinding, MenuTitleModel model) {
            // Rows for loading more replies are indented by the icon spacing so they line up with
            // reply rows. The else branch puts the padding back to zero because a recycled holder
            // may have shown the other kind of row before.
            if (model.getId() == R.id.textReplyMore) {
                dataBinding.titleContainer.setPaddingRelative(TimelineItemDelegate.getIconSpacing(getContext()), 0, 0, 0);
            } else {
                dataBinding.titleContainer.setPaddingRelative(0, 0, 0, 0);
            }
            dataBinding.setMenuTitle(model);
            TimelineItemDelegate.applyMargins(dataBinding.getRoot());
        }

        @Override
        protected void onBindView(MenuTitleBinding2 dataBinding) {
            dataBinding.setCommand(this);
        }

        @Override
        public void onCommandExecuted(View v) {
            // The listener receives the MenuTitleModel itself, so it can read the id to tell a
            // comment load from a reply load.
            listener.onPostLoadMore(getAdapterPosition(), getModel());
        }
    }

    /**
     * Binds the row for writing a comment. Its taps go to the model-selected listener, not to the
     * timeline listener.
     */
    static class CommentCreateHolder extends RecyclerListAdapter.BaseViewHolder<MenuTitleEditBinding, MenuTitleModel> {
        private final OnModelSelectedListener<Model> clickListener;

        @Override
        public void onCommandExecuted(View v) {
            clickListener.onModelSelected(getAdapterPosition(), getModel());
        }

        @Override
        protected void bindModel(MenuTitleEditBinding dataBinding, MenuTitleModel model) {
            dataBinding.setMenuTitle(model);
        }

        CommentCreateHolder(ViewDataBinding binding, OnModelSelectedListener<Model> clickListener,
                            boolean interactive) {
            super(binding, !interactive);
            this.clickListener = clickListener;
        }

        @Override
        protected void onBindView(MenuTitleEditBinding dataBinding) {
            // INVISIBLE is used rather than GONE, so in read-only mode the row still takes up its
            // space.
            dataBinding.getRoot().setVisibility(isReadOnly() ? View.INVISIBLE : View.VISIBLE);
            dataBinding.setCommand(TimelineItemDelegate.CommentCreateHolder.this);
        }
    }

    /**
     * Binds a comment or a reply. The two text colours are resolved once in the constructor and
     * reused on every bind.
     */
    private static class CommentHolder extends RecyclerListAdapter.BaseViewHolder<TimelinePostCommentBinding, TimelinePostCommentModel> {
        private final TimelinePostDelegate.TimelinePostListener listener;
        private final RecyclerListAdapter adapter;
        private final int grayColor;
        private final int redColor;

        CommentHolder(ViewDataBinding dataBinding, RecyclerListAdapter adapter,
                      TimelinePostDelegate.TimelinePostListener listener, boolean interactive) {
            super(dataBinding, !interactive);
            this.adapter = adapter;
            this.listener = listener;
            grayColor = ContextCompat.getColor(getContext(), R.color.gray);
            redColor = ContextCompat.getColor(getContext(), R.color.red);
        }

        @Override
        protected void onBindView(TimelinePostCommentBinding dataBinding) {
            dataBinding.avatarView.setVisibility(isReadOnly() ? View.GONE : View.VISIBLE);
            // The line limit is set here and set again in bindModel, because expandText lifts it
            // on a view that may later be recycled for another comment.
            dataBinding.bodyText.setMaxLines(getContext().getResources().getInteger(R.integer.postMessageMaxLines));
            dataBinding.setCommand(CommentHolder.this);
        }

        @Override
        protected void bindModel(TimelinePostCommentBinding dataBinding, TimelinePostCommentModel model) {
            // A reply model is indented by the icon spacing. A top-level comment gets zero padding
            // so that a recycled reply view does not keep its indent.
            if (model instanceof TimelinePostCommentReplyModel) {
                dataBinding.layoutContainer.setPaddingRelative(TimelineItemDelegate.getIconSpacing(getContext()), 0, 0, 0);
            } else {
                dataBinding.layoutContainer.setPaddingRelative(0, 0, 0, 0);
            }
            dataBinding.setComment(model);
            TimelineItemDelegate.applyMargins(dataBinding.getRoot());

            // The avatar view carries the bound model as its tag.
            dataBinding.avatarView.setTag(model);
            // Removed comments are drawn in red and all others in gray.
            dataBinding.bodyText.setTextColor(model.isRemoved() ? redColor : grayColor);
            dataBinding.bodyText.setMaxLines(getContext().getResources().getInteger(R.integer.postMessageMaxLines));
            // The "show more" button uses the replyButton id and is shown only when the message is
            // longer than 300 characters. For example, 301 characters shows it and 300 hides it.
            // getMessage must not return null here.
            if (model.getMessage().length() > 300) {
                dataBinding.replyButton.setVisibility(View.VISIBLE);
            } else {
                dataBinding.replyButton.setVisibility(View.GONE);
            }
            // The second-to-last row of the adapter gets the bottom background. With 10 items that
            // is position 8, which leaves the last row for the row that follows the comments.
            if (getAdapterPosition() == adapter.getItemCount() - 2) {
                dataBinding.getRoot().setBackgroundResource(R.drawable.btn_timeline_post_comment_bottom);
            } else {
                dataBinding.getRoot().setBackgroundResource(R.drawable.btn_ripple);
            }
        }

        @Override
        public void onCommandExecuted(View v) {
            // The tapped view's id decides the action. Any id not listed, such as the comment's
            // reply control, falls through to onPostCommentReply.
            if (v.getId() == R.id.avatarView) {
                listener.onProfileSelected(getAdapterPosition(), getModel().getUser());
            } else if (v.getId() == R.id.btnContextMenuComment) {
                // The context-menu click is sent to the dispatcher with a null model; only the
                // position identifies the comment.
                TimelinePostDelegate.dispatchClick(v, getAdapterPosition(), null, listener);
            } else if (v.getId() == R.id.commentRoot) {
                listener.onPostCommentSelected(getAdapterPosition(), getModel());
            } else if (v.getId() == R.id.replyButton) {
                TimelineItemDelegate.expandText(v);
            } else {
                listener.onPostCommentReply(getAdapterPosition(), getModel());
            }
        }
    }

    /**
     * Binds a post with several attachments shown in a ViewPager. A new pager adapter and page
     * listener are built on every bind.
     */
    private static class MultipleContentHolder
            extends RecyclerListAdapter.BaseViewHolder<TimelinePostMediaBinding, TimelinePostModel> {
        private final TimelinePostDelegate.TimelinePostListener listener;
        private ViewPager.OnPageChangeListener pageChangeListener;

        @Override
        public void onCommandExecuted(View v) {
            TimelinePostDelegate.dispatchClick(v, getAdapterPosition(), getModel(), listener);
        }

        MultipleContentHolder(ViewDataBinding dataBinding, TimelinePostDelegate.TimelinePostListener listener,
                              boolean interactive) {
            super(dataBinding, !interactive);
            this.listener = listener;
        }

        @Override
        protected void bindModel(TimelinePostMediaBinding dataBinding, TimelinePostModel model) {
            // The pager is set up before the binding gets the post, and it reads the medias from
            // the holder's current model.
            setupPager(dataBinding, this);
            dataBinding.setPost(model);
            dataBinding.actionButton.setVisibility(View.GONE);
        }

        @Override
        protected void onBindView(TimelinePostMediaBinding dataBinding) {
            dataBinding.subtitleText.setMaxLines(Integer.MAX_VALUE);
            // A long press copies the subtitle as plain text with an empty label. Returning true
            // consumes the press even when there is no clipboard service.
            dataBinding.subtitleText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("", dataBinding.subtitleText.getText().toString());
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                    }
                    return true;
                }

            });
            dataBinding.actionButton.setVisibility(View.GONE);
            dataBinding.setCommand(MultipleContentHolder.this);
        }

        /**
         * Removes the listener attached on the previous bind before adding a new one, so a
         * recycled holder does not pile up listeners that point to old models. The new adapter is
         * stored as the root view's tag. The page indicator is shown only when there is more than
         * one media, and the whole pager is hidden when the list is null or empty.
         */
        void setupPager(TimelinePostMediaBinding dataBinding, RecyclerListAdapter.BaseViewHolder<?, TimelinePostModel> holder) {
            if (pageChangeListener != null) {
                dataBinding.mediaPager.removeOnPageChangeListener(pageChangeListener);
            }
            pageChangeListener = new ViewPager.OnPageChangeListener() {
                int currentPage = 0;

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    Log.d("videoPlayer", "position: " + position);
                    if (position < 0)
                        return;

                    // Only pages the pager has instantiated and not yet destroyed are in this
                    // list, so a page that is off screen may be missing.
                    ArrayList<TimelineMediaHolder> mediaHolders = ((MediaPagerAdapter)
                            dataBinding.mediaPager.getAdapter()).getMediaHolders();
                    TimelineMediaModel selected = ((TimelinePostModel) holder.getModel()).getMedias()
                            .get(position);
                    for (int i = 0; i < mediaHolders.size(); i++) {
                        // Pages are matched by reference to the selected media object, not by
                        // equals.
                        if (mediaHolders.get(i).media != selected) {
                            boolean isVideo = (mediaHolders.get(i).media.getMediaType() == 1);
                            if (isVideo) {
                                SimpleExoPlayer player = mediaHolders.get(i).getPlayer();
                                // A holder whose getPlayer returns null throws inside the try, and
                                // the page is logged and skipped.
                                try {
                                    player.setPlayWhenReady(false);
                                } catch (NullPointerException npe) {
                                    Log.d("videoPlayer", "no video player available");
                                }
                            }
                        } else if (preferences.isStartVideo()) {
                            boolean isVideo = (((TimelinePostModel) holder.getModel()).getMedias()
                                    .get(position).getMediaType() == 1);
                            if (isVideo) {
                                SimpleExoPlayer player = mediaHolders.get(i).getPlayer();
                                // A page is started only when the isStartVideo preference is on.
                                // The player is added to the shared list unless already there.
                                player.setPlayWhenReady(true);
                                if (!activePlayers.contains(player)) {
                                    activePlayers.add(player);
                                }
                                ErrorLogger.getInstance().log("StartingVideo", "startAt" + position);
                            }
                        }
                    }

                    currentPage = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };
            // The listener is added before the adapter is set. setItems runs last, so the first
            // pages are built from the current post.
            dataBinding.mediaPager.addOnPageChangeListener(pageChangeListener);
            MediaPagerAdapter pagerAdapter = new MediaPagerAdapter();
            dataBinding.getRoot().setTag(pagerAdapter);
            dataBinding.mediaPager.setAdapter(pagerAdapter);
            dataBinding.pagerIndicator.setupViewPager(dataBinding.mediaPager);
            pagerAdapter.setItems(holder.getModel(), holder.getModel().getMedias());
            // Example: one media hides the indicator but keeps the pager visible, and three medias
            // show both.
            dataBinding.pagerIndicator.setVisibility(holder.getModel().getMedias() != null &&
                    holder.getModel().getMedias().size() > 1 ? View.VISIBLE : View.GONE);
            dataBinding.viewPagerContainer.setVisibility(CollectionUtils.isEmpty(
                    holder.getModel().getMedias()) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Binds a post with exactly one attachment, either an image loaded through Glide or a video
     * with its own player.
     */
    private static class SingleContentHolder
            extends RecyclerListAdapter.BaseViewHolder<TimelineMediaPostBinding, TimelinePostModel> {
        private final TimelinePostDelegate.TimelinePostListener listener;
        private SimpleExoPlayer player;

        @Override
        public void onCommandExecuted(View v) {
            TimelinePostDelegate.dispatchClick(v, getAdapterPosition(), getModel(), listener);
        }

        SingleContentHolder(ViewDataBinding dataBinding, TimelinePostDelegate.TimelinePostListener listener,
                            boolean interactive) {
            super(dataBinding, !interactive);
            this.listener = listener;
        }

        @Override
        protected void bindModel(TimelineMediaPostBinding dataBinding, TimelinePostModel model) {
            // get(0) relies on getLayoutResource choosing this layout only when the post has
            // exactly one media.
            bindVideo(dataBinding.mediaBinding, model.getMedias().get(0));
            dataBinding.setPost(model);
            dataBinding.actionButton.setVisibility(View.GONE);
        }

        @Override
        protected void onBindView(TimelineMediaPostBinding dataBinding) {
            dataBinding.secondaryText.setMaxLines(Integer.MAX_VALUE);
            dataBinding.actionButton.setVisibility(View.GONE);
            dataBinding.setCommandHandler(this);
        }

        /**
         * Resets the views to the image state first. If the holder already owns a player, that
         * player is taken out of the shared list and released before anything new is built, so a
         * recycled holder does not keep its old player. A video here starts at once, whatever
         * isStartVideo says.
         */
        void bindVideo(TimelineMediaBinding binding, TimelineMediaModel media) {
            binding.imageView.setVisibility(View.VISIBLE);
            binding.timelineVideoLayout.setVisibility(View.GONE);
            if (player != null) {
                activePlayers.remove(player);
                player.release();
                player = null;
            }
            if (media.getMediaType() == 1) {
                // A new player is built on every bind, replacing the one released above, and its Handler uses the calling thread's
                // looper. Each player is appended to the shared static list.
                VideoPlayerHelper videoPlayer = new VideoPlayerHelper(binding.getRoot().getContext(), "MP4",
                        media.getMediaPath(), new Handler(),
                        binding.videoSurface, binding.controlView);
                Log.d("videoUrl", "url: " + media.getMediaPath());
                binding.imageView.setVisibility(View.GONE);
                binding.timelineVideoLayout.setVisibility(View.VISIBLE);
                videoPlayer.initPlayer();

                videoPlayer.getPlayer().setPlayWhenReady(true);
                activePlayers.add(videoPlayer.getPlayer());
                player = videoPlayer.getPlayer();
                Log.d("videoPath", "setPath to " + media.getMediaPath());
            } else {
                GlideModule.loadImage(binding.imageView, media.getMediaPath());
            }
            // The root view's tag ends up holding the bound media for both the video branch and
            // the image branch.
            binding.getRoot().setTag(media);
        }
    }

    /**
     * Binds a post that has no attachments, and its clicks go to the shared dispatcher like the
     * other post rows.
     */
    private static class EmptyContentHolder
            extends RecyclerListAdapter.BaseViewHolder<TimelineTextBinding, TimelinePostModel> {
        private final TimelinePostDelegate.TimelinePostListener listener;

        @Override
        protected void bindModel(TimelineTextBinding dataBinding, TimelinePostModel model) {
            dataBinding.setPost(model);
            dataBinding.actionButton.setVisibility(View.GONE);
        }

        @Override
        public void onCommandExecuted(View v) {
            TimelinePostDelegate.dispatchClick(v, getAdapterPosition(), getModel(), listener);
        }

        EmptyContentHolder(ViewDataBinding dataBinding,
                           TimelinePostDelegate.TimelinePostListener listener, boolean interactive) {
            super(dataBinding, !interactive);
            this.listener = listener;
        }

        @Override
        protected void onBindView(TimelineTextBinding dataBinding) {
            dataBinding.secondaryText.setMaxLines(Integer.MAX_VALUE);
            dataBinding.actionButton.setVisibility(View.GONE);
            dataBinding.setCommandHandler(this);
        }
    }

    /**
     * Builds one TimelineMediaHolder per page and keeps the live ones in holders, which is how the
     * page listener reaches each page's player.
     */
    private static class MediaPagerAdapter extends PagerAdapter {
        private ArrayList<TimelineMediaModel> mediaList;
        private ArrayList<TimelineMediaHolder> holders = new ArrayList<>();
        private TimelinePostModel post;

        ArrayList<TimelineMediaHolder> getMediaHolders() {
            return holders;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page's root view is both added to the container and returned as the key object.
            // That is why isViewFromObject can compare the view with the key directly.
            TimelineMediaHolder mediaHolder = new TimelineMediaHolder(container, post, mediaList.get(position));
            container.addView(mediaHolder.binding.getRoot());
            holders.add(mediaHolder);

            return mediaHolder.binding.getRoot();
        }

        /**
         * Both fields must be set before notifyDataSetChanged, because getCount and
         * instantiateItem read them.
         */
        void setItems(TimelinePostModel post, ArrayList<TimelineMediaModel> mediaList) {
            this.mediaList = mediaList;
            this.post = post;
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null media list gives zero pages.
            return mediaList == null ? 0 : mediaList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Because the key is the page view itself, a view matches only itself.
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // After removing the page view, the loop stops and releases only the holder created
            // for that view and drops it from the list. Holders for images have a null player
            // and land in the catch.
            container.removeView((View) view);

            // Walks the list backwards so that removing the entry at index i does not shift the
            // entries still to be checked.
            for (int i = holders.size() - 1; i >= 0; i--) {
                TimelineMediaHolder holder = holders.get(i);
                if (holder.binding.getRoot() != view) {
                    continue;
                }
                holders.remove(i);
                try {
                    holder.player.setPlayWhenReady(false);
                    holder.player.release();
                } catch (NullPointerException npe) {
                    Log.d("videoPlayer", "no player available");
                }
            }
        }
    }


    /**
     * Holds one pager page. It inflates its own binding, shows either an image or a video player,
     * and handles taps on the page.
     */
    static class TimelineMediaHolder implements CommandHandler {
        private TimelineMediaBinding binding;
        /**
         * The delayed check in the constructor acts only when this holds 1. It starts at 0.
         */
        private AtomicInteger loadState = new AtomicInteger();
        /**
         * Static and shared by every holder. A path is added only if it is not already present.
         */
        private final static ArrayList<String> playedPaths = new ArrayList<>();
        private SimpleExoPlayer player;
        private TimelinePostModel post;
        private TimelineMediaModel media;

        TimelineMediaHolder(ViewGroup container, TimelinePostModel post, TimelineMediaModel media) {
            this.binding = TimelineMediaBinding.inflate(LayoutInflater.from(container.getContext()));
            binding.getRoot().setTag(this);
            binding.setCommandHandler(this);
            this.post = post;
            // Records the path of the post's first attachment, whichever page this holder shows.
            // bindMedia lets a video follow the isStartVideo preference only when the video's own
            // path is in this list.
            String mediaPath = post.getMedias().get(0).getMediaPath();
            if (!playedPaths.contains(mediaPath)) {
                playedPaths.add(mediaPath);
            }
            this.media = media;
            // bindMedia replaces the root tag set above with the media model.
            bindMedia(binding, media);

            // Handler() posts to the looper of the thread that builds the holder. After 60000 ms,
            // if loadState is 1, it shows a dialog that cannot be cancelled and swaps the video
            // area for a placeholder image.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadState.get() == 1) {
                        new android.support.v7.app.AlertDialog.Builder(binding.getRoot().getContext())
                                .setPositiveButton(binding.getRoot().getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setCancelable(false).setMessage(R.string.errorVideoTimeout).show();
                        binding.imageView.setVisibility(View.VISIBLE);
                        binding.timelineVideoLayout.setVisibility(View.GONE);
                        Glide.with(binding.imageView.getContext())
                                .load(Integer.valueOf(R.mipmap.image_video))
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .into(binding.imageView);
                        Log.d("failedMediaPath", "" + media.getMediaPath());
                    }
                }
            }, 60000L);
        }

        /**
         * Starts with the image state. For a video it builds a player, adds it to the shared list
         * and shows the video layout. Playback follows isStartVideo only when the path was
         * recorded, and isLoopVideo sets repeat mode 1, which is ExoPlayer's repeat-one mode. An
         * image is loaded through Glide.
         */
        void bindMedia(TimelineMediaBinding binding, TimelineMediaModel media) {
            binding.imageView.setVisibility(View.VISIBLE);
            binding.timelineVideoLayout.setVisibility(View.GONE);
            if (media.getMediaType() == 1) {
                VideoPlayerHelper videoPlayer = new VideoPlayerHelper(binding.getRoot().getContext(), "MP4",
                        media.getMediaPath(), new Handler(),
                        binding.videoSurface, binding.controlView);
                videoPlayer.initPlayer();
                player = videoPlayer.getPlayer();
                activePlayers.add(player);
                Log.d("videoUrl", "url: " + media.getMediaPath());
                binding.imageView.setVisibility(View.GONE);
                binding.timelineVideoLayout.setVisibility(View.VISIBLE);

                if (playedPaths.contains(media.getMediaPath())) {
                    player.setPlayWhenReady(preferences.isStartVideo());
                }
                if (preferences.isLoopVideo()) {
                    player.setRepeatMode(1);
                }
                Log.d("videoPath", "setPath to " + media.getMediaPath());
            } else {
                GlideModule.loadImage(binding.imageView, media.getMediaPath());
            }
            TimelineMediaModel model = media;
            // The tag now holds the media, so a view's tag is the model after bindMedia returns.
            binding.getRoot().setTag(model);
        }


        @Override
        public void onCommandExecuted(View view) {
            if ((view.findViewById(R.id.timelineVideoLayout)).getVisibility() != View.VISIBLE) {
                view.getContext().startActivity(new Intent(view.getContext(), TimelinePhotoScreenActivity.class)
                        .putExtra(TimelinePostModel.class.getSimpleName(), post)
                        .putExtra(TimelineMediaModel.class.getSimpleName(), media));
            } else {
                PlayerControlView controlView = view.findViewById(R.id.controlView);
                if (controlView.isVisible()) {
                    controlView.hide();
                } else controlView.show();
            }
        }

        /**
         * Returns null for image pages, because only the video branch of bindMedia sets the
         * player.
         */
        public SimpleExoPlayer getPlayer() {
            return player;
        }
    }
}
