/*
 * Shows one comment on a timeline post: author photo and name, message body, relative date, and a
 * reply button that is visible only for long messages. Four views send clicks to one command
 * handler. Two models are observed: the comment in observer slot 1, and the comment's user in slot
 * 0. executeBindings re-registers the user each time it re-reads it, so edits to the user's photo
 * or name also trigger a rebind. Changes are kept as bits in dirtyFlags and applied in
 * executeBindings, where bit 256 is the full refresh and is included in every mask.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.component.GlideModule;
import id.code.onta.android.model.timeline.TimelinePostCommentModel;
import id.code.onta.android.model.user.UserModel;

public class TimelinePostCommentBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps divider and layoutContainer to slots 7 and 8; these two views are exposed as fields but
     * receive no bound values.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ImageView avatarView;
    public final Button replyButton;
    public final CircleImageView profileImage;
    public final LinearLayout contentLayout;
    public final View divider;
    public final LinearLayout layoutContainer;
    public final TextView dateText;
    public final TextView bodyText;
    public final TextView nameText;
    private CommandHandler command;
    private CommandClickListener commandListener;
    private long dirtyFlags = -1L;
    private TimelinePostCommentModel comment;

    public TimelinePostCommentBinding(DataBindingComponent bindingComponent, View root) {
        // Two observer slots: 0 for the comment's user, 1 for the comment itself.
        super(bindingComponent, root, 2);
        // Nine slots: 0 to 6 are the bound views, and 7 and 8 come from sViewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.avatarView = (ImageView) bindings[3];
        this.avatarView.setTag(null);
        this.replyButton = (Button) bindings[5];
        this.replyButton.setTag(null);
        this.profileImage = (CircleImageView) bindings[1];
        this.profileImage.setTag(null);
        this.contentLayout = (LinearLayout) bindings[0];
        this.contentLayout.setTag(null);
        this.divider = (View) bindings[7];
        this.layoutContainer = (LinearLayout) bindings[8];
        this.dateText = (TextView) bindings[6];
        this.dateText.setTag(null);
        this.bodyText = (TextView) bindings[4];
        this.bodyText.setTag(null);
        this.nameText = (TextView) bindings[2];
        this.nameText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    static {
        sViewsWithIds.put(R.id.divider, 7);
        sViewsWithIds.put(R.id.layoutContainer, 8);
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 256 alone refreshes every view; it is also the only bit that applies the fixed
            // background drawables to avatarView and profileImage.
            this.dirtyFlags = 256;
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
            this.dirtyFlags |= 4;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }


    public void setComment(TimelinePostCommentModel comment) {
        // Slot 1 watches the comment; the user slot 0 is filled later in executeBindings from
        // comment.getUser().
        updateRegistration(1, comment);
        this.comment = comment;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeUser((UserModel) variable, fieldId);
            case 1:
                return onChangeComment((TimelinePostCommentModel) variable, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeUser(UserModel user, int fieldId) {
        // User changes: id 0 sets bit 1, which re-reads the user with both its photo and name; 84
        // sets bit 8 (photo only, mask 267); 42 sets bit 16 (name only, mask 275); any other id
        // returns false.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1;
            }
            return true;
        } else if (fieldId == 84) {
            synchronized (this) {
                this.dirtyFlags |= 8;
            }
            return true;
        } else if (fieldId != 42) {
            return false;
        } else {
            synchronized (this) {
                this.dirtyFlags |= 16;
            }
            return true;
        }
    }

    private boolean onChangeComment(TimelinePostCommentModel comment, int fieldId) {
        // Comment changes: id 0 sets bit 2 (everything taken from the comment); 100 sets bit 1,
        // the same bit a user change uses, so the user is fetched again and re-registered; 68 sets
        // bit 32 (message, mask 290); 94 sets bit 64 (reply button, mask 322); 23 sets bit 128
        // (date, mask 386); other ids return false.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 2;
            }
            return true;
        } else if (fieldId == 100) {
            synchronized (this) {
                this.dirtyFlags |= 1;
            }
            return true;
        } else if (fieldId == 68) {
            synchronized (this) {
                this.dirtyFlags |= 32;
            }
            return true;
        } else if (fieldId == 94) {
            synchronized (this) {
                this.dirtyFlags |= 64;
            }
            return true;
        } else if (fieldId != 23) {
            return false;
        } else {
            synchronized (this) {
                this.dirtyFlags |= 128;
            }
            return true;
        }
    }

    @Override
    protected void executeBindings() {
        boolean longMessage = false;
        int replyButtonVisibility = 0;
        long dirtyFlags;
        String valueOfUserProfilePhotoUserProfilePhoto = null;
        String valueOfUserFullNameUserFullName = null;
        String valueOfCommentMessageCommentMessage = null;
        CharSequence valueOfCommentRelativeDateCommentRelativeDate = null;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Snapshot then clear under the lock, so bits flagged during this pass start another
            // one.
            this.dirtyFlags = 0;
        }
        CommandHandler command = this.command;
        TimelinePostCommentModel comment = this.comment;
        UserModel user = null;
        CommandClickListener commandClickListener = null;
        // Mask 260 is bits 4 and 256. With a null command, commandClickListener stays null and the
        // four setOnClickListener calls below clear the handlers.
        if ((dirtyFlags & 260) != 0 && command != null) {
            if (this.commandListener == null) {
                this.commandListener = new CommandClickListener();
            }
            commandClickListener = this.commandListener.withCommand(command);
        }
        // 507 is the OR of every bit except 4, the command bit, so these model reads run on any
        // model or full-refresh change.
        if ((dirtyFlags & 507) != 0) {
            if ((dirtyFlags & 290) != 0) {
                if (comment != null) {
                    valueOfCommentMessageCommentMessage = comment.getMessage();
                }
            }
            // Mask 283 is bits 1, 2, 8, 16 and 256. A null comment yields a null user, and
            // updateRegistration(0, null) drops the watch on the previous user, so its later
            // changes no longer arrive here.
            if ((dirtyFlags & 283) != 0) {
                if (comment != null) {
                    user = comment.getUser();
                }
                updateRegistration(0, user);
                if ((dirtyFlags & 267) != 0) {
                    if (user != null) {
                        valueOfUserProfilePhotoUserProfilePhoto = user.getProfilePhoto();
                    }
                }
                if ((dirtyFlags & 275) != 0) {
                    if (user != null) {
                        valueOfUserFullNameUserFullName = user.getFullName();
                    }
                }
            }
            if ((dirtyFlags & 322) != 0) {
                if (comment != null) {
                    // Example: isLongMessage true keeps visibility 0 and the reply button shows;
                    // false, or a null comment, gives 8 (View.GONE).
                    longMessage = comment.isLongMessage();
                }
                if ((dirtyFlags & 322) != 0) {
                    if (longMessage) {
                        dirtyFlags |= 1024;
                    } else {
                        dirtyFlags |= 512;
                    }
                }
                if (!longMessage) {
                    replyButtonVisibility = 8;
                }
            }
            if ((dirtyFlags & 386) != 0) {
                if (comment != null) {
                    valueOfCommentRelativeDateCommentRelativeDate = comment.getRelativeDate();
                }
            }
        }
        if ((dirtyFlags & 256) != 0) {
            // Only reached after invalidateAll, because no setter or change callback sets bit 256.
            GlideModule.setBackgroundDrawable((View) this.avatarView, R.drawable.btn_ripple_transparent);
            GlideModule.setBackgroundDrawable((View) this.profileImage, R.drawable.ic_account);
        }
        if ((dirtyFlags & 260) != 0) {
            this.avatarView.setOnClickListener(commandClickListener);
            this.replyButton.setOnClickListener(commandClickListener);
            this.profileImage.setOnClickListener(commandClickListener);
            this.contentLayout.setOnClickListener(commandClickListener);
        }
        if ((dirtyFlags & 322) != 0) {
            this.replyButton.setVisibility(replyButtonVisibility);
        }
        if ((dirtyFlags & 267) != 0) {
            // Runs when the user, its photo or the whole comment changes (mask 267); the photo
            // string is null when there is no comment or no user.
            GlideModule.loadImageOrPlaceholder(this.profileImage, valueOfUserProfilePhotoUserProfilePhoto);
        }
        if ((dirtyFlags & 386) != 0) {
            // The relative date is passed as a CharSequence and is null when no comment is bound.
            TextViewBindingAdapter.setText(this.dateText, valueOfCommentRelativeDateCommentRelativeDate);
        }
        if ((dirtyFlags & 290) != 0) {
            TextViewBindingAdapter.setText(this.bodyText, valueOfCommentMessageCommentMessage);
        }
        if ((dirtyFlags & 275) != 0) {
            TextViewBindingAdapter.setText(this.nameText, valueOfUserFullNameUserFullName);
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
