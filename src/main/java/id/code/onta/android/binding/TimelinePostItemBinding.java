/*
 * Binds the footer of a timeline post: the voted-by count text, the vote button's selected state,
 * share-button visibility from the post's active flag, and a bottom background that depends on
 * whether the post has any comments. One command handler receives clicks from five views. The post
 * is watched in observer slot 0. Its field ids 18, 104, 32 and 105 map to bits 4, 8, 16 and 32;
 * the whole post uses bit 1, the command bit 2, and a full refresh bit 64. executeBindings
 * recomputes only the values whose masks match.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.component.GlideModule;
import id.code.onta.android.model.timeline.TimelinePostModel;

public class TimelinePostItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final View voteAction;
    public final View commentAction;
    public final View shareAction;
    public final LinearLayout layoutAction;
    public final RelativeLayout headerLayout;
    public final LinearLayout layoutAllAction;
    public final TextView votedByText;
    private CommandHandler command;
    private CommandClickListener commandListener;
    private long dirtyFlags = -1L;
    private final LinearLayout bottomContainer;
    private TimelinePostModel post;

    public TimelinePostItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Eight slots; layoutAllAction (6) and layoutAction (7) come from sViewsWithIds and are
        // exposed without bindings.
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.voteAction = (View) bindings[4];
        this.voteAction.setTag(null);
        this.commentAction = (View) bindings[5];
        this.commentAction.setTag(null);
        this.shareAction = (View) bindings[3];
        this.shareAction.setTag(null);
        this.layoutAction = (LinearLayout) bindings[7];
        this.headerLayout = (RelativeLayout) bindings[1];
        this.headerLayout.setTag(null);
        this.layoutAllAction = (LinearLayout) bindings[6];
        this.bottomContainer = (LinearLayout) bindings[0];
        this.bottomContainer.setTag(null);
        this.votedByText = (TextView) bindings[2];
        this.votedByText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    static {
        sViewsWithIds.put(R.id.layoutAllAction, 6);
        sViewsWithIds.put(R.id.layoutAction, 7);
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 64 is in every mask in executeBindings, so it alone refreshes all views.
            this.dirtyFlags = 64;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    public void setCommand(CommandHandler command) {
        this.command = command;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }


    public void setPost(TimelinePostModel post) {
        // Watches the post in slot 0, so its property changes come back through onFieldChange with
        // localFieldId 0.
        updateRegistration(0, post);
        this.post = post;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(81);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangePost((TimelinePostModel) variable, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangePost(TimelinePostModel post, int fieldId) {
        // Id 0 reruns everything from the post. Each other recognized id reruns one value: 18 the
        // comment-count background (mask 69), 104 the vote-count text (73), 32 the share
        // visibility (81), 105 the voted state (97). Unrecognized ids return false.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1;
            }
            return true;
        } else if (fieldId == 18) {
            synchronized (this) {
                this.dirtyFlags |= 4;
            }
            return true;
        } else if (fieldId == 104) {
            synchronized (this) {
                this.dirtyFlags |= 8;
            }
            return true;
        } else if (fieldId == 32) {
            synchronized (this) {
                this.dirtyFlags |= 16;
            }
            return true;
        } else if (fieldId != 105) {
            return false;
        } else {
            synchronized (this) {
                this.dirtyFlags |= 32;
            }
            return true;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        Drawable androidDrawableBgTimelinePostCommentBottomBackgroundBgTimelinePostCommentBottomBackground = null;
        String votedByJavaLangString = null;
        int votedBecomeInvisible = 0;
        boolean commentsIsZeroBooleanCommentsIsZeroBooleanCommentsIsZero = false;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Snapshot then clear under the lock, so changes flagged during this pass trigger
            // another one.
            this.dirtyFlags = 0;
        }
        CommandHandler command = this.command;
        TimelinePostModel post = this.post;
        boolean votedAndroidBooleanVotedAndroidBooleanVoted = false;
        boolean postIsActiveBooleanPostIsActive = false;
        CommandClickListener commandClickListener = null;
        // Mask 66 is bits 2 and 64; with a null command all five views get a null listener.
        if ((dirtyFlags & 66) != 0 && command != null) {
            if (this.commandListener == null) {
                this.commandListener = new CommandClickListener();
            }
            commandClickListener = this.commandListener.withCommand(command);
        }
        // 125 combines bits 1, 4, 8, 16, 32 and 64, which is every bit except the command bit.
        if ((dirtyFlags & 125) != 0) {
            if ((dirtyFlags & 69) != 0) {
                int commentsPostCommentCount = 0;
                if (post != null) {
                    commentsPostCommentCount = post.getCommentCount();
                }
                // A null post counts as zero comments. Example: a count of 0 selects
                // bg_timeline_post_comment_bottom and a count of 5 selects the background
                // drawable; both are resolved through bottomContainer.
                commentsIsZeroBooleanCommentsIsZeroBooleanCommentsIsZero = commentsPostCommentCount == 0;
                if ((dirtyFlags & 69) != 0) {
                    if (commentsIsZeroBooleanCommentsIsZeroBooleanCommentsIsZero) {
                        dirtyFlags |= 1024;
                    } else {
                        dirtyFlags |= 512;
                    }
                }
                if (commentsIsZeroBooleanCommentsIsZeroBooleanCommentsIsZero) {
                    androidDrawableBgTimelinePostCommentBottomBackgroundBgTimelinePostCommentBottomBackground = getDrawableFromResource(this.bottomContainer, R.drawable.bg_timeline_post_comment_bottom);
                } else {
                    androidDrawableBgTimelinePostCommentBottomBackgroundBgTimelinePostCommentBottomBackground = getDrawableFromResource(this.bottomContainer, R.drawable.background);
                }
            }
            if ((dirtyFlags & 97) != 0) {
                if (post != null) {
                    // A null post reads as not voted; that flag becomes voteAction's selected
                    // state through GlideModule.setSelectedState.
                    votedAndroidBooleanVotedAndroidBooleanVoted = post.isVoted();
                }
            }
            if ((dirtyFlags & 81) != 0) {
                if (post != null) {
                    postIsActiveBooleanPostIsActive = post.isActive();
                }
                if ((dirtyFlags & 81) != 0) {
                    if (postIsActiveBooleanPostIsActive) {
                        dirtyFlags |= 256;
                    } else {
                        dirtyFlags |= 128;
                    }
                }
                // Active posts keep shareAction visible (0); inactive or null posts give 8
                // (View.GONE). Only shareAction's visibility follows this flag.
                if (postIsActiveBooleanPostIsActive) {
                    votedBecomeInvisible = 0;
                } else {
                    votedBecomeInvisible = 8;
                }
            }
            if ((dirtyFlags & 73) != 0) {
                int postVoteCount = 0;
                if (post != null) {
                    postVoteCount = post.getVoteCount();
                }
                // Formats the vote count with the votedByCountFormat string resource. Example: 3
                // votes passes Integer 3 as the single format argument; a null post passes 0.
                votedByJavaLangString = this.votedByText.getResources().getString(R.string.votedByCountFormat, new Object[]{Integer.valueOf(postVoteCount)});
            }
        }
        // The same listener is set on all five views; the handler receives the clicked View and
        // can tell them apart by it.
        if ((dirtyFlags & 66) != 0) {
            this.voteAction.setOnClickListener(commandClickListener);
            this.commentAction.setOnClickListener(commandClickListener);
            this.shareAction.setOnClickListener(commandClickListener);
            this.headerLayout.setOnClickListener(commandClickListener);
            this.votedByText.setOnClickListener(commandClickListener);
        }
        if ((dirtyFlags & 81) != 0) {
            this.shareAction.setVisibility(votedBecomeInvisible);
        }
        if ((dirtyFlags & 97) != 0) {
            GlideModule.setSelectedState(this.voteAction, votedAndroidBooleanVotedAndroidBooleanVoted);
        }
        if ((dirtyFlags & 69) != 0) {
            ViewBindingAdapter.setBackground(this.bottomContainer, androidDrawableBgTimelinePostCommentBottomBackgroundBgTimelinePostCommentBottomBackground);
        }
        if ((dirtyFlags & 73) != 0) {
            TextViewBindingAdapter.setText(this.votedByText, votedByJavaLangString);
        }
    }

    public static class CommandClickListener implements View.OnClickListener {
        private CommandHandler command;

        public CommandClickListener withCommand(CommandHandler command) {
            this.command = command;
            return command == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.command.onCommandExecuted(view);
        }
    }
}
