/*
 * Binds one timeline post card built from six included sub-layouts, held in a root layout and
 * three frame containers. It forwards a TimelinePostModel and a CommandHandler to those included
 * bindings. Setters and observer callbacks only OR bits into dirtyFlags and request a rebind.
 * executeBindings then takes and clears the flags under the lock, recomputes only the branches
 * whose masks intersect them, pushes values into the included bindings and finally runs each
 * included binding's own pass. The post and the pinned and latest comments it returns are observed
 * through local field slots 7, 2 and 4, so their property changes come back as dirty bits.
 */
package id.code.onta.android.binding;

import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.model.timeline.TimelinePostCommentModel;
import id.code.onta.android.model.timeline.TimelinePostModel;

public class TimelinePostBinding2 extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final TimelinePostItemBinding commentView;
    public final TimelinePostCommentBinding postContent;
    public final TimelinePostCommentBinding postFooter;
    public final TimelineMediaPostBinding postLikes;
    public final TimelineHeaderBinding postStats;
    public final MenuTitleBinding2 postComments;
    /**
     * Bit meanings: 1, 2, 8, 32, 64 and 256 are set by local fields 0, 1, 3, 5, 6 and 8. Bit 4
     * marks the pinned comment, 16 the latest comment and 128 a new post. Bit 512 marks a new
     * command handler, 1024 a change to the post's field 18, and 2048 a full invalidation.
     */
    private long dirtyFlags;
    private CommandHandler commandHandler;
    private TimelinePostModel timelinePost;
    private final LinearLayout rootLayout;
    private final FrameLayout topContainer;
    private final FrameLayout middleContainer;
    private final FrameLayout bottomContainer;

    static {
        // Ten slots. Each setIncludes call names the slot of the parent view, then the included
        // layouts and the slots their bindings take. The root (0) holds the header, single content
        // and action layouts at 4 to 6. Frames 1, 2 and 3 hold a comment at 7, load-more at 8 and
        // a comment at 9.
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(3, new String[]{"item_timeline_post_comment"}, new int[]{9}, new int[]{R.layout.item_timeline_post_comment});
        sIncludes.setIncludes(0, new String[]{"item_timeline_post_header", "item_timeline_post_content_single", "item_timeline_post_action"}, new int[]{4, 5, 6}, new int[]{R.layout.item_timeline_post_header, R.layout.item_timeline_post_content_single, R.layout.item_timeline_post_action});
        sIncludes.setIncludes(1, new String[]{"item_timeline_post_comment"}, new int[]{7}, new int[]{R.layout.item_timeline_post_comment});
        sIncludes.setIncludes(2, new String[]{"item_timeline_post_comment_load_more"}, new int[]{8}, new int[]{R.layout.item_timeline_post_comment_load_more});
        sViewsWithIds = null;
    }

    public TimelinePostBinding2(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 9);
        this.dirtyFlags = -1L;
        Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        // Field names do not follow the layouts. commentView is the action layout (6), postLikes
        // the single content (5), postStats the header (4) and postComments the load-more layout
        // (8). postContent is the comment in the top frame (7) and postFooter the comment in the
        // bottom frame (9).
        this.commentView = (TimelinePostItemBinding) bindings[6];
        this.setContainedBinding(this.commentView);
        this.postContent = (TimelinePostCommentBinding) bindings[7];
        this.setContainedBinding(this.postContent);
        this.postFooter = (TimelinePostCommentBinding) bindings[9];
        this.setContainedBinding(this.postFooter);
        this.postLikes = (TimelineMediaPostBinding) bindings[5];
        this.setContainedBinding(this.postLikes);
        this.postStats = (TimelineHeaderBinding) bindings[4];
        this.setContainedBinding(this.postStats);
        this.postComments = (MenuTitleBinding2) bindings[8];
        this.setContainedBinding(this.postComments);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.topContainer = (FrameLayout) bindings[1];
        this.topContainer.setTag(null);
        this.middleContainer = (FrameLayout) bindings[2];
        this.middleContainer.setTag(null);
        this.bottomContainer = (FrameLayout) bindings[3];
        this.bottomContainer.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 2048 falls inside every mask executeBindings tests (0xC94, 0xC80, 0x884, 0x890,
            // 0xA00, 0x880), so the next pass recomputes everything. The included bindings keep
            // their own flags and are invalidated separately.
            this.dirtyFlags = 2048L;
        }
        this.postStats.invalidateAll();
        this.postLikes.invalidateAll();
        this.commentView.invalidateAll();
        this.postContent.invalidateAll();
        this.postComments.invalidateAll();
        this.postFooter.invalidateAll();
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Counts as pending when this binding or any included one has dirty flags, because
        // executeBindings also drives their passes.
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }
        if (this.postStats.hasPendingBindings()) {
            return true;
        }
        if (this.postLikes.hasPendingBindings()) {
            return true;
        }
        if (this.commentView.hasPendingBindings()) {
            return true;
        }
        if (this.postContent.hasPendingBindings()) {
            return true;
        }
        if (this.postComments.hasPendingBindings()) {
            return true;
        }
        if (this.postFooter.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    public void setCommandHandler(CommandHandler commandHandler) {
        this.commandHandler = commandHandler;
        synchronized (this) {
            // Only bit 512 is set, so the next pass reaches the 0xA00 branch and hands the handler
            // to all six includes without recomputing the containers.
            this.dirtyFlags |= 512L;
        }
        this.notifyPropertyChanged(16);
        super.requestRebind();
    }

    public void setTimelinePost(TimelinePostModel timelinePost) {
        // Registering under local field 7 routes the model's property changes to
        // onChangeTimelinePost; a new model replaces the previous registration.
        this.updateRegistration(7, timelinePost);
        this.timelinePost = timelinePost;
        synchronized (this) {
            // Bit 128 lies in the 0xC80, 0x884, 0x890 and 0x880 masks. A new post therefore
            // recomputes the comment count and the pinned and latest comments, and goes to three
            // includes.
            this.dirtyFlags |= 128L;
        }
        this.notifyPropertyChanged(81);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Each slot number matches the one used when that object was registered; returning true
        // tells the base class a rebind is needed.
        switch (localFieldId) {
            case 0: {
                return this.onChangeCommentView((TimelinePostItemBinding) object, fieldId);
            }
            case 1: {
                return this.onChangeFooter((TimelineMediaPostBinding) object, fieldId);
            }
            case 2: {
                return this.onChangeCommentModel((TimelinePostCommentModel) object, fieldId);
            }
            case 3: {
                return this.onChangeHeader((MenuTitleBinding2) object, fieldId);
            }
            case 4: {
                return this.onChangeCommentAuthor((TimelinePostCommentModel) object, fieldId);
            }
            case 5: {
                return this.onChangeStats((TimelineHeaderBinding) object, fieldId);
            }
            case 6: {
                return this.onChangePostItem((TimelinePostCommentBinding) object, fieldId);
            }
            case 7: {
                return this.onChangeTimelinePost((TimelinePostModel) object, fieldId);
            }
            case 8: {
                return this.onChangeComments((TimelinePostCommentBinding) object, fieldId);
            }
        }
        return false;
    }

    private boolean onChangeCommentView(TimelinePostItemBinding commentView, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeFooter(TimelineMediaPostBinding footer, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 2 holds the pinned comment registered in executeBindings; bit 4 makes the next
     * pass fetch it again and refresh the top frame.
     */
    private boolean onChangeCommentModel(TimelinePostCommentModel commentModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeHeader(MenuTitleBinding2 header, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Local field 4 holds the latest comment registered in executeBindings; bit 16 makes the next
     * pass fetch it again and refresh the bottom frame.
     */
    private boolean onChangeCommentAuthor(TimelinePostCommentModel commentAuthor, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 16L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeStats(TimelineHeaderBinding stats, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 32L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangePostItem(TimelinePostCommentBinding postItem, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 64L;
            }
            return true;
        }
        return false;
    }

    /**
     * Maps the post's fields to narrower bits. Field 0 sets 128; field 18 sets 1024, which re-runs
     * only the comment-count branch. Field 35 sets 4 for the pinned comment, and field 53 sets 16
     * for the latest comment.
     */
    private boolean onChangeTimelinePost(TimelinePostModel timelinePost, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 128L;
            }
            return true;
        }
        if (fieldId == 18) {
            synchronized (this) {
                this.dirtyFlags |= 1024L;
            }
            return true;
        }
        if (fieldId == 35) {
            synchronized (this) {
                this.dirtyFlags |= 4L;
            }
            return true;
        }
        if (fieldId == 53) {
            synchronized (this) {
                this.dirtyFlags |= 16L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeComments(TimelinePostCommentBinding comments, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 256L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0L;
        // These stay null unless their branches run; the setters that pass them on are guarded by
        // the same masks.
        TimelinePostCommentModel author = null;
        TimelinePostCommentModel topComment = null;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        CommandHandler commandHandler = this.commandHandler;
        TimelinePostModel timelinePost = this.timelinePost;
        int nContainerTopVisibility = 0;
        int nContainerMiddleVisibility = 0;
        int nContainerBottomVisibility = 0;
        Drawable drawableContainerTop = null;
        Drawable drawableContainerBottom = null;
        // 0xC94 is the union of the three inner masks, so nothing below is computed unless one of
        // them applies.
        if ((dirtyFlags & 0xC94L) != 0L) {
            // container backgrounds and middle visibility depend on the comment count
            if ((dirtyFlags & 0xC80L) != 0L) {
                // A null post counts as zero comments.
                int commentCount = timelinePost != null ? timelinePost.getCommentCount() : 0;
                boolean singleComment = commentCount == 1;
                boolean moreThanTwoComments = commentCount > 2;
                boolean moreThanOneComment = commentCount > 1;
                if ((dirtyFlags & 0xC80L) != 0L) {
                    dirtyFlags |= singleComment ? 32768L : 16384L;
                }
                if ((dirtyFlags & 0xC80L) != 0L) {
                    dirtyFlags |= moreThanTwoComments ? 524288L : 262144L;
                }
                if ((dirtyFlags & 0xC80L) != 0L) {
                    dirtyFlags |= moreThanOneComment ? 8192L : 4096L;
                }
                // With 1 comment, the top frame gets the comment-bottom drawable, the middle frame
                // is gone and the bottom frame gets the ripple. With 3, the top gets the ripple,
                // the middle is visible and the bottom gets the comment-bottom drawable. With 2 or
                // 0, the middle stays gone.
                drawableContainerTop = singleComment ? getDrawableFromResource(this.topContainer, R.drawable.btn_timeline_post_comment_bottom) : getDrawableFromResource(this.topContainer, R.drawable.btn_ripple);
                nContainerMiddleVisibility = moreThanTwoComments ? 0 : 8;
                drawableContainerBottom = moreThanOneComment ? getDrawableFromResource(this.bottomContainer, R.drawable.btn_timeline_post_comment_bottom) : getDrawableFromResource(this.bottomContainer, R.drawable.btn_ripple);
            }
            if ((dirtyFlags & 0x884L) != 0L) {
                topComment = timelinePost != null ? timelinePost.getPinnedComment() : null;
                // Re-registering on each pass moves the observer under local field 2 to whatever
                // comment the post now returns, null included.
                this.updateRegistration(2, topComment);
                boolean hasPinned = (topComment != null);
                // 0 and 8 are View.VISIBLE and View.GONE, so the top frame shows only when a
                // pinned comment exists.
                nContainerTopVisibility = hasPinned ? 0 : 8;
                if ((dirtyFlags & 0x884L) != 0L) {
                    dirtyFlags |= hasPinned ? 2097152L : 1048576L;
                }
            }
            if ((dirtyFlags & 0x890L) != 0L) {
                author = timelinePost != null ? timelinePost.getLatestComment() : null;
                this.updateRegistration(4, author);
                boolean hasLatest = author != null;
                if ((dirtyFlags & 0x890L) != 0L) {
                    dirtyFlags |= hasLatest ? 131072L : 65536L;
                }
                if (!hasLatest) {
                    // The visibility starts at 0, so the bottom frame is visible exactly when a
                    // latest comment exists.
                    nContainerBottomVisibility = 8;
                }
            }
        }
        if ((dirtyFlags & 0xA00L) != 0L) {
            // Values are pushed into the includes before their passes run below, so each child
            // sees the new handler or post in this same pass.
            this.commentView.setCommand(commandHandler);
            this.postContent.setCommand(commandHandler);
            this.postFooter.setCommand(commandHandler);
            this.postLikes.setCommandHandler(commandHandler);
            this.postStats.setCommandHandler(commandHandler);
            this.postComments.setCommand(commandHandler);
        }
        if ((dirtyFlags & 0x880L) != 0L) {
            // Only three includes take the post; the two comment includes receive the pinned or
            // latest comment instead.
            this.commentView.setPost(timelinePost);
            this.postLikes.setPost(timelinePost);
            this.postStats.setPost(timelinePost);
        }
        if ((dirtyFlags & 0x884L) != 0L) {
            this.postContent.setComment(topComment);
            this.topContainer.setVisibility(nContainerTopVisibility);
        }
        if ((dirtyFlags & 0x890L) != 0L) {
            this.postFooter.setComment(author);
            this.bottomContainer.setVisibility(nContainerBottomVisibility);
        }
        if ((dirtyFlags & 0xC80L) != 0L) {
            // Applied only when the count branch ran, since these locals stay null or 0 otherwise.
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.topContainer, drawableContainerTop);
            this.middleContainer.setVisibility(nContainerMiddleVisibility);
            android.databinding.adapters.ViewBindingAdapter.setBackground(this.bottomContainer, drawableContainerBottom);
        }
        executeBindingsOn(this.postStats);
        executeBindingsOn(this.postLikes);
        executeBindingsOn(this.commentView);
        executeBindingsOn(this.postContent);
        executeBindingsOn(this.postComments);
        executeBindingsOn(this.postFooter);
    }
}
