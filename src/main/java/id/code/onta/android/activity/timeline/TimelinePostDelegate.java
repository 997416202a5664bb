/*
 * Chooses a layout and view holder for each feed item, and binds sponsored entries and posts with
 * no, one or several media items to their data-bound layouts. getLayoutResource picks a layout
 * from the model type and media count, and createViewHolder maps that layout id back to a holder
 * class. The holders' bind methods then fill the comment rows, text limits and media. Clicks from
 * post holders go through the static dispatchClick, which forwards them to a TimelinePostListener
 * or builds a popup menu with buildContextMenu. Video media creates ExoPlayer instances through
 * VideoPlayerHelper, and the most recent one is recorded in the static activePlayer, which every
 * delegate and holder shares. Multi-media posts use a ViewPager whose adapter keeps one
 * MediaItemHolder per live page and releases that page's player when the page is destroyed.
 */
package id.code.onta.android.activity.timeline;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.zalravex.onta.android.dialog.ErrorLogger;
import com.zalravex.onta.android.dialog.VideoPlayerHelper;
import com.zalravex.onta.android.manager.AppPreferences;
import com.zalravex.onta.android.model.VoteModelImpl;

import id.code.commons.android.CommandHandler;
import id.code.commons.android.adapter.RecyclerListAdapter;
import id.code.commons.android.model.Model;
import id.code.commons.android.model.Session;
import id.code.commons.android.util.CollectionUtils;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.binding.AdvertisementHeaderBinding;
import id.code.onta.android.binding.MenuTitleBinding2;
import id.code.onta.android.binding.TimelineHeaderBinding;
import id.code.onta.android.binding.TimelineMediaBinding;
import id.code.onta.android.binding.TimelinePostAltBinding;
import id.code.onta.android.binding.TimelinePostBinding;
import id.code.onta.android.binding.TimelinePostBinding2;
import id.code.onta.android.binding.TimelinePostCommentBinding;
import id.code.onta.android.binding.TimelinePostItemBinding;
import id.code.onta.android.binding.TimelinePostMediaBinding;
import id.code.onta.android.component.GlideModule;
import id.code.onta.android.component.notification.WidgetUtils;
import id.code.onta.android.component.view.ActionPopupMenu;
import id.code.onta.android.model.MenuTitleModel;
import id.code.onta.android.model.timeline.AdvertisementModel;
import id.code.onta.android.model.timeline.TimelineMediaModel;
import id.code.onta.android.model.timeline.TimelinePostCommentModel;
import id.code.onta.android.model.timeline.TimelinePostCommentReplyModel;
import id.code.onta.android.model.timeline.TimelinePostModel;
import id.code.onta.android.model.user.UserModel;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Binds timeline posts and sponsored posts to RecyclerList items.
 */

class TimelinePostDelegate implements Player.EventListener,
        RecyclerListAdapter.ItemBinder<RecyclerListAdapter.BaseViewHolder, Model> {

    /**
     * Callbacks through which the holders hand user actions to the owning screen; each method
     * receives the adapter position of the item that was clicked.
     */
    interface TimelinePostListener {

        void onPostVote(int position, TimelinePostModel item);

        void onPostSelected(int position, TimelinePostModel item);

        void onProfileSelected(int position, UserModel author);

        void onLocationSelected(int position, TimelinePostModel item);

        void onPostCommentSelected(int position, TimelinePostCommentModel comment);

        void onPostCommentReply(int position, TimelinePostCommentModel comment);

        void onPostComment(int position, TimelinePostModel item);

        void onPostLoadMore(int position, Model postModel);

        void onPostReportAbuse(int position, Model item);

        void onPostDelete(int position, Model item);

        /**
         * Receives the post's vote list when the voters text is tapped.
         */
        void onVoteClicked(ArrayList<VoteModelImpl> votes);
    }

    private final TimelinePostListener listener;
    /**
     * Passed to each post holder as its showLoadMore flag, which controls the header comment
     * action.
     */
    private final boolean allowActions;
    private final boolean allowComments;
    /**
     * Most recently started video player, static so it is shared across all delegate instances and
     * holders; binding a text-only post resets it to null.
     */
    private static SimpleExoPlayer activePlayer;
    /**
     * Renderers factory rebuilt from the context of each new delegate; because the field is
     * static, each construction replaces the previous factory.
     */
    private static com.google.android.exoplayer2.DefaultRenderersFactory exoPlayer;
    private Handler handler = new Handler();
    /**
     * Preferences singleton that the holders read for the start-video and loop-video settings.
     */
    private static AppPreferences appComponent = AppPreferences.Companion.getInstance();
    /**
     * Read once when the class loads, from the loop-video setting; later preference changes do not
     * update it.
     */
    static Boolean autoPlayEnabled = appComponent.isLoopVideo();
    private Context context;

    /**
     * allowComments becomes the read-only switch of each post holder, and allowActions becomes its
     * showLoadMore flag.
     */
    TimelinePostDelegate(Context context, TimelinePostListener listener, boolean allowComments, boolean allowActions) {
        this.listener = listener;
        this.allowActions = allowActions;
        this.allowComments = allowComments;
        exoPlayer = new com.google.android.exoplayer2.DefaultRenderersFactory(context);
        this.context = context;
    }

    /**
     * Static access to the player last recorded by a holder; it is null before any video is bound
     * and again after a text-only post is bound.
     */
    public static SimpleExoPlayer getActivePlayer() {
        return activePlayer;
    }

    public static void setActivePlayer(SimpleExoPlayer activePlayer) {
        TimelinePostDelegate.activePlayer = activePlayer;
    }

    @Override
    public void bindViewHolder(RecyclerListAdapter.BaseViewHolder holder, int position, Model model) {
        // The base holder stores the model and runs the bind steps of the concrete holder.
        holder.setModel(model);
    }

    /**
     * Layout ids double as view types, so createViewHolder can map each id straight back to a
     * holder class.
     */
    @Override
    public int getLayoutResource(int position, Model model) {
        if (model instanceof AdvertisementModel) {
            return R.layout.item_sponsored_post_content;
        } else if (model instanceof TimelinePostModel) {
            TimelinePostModel timelinePost = (TimelinePostModel) model;

            // A null media list counts as zero, so such a post gets the text-only layout instead
            // of failing on size().
            int mediaCount = 0;
            if (timelinePost.getMedias() == null) {
                mediaCount = 0;
            } else {
                mediaCount = timelinePost.getMedias().size();
            }

            if (mediaCount == 0) {
                return R.layout.item_timeline_post_none;
            } else if (mediaCount == 1) {
                return R.layout.item_timeline_post_single;
            } else if (mediaCount > 1) {
                return R.layout.item_timeline_post_multiple;
            }
            return 0;
        }

        // Any model other than an advertisement or a post stops the list with an Error, so each
        // new feed type needs a branch here.
        throw new Error("model is not implemented");
    }

    /**
     * Receives the layout id returned by getLayoutResource as viewType; an id not listed here
     * yields null.
     */
    @Override
    public RecyclerListAdapter.BaseViewHolder createViewHolder(ViewDataBinding binding, int viewType) {
        if (viewType == R.layout.item_sponsored_post_content) {
            return new SponsoredPostViewHolder(binding);
        } else if (viewType == R.layout.item_timeline_post_none) {
            return new TextOnlyViewHolder(binding, listener, allowComments, allowActions);

        } else if (viewType == R.layout.item_timeline_post_single) {
                return new SingleMediaViewHolder(binding, listener, allowComments, allowActions);

        } else if (viewType == R.layout.item_timeline_post_multiple) {
            return new MultiMediaViewHolder(binding, listener, allowComments, allowActions);
        }

        return null;
    }

    /**
     * Holder for a sponsored entry that opens the advertisement link when tapped.
     */
    private static final class SponsoredPostViewHolder extends RecyclerListAdapter.BaseViewHolder<AdvertisementHeaderBinding,
            AdvertisementModel> {
        SponsoredPostViewHolder(ViewDataBinding binding) {
            super(binding);
        }

        @Override
        public void onCommandExecuted(View view) {
            // Opens the advertisement URL, then logs an ads_clicked analytics event that carries
            // the same URL.
            WidgetUtils.openUrl(view.getContext(), "", super.getModel().getUrl());
            Bundle bundle = new Bundle();
            bundle.putString("url", super.getModel().getUrl());
            App.getInstance().getAnalytics().logEvent("ads_clicked", bundle);
        }

        @Override
        protected void bindModel(AdvertisementHeaderBinding binding, AdvertisementModel model) {
            // Media type 1 shows a bundled video placeholder image instead of loading the media
            // path; every other type loads the path as an image.
            if (model.getMediaType() == 1) {
                Glide.with(binding.sponsorImage.getContext())
                        .load(Integer.valueOf(R.mipmap.image_video))
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(binding.sponsorImage);
            } else {
                GlideModule.loadImage(binding.sponsorImage, model.getMediaPath());
            }
            binding.setAdvertisement(model);
        }

        @Override
        protected void onBindView(AdvertisementHeaderBinding binding) {
            binding.setCommandHandler(this);
        }
    }

    /**
     * Shared base for the three post layouts. Subclasses only say where the comment rows,
     * load-more row, header and footer sit inside their binding, and this class binds those parts
     * the same way for all three.
     */
    private static abstract class TimelinePostViewHolder<TB extends ViewDataBinding>
            extends RecyclerListAdapter.BaseViewHolder<TB, TimelinePostModel> {

        private final TimelinePostListener listener;
        private final MenuTitleModel loadMoreTitle;
        private final int grayColor;
        private int touchSlop;
        private final int redColor;
        private boolean showLoadMore;

        TimelinePostViewHolder(ViewDataBinding binding, TimelinePostListener listener,
                               boolean allowComments, boolean showLoadMore) {
            // The base holder receives the inverse of allowComments; when isReadOnly is true,
            // onBindView hides the avatars and the action controls.
            super(binding, !allowComments);

            this.listener = listener;

            this.showLoadMore = showLoadMore;

            // Created once per holder and reused for every bind; only its title changes per post.
            loadMoreTitle = new MenuTitleModel(R.id.btnLoadMore, null);

            this.grayColor = ContextCompat.getColor(super.getContext(), R.color.gray);
            this.touchSlop = ViewConfiguration.get(super.getContext()).getScaledTouchSlop();
            this.redColor = ContextCompat.getColor(super.getContext(), R.color.red);
        }

        /**
         * The pinned and latest comment rows share one layout, so their roots and profile images
         * get distinct ids here; dispatchClick tells the two rows apart by these ids.
         */
        @Override
        protected void onBindView(TB binding) {
            getFirstCommentBinding().avatarView.setVisibility(super.isReadOnly() ? View.GONE : View.VISIBLE);
            getFirstCommentBinding().getRoot().setId(R.id.firstCommentMessage);
            getFirstCommentBinding().profileImage.setId(R.id.firstComment);

            getLastCommentBinding().avatarView.setVisibility(super.isReadOnly() ? View.GONE : View.VISIBLE);
            getLastCommentBinding().getRoot().setId(R.id.lastCommentMessage);
            getLastCommentBinding().profileImage.setId(R.id.lastComment);

            getFooterBinding().actionImage.setVisibility(super.isReadOnly() ? View.GONE : View.VISIBLE);
            getHeaderBinding().layoutAction.setVisibility(super.isReadOnly() ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onCommandExecuted(View view) {
            dispatchClick(view, super.getAdapterPosition(), super.getModel(), listener);
        }

        @Override
        protected void bindModel(TB binding, TimelinePostModel model) {

            // The header comment action appears only when load-more is enabled and the post has
            // group id 0.
            getHeaderBinding().commentAction.setVisibility(showLoadMore && model.getGroupId() == 0
                    ? View.VISIBLE : View.GONE);

            // The count passed to the format is the comment total minus the two comments shown in
            // the rows, e.g. 7 comments gives 5.
            loadMoreTitle.setTitle(super.getContext().getString(R.string.loadCommentMoreFormat,
                    model.getCommentCount() - 2));

            getLoadMoreBinding().setMenuTitle(loadMoreTitle);

            // The avatar view carries the pinned comment model as its tag; the tag is null when
            // the post has no pinned comment.
            getFirstCommentBinding().avatarView.setTag(model.getPinnedComment());
            // Removed comments show in red and all others in gray; a null comment falls to gray.
            getFirstCommentBinding().bodyText.setTextColor(model.getPinnedComment() != null
                    && model.getPinnedComment().isRemoved() ? redColor : grayColor);
            getFirstCommentBinding().bodyText.setMaxLines(getContext().getResources().getInteger(R.integer.postMessageMaxLines));
            // Flushes the data bindings so the body texts hold the new post's comments before
            // their lengths are measured; without it, the checks below would see the recycled
            // item's text.
            binding.executePendingBindings();
            // A comment body over 300 characters shows the reply button, e.g. 301 characters shows
            // it and 300 hides it.
            if (getFirstCommentBinding().bodyText.getText().length() > 300 ) {
                getFirstCommentBinding().replyButton.setVisibility(View.VISIBLE);
            } else {
                getFirstCommentBinding().replyButton.setVisibility(View.GONE);
            }

            getLastCommentBinding().avatarView.setTag(model.getLatestComment());
            getLastCommentBinding().bodyText.setTextColor(model.getLatestComment() != null
                    && model.getLatestComment().isRemoved() ? redColor : grayColor);
            getLastCommentBinding().bodyText.setMaxLines(getContext().getResources().getInteger(R.integer.postMessageMaxLines));
            // Same 300-character rule for the latest comment row; its text was refreshed by the
            // same executePendingBindings call above.
            if (getLastCommentBinding().bodyText.getText().length() > 300 ) {
                getLastCommentBinding().replyButton.setVisibility(View.VISIBLE);
            } else {
                getLastCommentBinding().replyButton.setVisibility(View.GONE);
            }
       }

        protected abstract MenuTitleBinding2 getLoadMoreBinding();

        protected abstract TimelinePostCommentBinding getFirstCommentBinding();

        protected abstract TimelinePostCommentBinding getLastCommentBinding();

        protected abstract TimelineHeaderBinding getFooterBinding();

        protected abstract TimelinePostItemBinding getHeaderBinding();
    }

    /**
     * Holder for posts whose media list is null or empty.
     */
    private static class TextOnlyViewHolder extends TimelinePostViewHolder<TimelinePostAltBinding> {

        TextOnlyViewHolder(ViewDataBinding binding, TimelinePostListener listener, boolean allowComments, boolean showLoadMore) {
            super(binding, listener, allowComments, showLoadMore);
        }

        @Override
        protected MenuTitleBinding2 getLoadMoreBinding() {
            return super.getBinding().meta;
        }

        @Override
        protected TimelinePostCommentBinding getFirstCommentBinding() {
            return super.getBinding().avatar;
        }

        @Override
        protected TimelinePostCommentBinding getLastCommentBinding() {
            return super.getBinding().footer;
        }

        @Override
        protected TimelineHeaderBinding getFooterBinding() {
            return super.getBinding().content;
        }

        @Override
        protected TimelinePostItemBinding getHeaderBinding() {
            return super.getBinding().header;
        }

        @Override
        protected void onBindView(TimelinePostAltBinding binding) {
            // The presenter is set before the base binding, so click handling is in place when the
            // shared rows are configured.
            binding.setPresenter(this);
            super.onBindView(binding);
        }

        @Override
        protected void bindModel(TimelinePostAltBinding binding, TimelinePostModel model) {
            binding.setPost(model);
            // The post is set first so that the base bind's executePendingBindings call includes
            // it.
            super.bindModel(binding, model);

            // Splits the message on CRLF, CR or LF so the count matches the displayed lines, e.g.
            // "a\r\nb\nc" gives 3 lines.
            String[] Array = model.getMessage().split("\r\n|\r|\n");
            binding.actions.secondaryText.setMaxLines(getContext().getResources().getInteger(R.integer.postMessageMaxLines));
            // A text-only post has no player, so binding one clears the shared active player.
            activePlayer = null;

            // Long or multi-line messages get a "show more" button
            if (model.getMessage().length() > 300 || Array.length > 5) {
                binding.actions.actionButton.setVisibility(View.VISIBLE);
            } else {
                binding.actions.actionButton.setVisibility(View.GONE);
            }
            binding.actions.secondaryText.setMaxLines(getContext().getResources().getInteger(R.integer.postMessageMaxLines));
         }

    }

    /**
     * Holder for posts with exactly one media item, which it binds directly into the post layout
     * without a pager.
     */
    private static class SingleMediaViewHolder extends TimelinePostViewHolder<TimelinePostBinding2> {

        /**
         * Listener attached to the media view by the current bind; it is kept so the next bind can
         * release its player and detach it.
         */
        private View.OnAttachStateChangeListener mediaAttachListener;

        SingleMediaViewHolder(ViewDataBinding binding, TimelinePostListener listener, boolean allowComments, boolean showLoadMore) {
            super(binding, listener, allowComments, showLoadMore);
        }
        @Override
        protected MenuTitleBinding2 getLoadMoreBinding() {
            return super.getBinding().postComments;
        }

        @Override
        protected TimelinePostCommentBinding getFirstCommentBinding() {
            return super.getBinding().postContent;
        }

        @Override
        protected TimelinePostCommentBinding getLastCommentBinding() {
            return super.getBinding().postFooter;
        }

        @Override
        protected TimelineHeaderBinding getFooterBinding() {
            return super.getBinding().postStats;
        }

        @Override
        protected TimelinePostItemBinding getHeaderBinding() {
            return super.getBinding().commentView;
        }

        @Override

        protected void onBindView(TimelinePostBinding2 binding) {
            binding.setCommandHandler(this);
            super.onBindView(binding);
        }

        @Override
        protected void bindModel(TimelinePostBinding2 binding, TimelinePostModel model) {

            // getLayoutResource picked this holder for a media count of one, so index 0 exists;
            // its path is recorded in the list shared with MediaItemHolder.
            if (!MediaItemHolder.loadedMediaPaths.contains(((TimelineMediaModel) model.getMedias().get(0)).getMediaPath())) {
              MediaItemHolder.loadedMediaPaths.add(((TimelineMediaModel) model.getMedias().get(0)).getMediaPath());
            }
            bindMedia(binding.postLikes.mediaBinding, (TimelineMediaModel) model.getMedias().get(0));
            binding.setTimelinePost(model);
            super.bindModel(binding, model);
            // A long press copies the post text to the clipboard; returning true consumes the
            // press, so no click follows it.
            binding.postLikes.secondaryText.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v)
                {
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("", binding.postLikes.secondaryText.getText());
                    // getSystemService can return null, and the copy is skipped in that case.
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(clip);
                    }

                    return true;
                }
            });
            // Only the message length decides the show-more button here; the line count is not
            // checked.
            if (model.getMessage().length() > 300) {
                binding.postLikes.actionButton.setVisibility(View.VISIBLE);
                } else {
                binding.postLikes.actionButton.setVisibility(View.GONE);
                    }
            binding.postLikes.secondaryText.setMaxLines(getContext().getResources().getInteger(R.integer.postMessageMaxLines));
        }
        /**
         * Rebinds a recycled view: the old attach listener releases any previous player before a
         * new helper and listener are created.
         */
        void bindMedia(TimelineMediaBinding mediaBinding, TimelineMediaModel media) {
            if (mediaAttachListener != null) {
                // Calling the old listener's detach handler directly releases the previous video's
                // player even though the view is still attached.
                mediaAttachListener.onViewDetachedFromWindow(mediaBinding.getRoot());
                mediaBinding.getRoot().removeOnAttachStateChangeListener(mediaAttachListener);
            }
            // A helper is built for every media item, but its player is initialized and used only
            // for media type 1.
            VideoPlayerHelper helper = new  VideoPlayerHelper(mediaBinding.getRoot().getContext(), "MP4", media.getMediaPath(), new android.os.Handler(), mediaBinding.videoSurface, mediaBinding.controlView);
            mediaAttachListener = new View.OnAttachStateChangeListener() {
                // Set once this listener has released its player, so the same player is not
                // released twice.
                private boolean released;

                @Override
                public void onViewAttachedToWindow(View v) {
                    // A view reattached after its player was released gets a full rebind, which
                    // creates a fresh helper and a fresh listener.
                    if (released) {
                        bindMedia(mediaBinding, media);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    Log.d("ondetach","trying to release exoplayer" );
                    // Image media has no initialized player, so the release applies only to media
                    // type 1.
                    if (media.getMediaType() == 1 && !released) {
                        helper.getPlayer().release();
                        released = true;
                    }
                }
            };
            mediaBinding.getRoot().addOnAttachStateChangeListener(mediaAttachListener);
            // Starts from the image view; the video branch below swaps the two views.
            mediaBinding.imageView.setVisibility(View.VISIBLE);
            mediaBinding.timelineVideoLayout.setVisibility(View.GONE);

            if (media.getMediaType() == 1) {

                Log.d("videoUrl", "url: " + media.getMediaPath());
                mediaBinding.imageView.setVisibility(View.GONE);
                mediaBinding.timelineVideoLayout.setVisibility(View.VISIBLE);

                helper.initPlayer();

                // Whether playback starts by itself follows the start-video preference.
                helper.getPlayer().setPlayWhenReady(appComponent.isStartVideo());
                // Records this player as the shared active player, so the static getter returns
                // the video bound last.
                activePlayer = helper.getPlayer();


                Log.d("videoPath", "setPath to " + media.getMediaPath());
            } else {
                GlideModule.loadImage(mediaBinding.imageView, media.getMediaPath());
            }

            // Tapping the video surface brings up the playback controls.
            mediaBinding.videoSurface.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaBinding.controlView.show();
                }
            });
            // The media model is stored as the root's tag; dispatchClick reads it back when it
            // opens the photo screen.
            mediaBinding.getRoot().setTag(media);
        }

    }

    /**
     * Holder for posts with two or more media items, shown as pages in a ViewPager.
     */
    private static class MultiMediaViewHolder extends TimelinePostViewHolder<TimelinePostBinding> {

        MultiMediaViewHolder(ViewDataBinding binding, TimelinePostListener listener, boolean allowComments, boolean showLoadMore) {
            super(binding, listener, allowComments, showLoadMore);
        }

        @Override
        protected MenuTitleBinding2 getLoadMoreBinding() {
            return super.getBinding().meta;
        }

        @Override
        protected TimelinePostCommentBinding getFirstCommentBinding() {
            return super.getBinding().avatar;
        }

        @Override
        protected TimelinePostCommentBinding getLastCommentBinding() {
            return super.getBinding().footer;
        }

        @Override
        protected TimelineHeaderBinding getFooterBinding() {
            return super.getBinding().content;
        }

        @Override
        protected TimelinePostItemBinding getHeaderBinding() {
            return super.getBinding().header;
        }

        @Override
        protected void onBindView(TimelinePostBinding binding) {
            binding.setPresenter(this);
            super.onBindView(binding);
        }

        @Override
        protected void bindModel(TimelinePostBinding binding, TimelinePostModel model) {
            binding.setPost(model);
            super.bindModel(binding, model);
            // Builds a new pager adapter on every bind, so the pages match this post's media list.
            TimelinePostDelegate.setupMediaPager(binding.actions, this);
            if (model.getMessage().length() > 300) {
                binding.actions.actionButton.setVisibility(View.VISIBLE);
            } else {
                binding.actions.actionButton.setVisibility(View.GONE);
            }
            binding.actions.subtitleText.setMaxLines(getContext().getResources().getInteger(R.integer.postMessageMaxLines));
        }
    }

    /**
     * One page of a multi-media pager: it inflates its own media view, creates a player for video,
     * and handles taps on the page.
     */
    static class MediaItemHolder implements CommandHandler {
        /**
         * Static list of media paths, shared by all pages and the single-media holder; a path in
         * this list lets bindMedia apply the start-video preference.
         */
        private static ArrayList<String> loadedMediaPaths = new ArrayList<>();
        private final TimelineMediaBinding binding;
        private TimelinePostModel post;
        private TimelineMediaModel media;
        /**
         * The delayed check in the constructor acts only if this counter holds 1 when the delay
         * ends.
         */
        private AtomicInteger timeoutCounter = new AtomicInteger();

        /**
         * Null for image media; destroyItem and onPageSelected catch the resulting
         * NullPointerException.
         */
        private SimpleExoPlayer player;

        MediaItemHolder(ViewGroup container, TimelinePostModel post, TimelineMediaModel media) {
            this.binding = TimelineMediaBinding.inflate(LayoutInflater.from(container.getContext()));
            // The root carries this holder as its tag, until bindMedia replaces the tag with the
            // media model.
            this.binding.getRoot().setTag(this);
            this.binding.setCommandHandler(this);

            this.post = post;

            this.media = media;
              // Records the post's first media path, not this page's path; so among the paths
              // added here only page 0's video, e.g. of three pages, starts from the preference,
              // unless another page's path was recorded earlier.
              String mediaPath = ((TimelineMediaModel) post.getMedias().get(0)).getMediaPath();
              if (!loadedMediaPaths.contains(mediaPath)) {
             loadedMediaPaths.add(mediaPath);
             }
            bindMedia(binding, media);
            // After one minute, report a timeout and fall back to the video placeholder image
            Handler handler = new Handler();
            // Runs 60000 ms, one minute, after the page is built.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (timeoutCounter.get() == 1) {
                        // The dialog is not cancelable, so back presses and outside taps leave it
                        // open; its OK button closes it.
                        new AlertDialog.Builder(binding.getRoot().getContext())
                                .setPositiveButton(binding.getRoot().getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).setCancelable(false)
                                .setMessage(R.string.errorVideoTimeout)
                                .show();
                        binding.imageView.setVisibility(View.VISIBLE);
                        binding.timelineVideoLayout.setVisibility(View.GONE);
                        Glide.with(binding.imageView.getContext())
                                .load(Integer.valueOf(R.mipmap.image_video))
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .into(binding.imageView);
                        Log.d("failedMediaPath", "" + media.getMediaPath());
                    }
                }
            }, 60000);
        }

        /**
         * Unlike the single-media bind, this keeps no attach listener; the pager's destroyItem
         * releases the player instead.
         */
        void bindMedia(TimelineMediaBinding mediaBinding, TimelineMediaModel media) {
            mediaBinding.imageView.setVisibility(View.VISIBLE);
            mediaBinding.timelineVideoLayout.setVisibility(View.GONE);
            if (media.getMediaType() == 1) {
                VideoPlayerHelper helper = new  VideoPlayerHelper(mediaBinding.getRoot().getContext(), "MP4", media.getMediaPath(), new android.os.Handler(), mediaBinding.videoSurface, mediaBinding.controlView);
                helper.initPlayer();
                player = helper.getPlayer();
                // Each video page that gets built overwrites the shared active player, so the page
                // instantiated last wins, and it need not be the page on screen.
                activePlayer = player;

                Log.d("videoUrl", "url: " + media.getMediaPath());
                mediaBinding.imageView.setVisibility(View.GONE);
                mediaBinding.timelineVideoLayout.setVisibility(View.VISIBLE);

                // Applies the start-video preference only to paths recorded in the shared list;
                // other players keep the play state the helper gave them until onPageSelected
                // starts them.
                if (loadedMediaPaths.contains(media.getMediaPath())) {
                    player.setPlayWhenReady(appComponent.isStartVideo());
                }

                    // The loop preference sets the player's repeat mode.
                    if (appComponent.isLoopVideo()) {
                        player.setRepeatMode(1);
                    }


                Log.d("videoPath", "setPath to " + media.getMediaPath());
            } else {
                GlideModule.loadImage(mediaBinding.imageView, media.getMediaPath());
            }
            mediaBinding.getRoot().setTag(media);

        }

        @Override
        public void onCommandExecuted(View view) {

            // The video layout's visibility tells image pages from video pages: hidden means
            // image, and a tap opens the full-screen photo screen with the post and media as
            // extras.
            if (((ConstraintLayout) view.findViewById(R.id.timelineVideoLayout)).getVisibility() != View.VISIBLE) {
                view.getContext().startActivity(new Intent(view.getContext(), TimelinePhotoScreenActivity.class)
                        .putExtra(TimelinePostModel.class.getSimpleName(), post)
                        .putExtra(TimelineMediaModel.class.getSimpleName(), media));

            } else {
                // On video pages, a tap toggles the playback controls.
                PlayerControlView controlView = view.findViewById(R.id.controlView);

                if (controlView.isVisible()) {
                    controlView.hide();
                } else {
                    controlView.show();
                }
            }
        }
    }

    /**
     * Pager adapter for one post's media: each page is a MediaItemHolder, and its root view serves
     * as the page key.
     */
    private static class PostMediaPagerAdapter extends PagerAdapter {

        private ArrayList<TimelineMediaModel> mediaList;

        private ArrayList<MediaItemHolder> holders = new ArrayList<MediaItemHolder>();

        /**
         * Kept so setupMediaPager can remove this listener from the pager before it installs a new
         * adapter.
         */
        private ViewPager.OnPageChangeListener pageListener;

        public ArrayList<MediaItemHolder> getHolders() {
            return holders;
        }

        private TimelinePostModel post;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager instantiating a page creates a new holder, and for video a new player.
            MediaItemHolder holder = new MediaItemHolder(container, post, mediaList.get(position));
            container.addView(holder.binding.getRoot());

            // Holders are appended in creation order and removed when their page is destroyed.
            // onPageSelected looks them up by their media.
            holders.add(holder);
            return holder.binding.getRoot();
        }

        /**
         * Replaces the list and notifies the pager; getCount then reports the new size.
         */
        void setData(TimelinePostModel post, ArrayList<TimelineMediaModel> mediaList) {
            this.mediaList = mediaList;
            this.post = post;
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reports zero pages until setData has been called.
            return mediaList == null ? 0 : mediaList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page's root view as the key, so a match is identity with
            // the view.
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Stops and releases the player of the page being removed and drops its holder.
            // Image pages have no player, which the catch absorbs.
            for (MediaItemHolder holder:holders ) {
                // Matches by reference against the page root that instantiateItem returned.
                if (holder.binding.getRoot() != object) {
                    continue;
                }
                holders.remove(holder);
                try {
                    holder.player.setPlayWhenReady(false);
                    holder.player.release();
                } catch (NullPointerException py){
                    Log.d("videoPlayer", "no player available");
                }
                // Leaving the loop right after the removal stops the for-each iterator from
                // advancing over the changed list, which would throw
                // ConcurrentModificationException.
                break;
            }
        }

    }

    /**
     * Called on every multi-media bind; the pager view is recycled, so the previous adapter's
     * listener is removed first and old listeners do not pile up.
     */
    static void setupMediaPager(TimelinePostMediaBinding binding, RecyclerListAdapter.BaseViewHolder<?, TimelinePostModel> holder) {
        if (binding.mediaPager.getAdapter() instanceof PostMediaPagerAdapter) {
            binding.mediaPager.removeOnPageChangeListener(((PostMediaPagerAdapter) binding.mediaPager.getAdapter()).pageListener);
        }
        ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            // Holds the last selected page index.
            int currentPage = 0;

            @Override
            public void onPageSelected(int i) {
                Log.d("videoPlayer", "position: " + i);
                // Negative positions are ignored.
                if (i < 0)
                    return;
                // Pause the other pages' players and start the selected page's video
                for (MediaItemHolder pageHolder : ((PostMediaPagerAdapter) binding.mediaPager.getAdapter()).getHolders()) {
                    // Holders are kept in creation order rather than by position, so each one's
                    // page index is found by looking up its media in the post's list. For example,
                    // with three media and page 2 selected, a live holder at index 1 is paused if
                    // it holds a video, and the holder at index 2 is started.
                    int ii = ((TimelinePostModel) holder.getModel()).getMedias().indexOf(pageHolder.media);
                    if (ii !=i) {
                        boolean aBoolean = false;
                        if (pageHolder.media.getMediaType() == 1) {
                            aBoolean = true;
                        }
                        if (aBoolean) {
                            SimpleExoPlayer currentExoPlayer = pageHolder.player;
                            try {
                                currentExoPlayer.setPlayWhenReady(false);
                            } catch (NullPointerException npe) {
                                Log.d("videoPlayer", "no video player available");
                            }

                        }
                    } else  if (appComponent.isStartVideo() && (((TimelineMediaModel) (((TimelinePostModel) holder.getModel()).getMedias().get(i))).getMediaType() == 1)){
                        // The selected page starts only when the start-video preference is on and
                        // its media is a video; that player then becomes the shared active player,
                        // and a start event is logged with the index.
                        SimpleExoPlayer currentExoPlayer = pageHolder.player;
                        currentExoPlayer.setPlayWhenReady(true);

                    activePlayer = currentExoPlayer;
                    ErrorLogger.getInstance().log("StartingVideo", "startAt" + i);
                }
                }
                currentPage = i;

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        };
        // The listener is added before the adapter is set, so it is in place for the first page
        // selections.
        binding.mediaPager.addOnPageChangeListener(pageListener);


        PostMediaPagerAdapter adapter = new PostMediaPagerAdapter();
        adapter.pageListener = pageListener;
        binding.getRoot().setTag(adapter);
        binding.mediaPager.setAdapter(adapter);
        binding.pagerIndicator.setupViewPager(binding.mediaPager);
        adapter.setData(holder.getModel(), holder.getModel().getMedias());

        // The page indicator appears only with more than one media item; a null list hides it.
        binding.pagerIndicator.setVisibility(holder.getModel().getMedias() == null ? View.GONE :
                holder.getModel().getMedias().size() > 1 ? View.VISIBLE : View.GONE);

        // The whole pager area is hidden when the post has no media.
        binding.viewPagerContainer.setVisibility(!CollectionUtils.isEmpty(holder.getModel().getMedias())
                ? View.VISIBLE : View.GONE);
    }

    /**
     * Routes a click by the clicked view's id: listener callbacks for most ids, a share sheet,
     * context menus, opening media or expanding text, and onPostSelected for any id not listed.
     */
    public static void dispatchClick(View view, int position, TimelinePostModel model,
                                      TimelinePostListener listener) {
        if (view.getId() == R.id.btnVote) {
            listener.onPostVote(position, model);

        } else if (view.getId() == R.id.btnShare) {
            // Formats with Locale.US, so the post id is written with ASCII digits whatever the
            // device locale.
            String url = String.format(Locale.US, "%spost_shared/%d", "https://share.example/app/", model.getId());
            WidgetUtils.shareText(view.getContext(), view.getContext().getString(R.string.app_name), url, model.getMessage());
            App.
            getInstance().getAnalytics().logEvent("share_post", null);

        } else if (view.getId() == R.id.btnComment || view.getId() == R.id.layoutActionContainer) {
            listener.onPostComment(position, model);

        } else if (view.getId() == R.id.btnLoadMore) {
            listener.onPostLoadMore(position, model);

        } else if (view.getId() == R.id.btnProfile || view.getId() == R.id.headerBinding) {
            listener.onProfileSelected(position, model.getUser());

        } else if (view.getId() == R.id.txtLocation) {
            listener.onLocationSelected(position, model);

        } else if (view.getId() == R.id.firstComment) {
            // firstComment and lastComment are the ids that onBindView gives the comment rows'
            // profile images; each opens the author of that row's comment.
            listener.onProfileSelected(position, model.getPinnedComment().getUser());

        } else if (view.getId() == R.id.lastComment) {
            listener.onProfileSelected(position, model.getLatestComment().getUser());

        } else if (view.getId() == R.id.btnContextMenuComment) {
            // The context menu button carries its comment model as the view tag.
            TimelinePostCommentModel commentModel = (TimelinePostCommentModel) view.getTag();
            buildContextMenu(view.getContext(), view, position, commentModel, listener);

        } else if (view.getId() == R.id.firstCommentMessage) {
            listener.onPostCommentSelected(position, model.getPinnedComment());

        } else if (view.getId() == R.id.lastCommentMessage) {
            listener.onPostCommentSelected(position, model.getLatestComment());

        } else if (view.getId() == R.id.btnContextMenuHeader) {
            TimelinePostModel postModel = model;
            buildContextMenu(view.getContext(), view, position, postModel, listener);

        } else if (view.getId() == R.id.layoutImage || view.getId() == R.id.mediaBinding) {
            // Differentiate image type and video type

            if (((ConstraintLayout) view.findViewById(R.id.timelineVideoLayout)).getVisibility() != View.VISIBLE) {
                Log.d("oncommandexecuted", "open new activity");
                // A hidden video layout means the view shows an image; the photo screen opens with
                // the media taken from the view's tag.
                view.getContext().startActivity(new Intent(view.getContext(), TimelinePhotoScreenActivity.class)
                        .putExtra(TimelinePostModel.class.getSimpleName(), model)
                        .putExtra(TimelineMediaModel.class.getSimpleName(), (TimelineMediaModel) view.getTag()));

            }  else {
                // Video media toggles the player controls instead of leaving the feed.
                PlayerControlView controlView = view.findViewById(R.id.controlView);

                if (controlView.isVisible()) {
                    controlView.hide();
                } else {
                    controlView.show();
                }

                Log.d("oncommandexecuted", "start video");
            }

            } else if (view.getId() == R.id.btnArticleShowMore || view.getId()==R.id.btnShowMore) {
            // Both show-more buttons expand the post text in place.
            expandText(view);
        } else if (view.getId() == R.id.txtVoters) {
            listener.onVoteClicked(
                    model.getVotes());
        } else {
            listener.onPostSelected(position, model);
        }
    }

    /**
     * Looks two parents up from the button for the post text, lifts its line limit and hides the
     * button. Nothing changes if the grandparent is not a ViewGroup or if the label, compared
     * ignoring case, is not "show more".
     */
    private static void expandText(View view) {
        if ((view.getParent()).getParent() instanceof ViewGroup) {
            TextView txtBody = ((ViewGroup)(view.getParent().getParent())).findViewById(R.id.postContent);
            Button btnMore = (Button) view;
            if (btnMore.getText().toString().equalsIgnoreCase("show more")) {
                txtBody.setMaxLines(Integer.MAX_VALUE);
                btnMore.setVisibility(View.GONE);
            }
        }
        return;
    }



    /**
     * Builds and shows a popup menu for a post or comment and returns it; it returns null when the
     * item is null, has no author id, or ends up with no entries.
     */
    static ActionPopupMenu buildContextMenu(Context context, View view, final int position,
                                            final Model item, final TimelinePostListener listener) {

        if (item != null) {
            ActionPopupMenu menu = new ActionPopupMenu(context, view);
            final TimelinePostModel post = item instanceof TimelinePostModel ? (TimelinePostModel) item : null;
            final TimelinePostCommentModel comment = item instanceof TimelinePostCommentModel ?
                    (TimelinePostCommentModel) item : null;

            // Author and reply count come from the comment for comments and from the post for
            // posts; any other model gets author 0 and no menu. Only posts supply a vote count, so
            // it stays 0 for comments.
            long authorId = comment != null ? comment.getUser().getId() : post == null
                    ? 0 : post.getUser().getId();
            long replyCount = comment != null ? comment.getReplyCount() : post == null ? 0 : post.getCommentCount();
            long voteCount = post == null ? 0 : post.getVoteCount();


            if (authorId == 0) {
                return null;
            }

            // Comments that are not replies get a Reply entry, and posts get a Comment entry;
            // replies get neither.
            if (!(item instanceof TimelinePostCommentReplyModel) && !(item instanceof TimelinePostModel)) {
                menu.getMenu().add(0, R.id.btnReply, 0, R.string.reply)
                        .setIcon(R.drawable.ic_reply_comment);
            } else if (item instanceof TimelinePostModel) {
                menu.getMenu().add(0, R.id.btnComment, 0, R.string.comment)
                        .setIcon(R.drawable.ic_comment_red);
            }

            // Only the author may delete, and only while nothing depends on the item
            if (replyCount == 0 && voteCount == 0 && authorId == Session.getInstance(context).getId()
                    && (post != null || (comment != null && !comment.isRemoved()))) {
                // For example, the user's own post with 2 comments is not deletable, while their
                // own unremoved comment with no replies and no votes is.
                menu.getMenu().add(0, R.id.btnDelete, 0, R.string.delete)
                        .setIcon(R.drawable.ic_delete_post);
            }

            // Report abuse appears on anyone else's item, and on the user's own comment while it
            // is not removed. The user's own post never gets it, so such a post with comments
            // shows only Comment.
            if (authorId != Session.getInstance(context).getId()
                    || (comment != null && !comment.isRemoved())) {
                menu.getMenu().add(0, R.id.btnReportAbuse, 0, R.string.reportAbuse)
                        .setIcon(R.drawable.ic_repost_post);
            }

            menu.setItemClickListener(new ActionPopupMenu.PopupItemClickListener() {
                @Override
                public boolean onItemClick(MenuItem item1) {
                    if (item1.getItemId() == R.id.btnComment) {
                        listener.onPostComment(position, post);
                    } else if (item1.getItemId() == R.id.btnReply) {
                        listener.onPostCommentReply(position, comment);
                    } else if (item1.getItemId() == R.id.btnReportAbuse){
                        listener.onPostReportAbuse(position, item);
                    } else if (item1.getItemId() == R.id.btnDelete) {
                        listener.onPostDelete(position, item);
                    }

                    return false;
                }
            });

            // The menu is shown and returned only when at least one entry was added.
            if (menu.getMenu().size()>0) {
                menu.show();

                return menu;
            }

        }

        return null;
    }

    /**
     * Player event callbacks required by the interface; each has an empty body, so player events
     * cause no change here.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }
}
