/*
 * Binds one timeline post row whose content area uses the "multiple" layout and whose actions
 * binding is a TimelinePostMediaBinding. Setters and observable callbacks only OR bits into
 * dirtyFlags and request a rebind. executeBindings takes a snapshot of those bits and, by decimal
 * masks, recomputes the comment-count styling, the pinned and latest comments, and the presenter
 * and post hand-off. It then runs each child binding's pending work. Masks are written in decimal
 * here: 3220, 3200, 2180, 2192, 2560 and 2176.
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

public class TimelinePostBinding extends ViewDataBinding {
    /**
     * Ten slots: 0 to 3 are this layout's views and 4 to 9 receive included bindings.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(10);
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Slot mapping from the constructor: actions is slot 5 (item_timeline_post_content_multiple),
     * header is slot 6 (item_timeline_post_action) and content is slot 4
     * (item_timeline_post_header).
     */
    public final TimelinePostMediaBinding actions;
    public final TimelinePostCommentBinding avatar;
    public final TimelinePostItemBinding header;
    /**
     * Bits: 1 to 256 for observable slots 0 to 8 (4 and 16 are also set by post fields 35 and 53),
     * 512 for the presenter, 1024 for post field 18 and 2048 for a full rebind.
     */
    private long dirtyFlags;
    private CommandHandler presenter;
    private TimelinePostModel post;
    private final LinearLayout rootLayout;
    private final FrameLayout topContainer;
    private final FrameLayout middleContainer;
    private final FrameLayout bottomContainer;

    public final TimelineHeaderBinding content;

    public final TimelinePostCommentBinding footer;
    public final MenuTitleBinding2 meta;

    static {
        // Containers 1 and 3 each include a comment layout (slots 7 and 9), container 2 includes
        // slot 8 and the root includes slots 4, 5 and 6.
        sIncludes.setIncludes(1, new String[]{"item_timeline_post_comment"}, new int[]{7}, new int[]{R.layout.item_timeline_post_comment});
        sIncludes.setIncludes(3, new String[]{"item_timeline_post_comment"}, new int[]{9}, new int[]{R.layout.item_timeline_post_comment});
        sIncludes.setIncludes(0, new String[]{"item_timeline_post_header", "item_timeline_post_content_multiple", "item_timeline_post_action"}, new int[]{4, 5, 6}, new int[]{R.layout.item_timeline_post_header, R.layout.item_timeline_post_content_multiple, R.layout.item_timeline_post_action});
        sIncludes.setIncludes(2, new String[]{"item_timeline_post_comment_load_more"}, new int[]{8}, new int[]{R.layout.item_timeline_post_comment_load_more});
    }

    public TimelinePostBinding(android.databinding.DataBindingComponent component, View view) {
        // 9 observable slots, matching the cases of onFieldChange.
        super(component, view, 9);
        // All bits set until invalidateAll at the end of the constructor replaces them with 2048.
        dirtyFlags = -1;
        Object[] bindings = mapBindings(component, view, 10, sIncludes, sViewsWithIds);
        header = (TimelinePostItemBinding) bindings[6];
        setContainedBinding(this.header);
        avatar = (TimelinePostCommentBinding) bindings[7];
        setContainedBinding(this.avatar);
        footer = (TimelinePostCommentBinding) bindings[9];
        setContainedBinding(this.footer);
        actions = (TimelinePostMediaBinding) bindings[5];
        setContainedBinding(this.actions);
        content = (TimelineHeaderBinding) bindings[4];
        setContainedBinding(this.content);
        meta = (MenuTitleBinding2) bindings[8];
        setContainedBinding(this.meta);
        rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);
        topContainer = (FrameLayout) bindings[1];
        topContainer.setTag(null);
        middleContainer = (FrameLayout) bindings[2];
        middleContainer.setTag(null);
        bottomContainer = (FrameLayout) bindings[3];
        bottomContainer.setTag(null);
        // Lets the binding be fetched from its root view.
        setRootTag(view);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 2048 is in every mask of executeBindings, so it alone reruns all sections; the
            // children are invalidated as well.
            dirtyFlags = 2048;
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
            // Pending if this binding or any of its six children has work left.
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
        // Every id is ignored and false returned; values enter only through setPresenter and
        // setPost.
        return false;
    }

    public void setPresenter(CommandHandler presenter) {
        this.presenter = presenter;
        synchronized (this) {
            // Runs only the 2560 section, which passes the presenter to all six children.
            dirtyFlags |= 512;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    public void setPost(TimelinePostModel post) {
        // Observes the post as slot 7 so its property changes come back through onChangePost.
        updateRegistration(7, post);
        this.post = post;
        synchronized (this) {
            dirtyFlags |= 128;
        }
        notifyPropertyChanged(81);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Maps an observable slot to its handler; only slots 2, 4 and 7 are registered in the code
        // shown.
        switch (localFieldId) {
            case 0:
                return onChangeHeader((TimelinePostItemBinding) object, fieldId);
            case 1:
                return onChangeActions((TimelinePostMediaBinding) object, fieldId);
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
        // Only a whole-object change (field id 0) marks this slot; other property ids are ignored.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeActions(TimelinePostMediaBinding TimelineTextBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 2;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeCommentsModel(TimelinePostCommentModel CommentModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeFooter(MenuTitleBinding2 MenuTitleBinding2, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 8;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeReplyModel(TimelinePostCommentModel CommentModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 16;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeContent(TimelineHeaderBinding TimelineTextBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 32;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeAvatar(TimelinePostCommentBinding CommentModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 64;
            }
            return true;
        }
        return false;
    }

    private boolean onChangePost(TimelinePostModel PostModel, int fieldId) {
        // Whole post changed: sets 128, which is in all five post-dependent masks.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 128;
            }
            return true;
        } else if (fieldId == 18) {
            synchronized (this) {
                dirtyFlags |= 1024;
            }
            return true;
        } else if (fieldId == 35) {
            synchronized (this) {
                dirtyFlags |= 4;
            }
            return true;
        } else if (fieldId != 53) {
            return false;
        } else {
            synchronized (this) {
                dirtyFlags |= 16;
            }
            return true;
        }
    }

    private boolean onChangeFooterAvatar(TimelinePostCommentBinding CommentModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 256;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long j;
        int middleVisibility;
        int bottomVisibility;
        Drawable topBackground;
        CommandHandler presenter;
        int topVisibility;
        TimelinePostCommentModel latestComment;
        TimelinePostCommentModel pinnedComment;
        Drawable bottomBackground;
        int commentCount;
        synchronized (this) {
            // Snapshot and clear under the lock so bits set during binding survive for the next
            // pass.
            j = dirtyFlags;
            dirtyFlags = 0;
        }
        presenter = this.presenter;
        TimelinePostModel post = this.post;
        // 3220 is the union of every bit that requires reading the post.
        if ((3220 & j) != 0) {
            boolean empty;
            boolean hasComments;
            boolean fistOnly;
            if ((3200 & j) != 0) {
                if (post != null) {
                    // Without a post the count is zero, giving ripple backgrounds and a GONE
                    // middle container.
                    commentCount = post.getCommentCount();
                } else {
                    commentCount = 0;
                }
                // empty is true for exactly one comment, fistOnly for more than one, and
                // hasComments for more than two.
                empty = commentCount == 1;
                fistOnly = commentCount > 1;
                hasComments = commentCount > 2;
                if ((3200 & j) != 0) {
                    if (empty) {
                        j |= 32768;
                    } else {
                        j |= 16384;
                    }
                }
                if ((3200 & j) != 0) {
                    if (hasComments) {
                        j |= 524288;
                    } else {
                        j |= 262144;
                    }
                }
                if ((3200 & j) != 0) {
                    if (fistOnly) {
                        j |= 8192;
                    } else {
                        j |= 4096;
                    }
                }
                // Example: count 1 puts btn_timeline_post_comment_bottom on the top and btn_ripple
                // on the bottom. Count 3 puts ripple on top, comment_bottom on the bottom and
                // shows the middle (0 is VISIBLE, 8 is GONE).
                if (empty) {
                    topBackground = getDrawableFromResource(topContainer, R.drawable.btn_timeline_post_comment_bottom);
                } else {
                    topBackground = getDrawableFromResource(topContainer, R.drawable.btn_ripple);
                }
                if (hasComments) {
                    middleVisibility = 0;
                } else {
                    middleVisibility = 8;
                }
                if (fistOnly) {
                    bottomBackground = getDrawableFromResource(bottomContainer, R.drawable.btn_timeline_post_comment_bottom);
                } else {
                    bottomBackground = getDrawableFromResource(bottomContainer, R.drawable.btn_ripple);
                }
            } else {
                // These placeholders are never applied, since the apply block below uses the same
                // 3200 mask.
                bottomBackground = null;
                topBackground = null;
                middleVisibility = 0;
            }
            if ((j & 2180) != 0) {
                if (post != null) {
                    pinnedComment = post.getPinnedComment();
                } else {
                    pinnedComment = null;
                }
                // Rebinds slot 2 to the current pinned comment so its own changes set bit 4.
                updateRegistration(2, pinnedComment);
                // hasComments is reused here to mean a pinned comment exists. bottomVisibility is
                // only a temporary whose value moves into topVisibility before the latest section
                // sets its own.
                hasComments = pinnedComment != null;
                if (hasComments) {
                    bottomVisibility = 0;
                } else {
                    bottomVisibility = 8;
                }
                if ((j & 2180) != 0) {
                    if (hasComments) {
                        j |= 2097152;
                    } else {
                        j |= 1048576;
                    }
                }
                topVisibility = bottomVisibility;
            } else {
                pinnedComment = null;
                topVisibility = 0;
            }
            if ((j & 2192) != 0) {
                if (post != null) {
                    latestComment = post.getLatestComment();
                } else {
                    latestComment = null;
                }
                // Slot 4 follows the latest comment. The bottom container is visible only when
                // there is one.
                updateRegistration(4, latestComment);
                hasComments = latestComment != null;
                if ((j & 2192) != 0) {
                    if (hasComments) {
                        j |= 131072;
                    } else {
                        j |= 65536;
                    }
                }
                if (hasComments) {
                    bottomVisibility = 0;
                } else {
                    bottomVisibility = 8;
                }
            } else {
                latestComment = null;
                bottomVisibility = 0;
            }
        } else {
            topBackground = null;
            bottomBackground = null;
            pinnedComment = null;
            latestComment = null;
            bottomVisibility = 0;
            middleVisibility = 0;
            topVisibility = 0;
        }
        // Presenter change or full rebind: every child receives the same presenter.
        if ((j & 2560) != 0) {
            header.setCommand(presenter);
            avatar.setCommand(presenter);
            footer.setCommand(presenter);
            actions.setCommand(presenter);
            content.setCommandHandler(presenter);
            meta.setCommand(presenter);
        }
        // Post change or full rebind: the three root-level children receive the post.
        if ((j & 2176) != 0) {
            header.setPost(post);
            actions.setPost(post);
            content.setPost(post);
        }
        // Pinned comment values: they go to the avatar binding and the top container.
        if ((j & 2180) != 0) {
            avatar.setComment(pinnedComment);
            topContainer.setVisibility(topVisibility);
        }
        // Latest comment values: they go to the footer binding and the bottom container.
        if ((j & 2192) != 0) {
            footer.setComment(latestComment);
            bottomContainer.setVisibility(bottomVisibility);
        }
        // Count-based backgrounds and middle visibility are applied together, matching the block
        // that computed them.
        if ((3200 & j) != 0) {
            ViewBindingAdapter.setBackground(topContainer, topBackground);
            middleContainer.setVisibility(middleVisibility);
            ViewBindingAdapter.setBackground(bottomContainer, bottomBackground);
        }
        // Children bind last, after receiving new values in this same pass.
        executeBindingsOn(content);
        executeBindingsOn(actions);
        executeBindingsOn(header);
        executeBindingsOn(avatar);
        executeBindingsOn(meta);
        executeBindingsOn(footer);
    }
}
