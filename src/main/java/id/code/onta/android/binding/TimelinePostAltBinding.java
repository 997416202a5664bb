/*
 * Binds one timeline post row whose content area uses the "none" layout. The row has three child
 * bindings from the root's included layouts, a pinned comment in the top container, the middle
 * container's included layout, and the latest comment in the bottom container. The setters and
 * onFieldChange only set bits in dirtyFlags and request a rebind. executeBindings takes those
 * bits, recomputes just the affected values from the post, and pushes them into the child bindings
 * and containers. It then runs each child's own pending bindings in the same pass.
 */
package id.code.onta.android.binding;

import android.databinding.ViewDataBinding;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.model.timeline.TimelinePostCommentModel;
import id.code.onta.android.model.timeline.TimelinePostModel;

public class TimelinePostAltBinding extends ViewDataBinding {
    /**
     * Ten binding slots in all: slots 0 to 3 are this layout's own views and slots 4 to 9 receive
     * the bindings of included layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(10);
    /**
     * Null, so no views are looked up by id; every view reference comes from a tagged slot.
     */
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Child bindings, each attached with setContainedBinding. Slot mapping from the constructor:
     * content is slot 4 (item_timeline_post_header), actions is slot 5
     * (item_timeline_post_content_none) and header is slot 6 (item_timeline_post_action).
     */
    public final TimelineTextBinding actions;
    public final TimelinePostCommentBinding avatar;
    public final TimelinePostCommentBinding footer;
    public final TimelineHeaderBinding content;
    public final TimelinePostItemBinding header;

    public final MenuTitleBinding2 meta;

    /**
     * Root at slot 0 and the top, middle and bottom frames at slots 1 to 3, which host the slot 7,
     * 8 and 9 includes.
     */
    private final LinearLayout rootLayout;
    private final FrameLayout topContainer;
    private final FrameLayout middleContainer;
    private final FrameLayout bottomContainer;

    /**
     * Last values given to the setters; they are read only inside executeBindings.
     */
    private CommandHandler presenter;
    private TimelinePostModel post;

    /**
     * Pending-work mask: 0x1 to 0x100 come from the nine observable slots; 0x4 and 0x10 are also
     * set by post fields 35 and 53. 0x200 means the presenter changed, 0x400 means post field 18
     * changed and 0x800 means a full rebind. It starts as all bits until the constructor's
     * invalidateAll narrows it to 0x800.
     */
    private long dirtyFlags = -1L;

    static {
        // Container index 0 includes three layouts into slots 4, 5 and 6; containers 1 and 3 each
        // include a comment layout (slots 7 and 9), and container 2 includes the slot 8 layout.
        sIncludes.setIncludes(0, new String[]{"item_timeline_post_header", "item_timeline_post_content_none", "item_timeline_post_action"}, new int[]{4, 5, 6}, new int[]{R.layout.item_timeline_post_header, R.layout.item_timeline_post_content_none, R.layout.item_timeline_post_action});
        sIncludes.setIncludes(1, new String[]{"item_timeline_post_comment"}, new int[]{7}, new int[]{R.layout.item_timeline_post_comment});
        sIncludes.setIncludes(3, new String[]{"item_timeline_post_comment"}, new int[]{9}, new int[]{R.layout.item_timeline_post_comment});
        sIncludes.setIncludes(2, new String[]{"item_timeline_post_comment_load_more"}, new int[]{8}, new int[]{R.layout.item_timeline_post_comment_load_more});
    }

    public TimelinePostAltBinding(android.databinding.DataBindingComponent component, View view) {
        // 9 is the number of observable slots, matching local field ids 0 to 8 in onFieldChange.
        super(component, view, 9);

        // Fills the ten-element array with tagged views and included bindings according to
        // sIncludes.
        Object[] bindings = mapBindings(component, view, 10, sIncludes, sViewsWithIds);

        header = (TimelinePostItemBinding) bindings[6];
        setContainedBinding(header);

        avatar = (TimelinePostCommentBinding) bindings[7];
        setContainedBinding(avatar);

        footer = (TimelinePostCommentBinding) bindings[9];
        setContainedBinding(footer);

        actions = (TimelineTextBinding) bindings[5];
        setContainedBinding(actions);

        content = (TimelineHeaderBinding) bindings[4];
        setContainedBinding(content);

        meta = (MenuTitleBinding2) bindings[8];
        setContainedBinding(meta);

        rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);

        topContainer = (FrameLayout) bindings[1];
        topContainer.setTag(null);

        middleContainer = (FrameLayout) bindings[2];
        middleContainer.setTag(null);

        bottomContainer = (FrameLayout) bindings[3];
        bottomContainer.setTag(null);

        // Attaches this binding to the root view so it can be found from the view later.
        setRootTag(view);
        // Forces a first complete pass so every value is pushed at least once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns instead of ORing because 0x800 is part of every mask in executeBindings, so
            // it alone runs all sections. Each child is invalidated too, so they rebind
            // completely.
            dirtyFlags = 0x800;
        }
        content.invalidateAll();
        actions.invalidateAll();
        header.invalidateAll();
        avatar.invalidateAll();
        meta.invalidateAll();
        footer.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // A row is pending if its own bits are set or any child still has work.
            if (dirtyFlags != 0L) {
                return true;
            }
        }
        if (content.hasPendingBindings()) {
            return true;
        }
        if (actions.hasPendingBindings()) {
            return true;
        }
        if (header.hasPendingBindings()) {
            return true;
        }
        if (avatar.hasPendingBindings()) {
            return true;
        }
        if (meta.hasPendingBindings()) {
            return true;
        }
        if (footer.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Ignores every variable id and reports false, so values set generically by id are not
        // applied; setPresenter and setPost are the way in.
        return false;
    }

    public void setPresenter(CommandHandler presenter) {
        this.presenter = presenter;
        synchronized (this) {
            // 0x200 runs only the section that hands the presenter to all six children.
            dirtyFlags |= 0x200;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    public void setPost(TimelinePostModel post) {
        // Registers the post as observable slot 7 so its property changes reach onChangePost. 0x80
        // then runs the count, pinned, latest and post sections.
        updateRegistration(7, post);
        this.post = post;
        synchronized (this) {
            dirtyFlags |= 0x80;
        }
        notifyPropertyChanged(81);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes a change from an observable slot to its handler; returning true tells the base
        // class a rebind is needed. In the code shown, only slots 2, 4 and 7 are registered: the
        // pinned comment, the latest comment and the post.
        switch (localFieldId) {
            case 0:
                return onChangeHeader((TimelinePostItemBinding) object, fieldId);
            case 1:
                return onChangeActions((TimelineTextBinding) object, fieldId);
            case 2:
                return onChangeCommentsModel((TimelinePostCommentModel) object, fieldId);
            case 3:
                return onChangeFooter((MenuTitleBinding2) object, fieldId);
            case 4:
                return onChangeReplyModel((TimelinePostCommentModel) object, fieldId);
            case 5:
                return onChangeContent((TimelineHeaderBinding) object, fieldId);
            case 6:
                return onChangeAvatar((TimelinePostCommentBinding) object, fieldId);
            case 7:
                return onChangePost((TimelinePostModel) object, fieldId);
            case 8:
                return onChangeFooterAvatar((TimelinePostCommentBinding) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeHeader(TimelinePostItemBinding TimelineTextBinding, int fieldId) {
        // Field id 0 is the library's whole-object change; this handler ignores any other property
        // id.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeActions(TimelineTextBinding TimelineTextBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeCommentsModel(TimelinePostCommentModel CommentModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeFooter(MenuTitleBinding2 MenuTitleBinding2, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x8;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeReplyModel(TimelinePostCommentModel CommentModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x10;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeContent(TimelineHeaderBinding TimelineTextBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x20;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeAvatar(TimelinePostCommentBinding CommentModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x40;
            }
            return true;
        }
        return false;
    }

    private boolean onChangePost(TimelinePostModel PostModel, int fieldId) {
        // Whole post changed: every post-dependent section reruns.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x80;
            }
            return true;
        }
        // Field 18 sets 0x400, which is only in the 0xc80 and 0xc94 masks, so just the count-based
        // backgrounds and middle visibility are redone.
        if (fieldId == 18) {
            synchronized (this) {
                dirtyFlags |= 0x400;
            }
            return true;
        }
        // Field 35 sets the pinned comment bit, so only the pinned comment is reread and rebound.
        if (fieldId == 35) {
            synchronized (this) {
                dirtyFlags |= 0x4;
            }
            return true;
        }
        // Field 53 sets the latest comment bit, so only the latest comment is reread and rebound.
        if (fieldId == 53) {
            synchronized (this) {
                dirtyFlags |= 0x10;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeFooterAvatar(TimelinePostCommentBinding CommentModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x100;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copying and clearing under the lock means changes that arrive during binding set
            // fresh bits for the next pass instead of being wiped.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        CommandHandler presenter = this.presenter;
        TimelinePostModel post = this.post;

        TimelinePostCommentModel pinnedComment = null;
        TimelinePostCommentModel latestComment = null;

        Drawable topBackground = null;
        Drawable bottomBackground = null;

        // Each apply block below tests the same mask as the block that computes its values, so
        // these defaults (null, and 0, which is View.VISIBLE) never reach a view.
        int topVisibility = 0;
        int bottomVisibility = 0;

        int middleVisibility = 0;

        // 0xc94 joins every bit that needs a value read from the post: 0x800, 0x400, 0x80, 0x10
        // and 0x4.
        if ((dirtyFlags & 0xc94) != 0) {
            boolean hasPinnedComment = false;
            boolean hasLatestComment = false;

            if ((dirtyFlags & 0xc80) != 0) {
                // A null post is treated as zero comments.
                int commentCount = post != null ? post.getCommentCount() : 0;

                boolean moreThanOne = commentCount > 1;
                boolean moreThanTwo = commentCount > 2;
                boolean oneOnly = commentCount == 1;

                if ((dirtyFlags & 0xc80) != 0) {
                    dirtyFlags |= oneOnly ? 0x8000 : 0x4000;
                }
                if ((dirtyFlags & 0xc80) != 0) {
                    dirtyFlags |= moreThanTwo ? 0x80000 : 0x40000;
                }
                if ((dirtyFlags & 0xc80) != 0) {
                    dirtyFlags |= moreThanOne ? 0x2000 : 0x1000;
                }

                // Example with count 1: the top gets btn_timeline_post_comment_bottom, the bottom
                // gets btn_ripple and the middle is GONE. With count 2, the top is ripple, the
                // bottom is comment_bottom and the middle is GONE. With count 3, the middle
                // becomes VISIBLE.
                topBackground = oneOnly
                        ? getDrawableFromResource(topContainer, R.drawable.btn_timeline_post_comment_bottom)
                        : getDrawableFromResource(topContainer, R.drawable.btn_ripple);
                middleVisibility = moreThanTwo ? View.VISIBLE : View.GONE;
                bottomBackground = moreThanOne
                        ? getDrawableFromResource(bottomContainer, R.drawable.btn_timeline_post_comment_bottom)
                        : getDrawableFromResource(bottomContainer, R.drawable.btn_ripple);
            }

            if ((dirtyFlags & 0x884) != 0) {
                // Re-registers slot 2 on the current pinned comment so its whole-object change
                // sets 0x4; the top container shows only when a pinned comment exists.
                pinnedComment = post != null ? post.getPinnedComment() : null;
                updateRegistration(2, pinnedComment);

                hasPinnedComment = pinnedComment != null;
                topVisibility = hasPinnedComment ? View.VISIBLE : View.GONE;

                if ((dirtyFlags & 0x884) != 0) {
                    dirtyFlags |= hasPinnedComment ? 0x200000 : 0x100000;
                }
            }

            if ((dirtyFlags & 0x890) != 0) {
                // Same pattern for the latest comment on slot 4, which drives the bottom
                // container.
                latestComment = post != null ? post.getLatestComment() : null;
                updateRegistration(4, latestComment);

                hasLatestComment = latestComment != null;
                if ((dirtyFlags & 0x890) != 0) {
                    dirtyFlags |= hasLatestComment ? 0x20000 : 0x10000;
                }
                bottomVisibility = hasLatestComment ? View.VISIBLE : View.GONE;
            }
        }
        // 0xa00 means the presenter changed or a full rebind.
        if ((dirtyFlags & 0xa00) != 0) {
            header.setCommand(presenter);
            avatar.setCommand(presenter);
            footer.setCommand(presenter);
            actions.setCommandHandler(presenter);
            content.setCommandHandler(presenter);
            meta.setCommand(presenter);
        }
        // 0x880 means the post was replaced, changed as a whole, or a full rebind.
        if ((dirtyFlags & 0x880) != 0) {
            header.setPost(post);
            actions.setPost(post);
            content.setPost(post);
        }
        if ((dirtyFlags & 0x884) != 0) {
            avatar.setComment(pinnedComment);
            topContainer.setVisibility(topVisibility);
        }
        if ((dirtyFlags & 0x890) != 0) {
            footer.setComment(latestComment);
            bottomContainer.setVisibility(bottomVisibility);
        }
        if ((dirtyFlags & 0xc80) != 0) {
            ViewBindingAdapter.setBackground(topContainer, topBackground);
            middleContainer.setVisibility(middleVisibility);
            ViewBindingAdapter.setBackground(bottomContainer, bottomBackground);
        }
        // Children run after receiving their new values, so the row is fully bound at the end of
        // this pass.
        executeBindingsOn(content);
        executeBindingsOn(actions);
        executeBindingsOn(header);
        executeBindingsOn(avatar);
        executeBindingsOn(meta);
        executeBindingsOn(footer);
    }
}
