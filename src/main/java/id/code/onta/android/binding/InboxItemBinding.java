/*
 * Binds one inbox row: an inbox model, its actor user and a click command feed the date and
 * message texts, the selected state, an unread background tint and the avatar. Two observables are
 * tracked, slot 0 for the actor user and slot 1 for the inbox. Each change only sets bits in
 * dirtyFlags and requests a rebind, and executeBindings applies just the views whose bits are set.
 * The actor user is read from the inbox during each relevant pass and slot 0 is re-pointed at it
 * there, so avatar updates follow whichever user the inbox currently holds.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.component.GlideModule;
import id.code.onta.android.model.inbox.InboxModel;
import id.code.onta.android.model.user.UserModel;

public class InboxItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includes =
            null;
    private static final SparseIntArray sViewsWithIds =
            new SparseIntArray();

    static {
        // The view with id txtTitle is found by id rather than by tag and placed in slot 6 of the
        // mapped bindings.
        sViewsWithIds.put(R.id.txtTitle, 6);
    }

    // views
    public final android.view.View highlightView;
    public final android.widget.TextView subtitleText;
    public final android.widget.TextView extraText;
    private final android.widget.LinearLayout clickLayout;
    private final android.widget.LinearLayout colorLayout;
    private final de.hdodenhof.circleimageview.CircleImageView avatar;
    private final android.widget.TextView titleText;
    // variables
    private InboxModel inbox;
    private CommandHandler command;
    // listeners
    private CommandClickListener commandListener;
    // bits of the bindings that still have to be executed
    private long dirtyFlags = -1L;

    public InboxItemBinding(DataBindingComponent bindingComponent, View root) {
        // Two observable slots: 0 for the inbox's actor user, 1 for the inbox itself.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, includes, sViewsWithIds);
        this.highlightView = (android.view.View) bindings[2];
        this.highlightView.setTag(null);
        this.clickLayout = (android.widget.LinearLayout) bindings[0];
        this.clickLayout.setTag(null);
        this.colorLayout = (android.widget.LinearLayout) bindings[1];
        this.colorLayout.setTag(null);
        this.avatar = (de.hdodenhof.circleimageview.CircleImageView) bindings[3];
        this.avatar.setTag(null);
        this.titleText = (android.widget.TextView) bindings[5];
        this.titleText.setTag(null);
        this.subtitleText = (android.widget.TextView) bindings[4];
        this.subtitleText.setTag(null);
        // Slot 6 is the view located through sViewsWithIds, and unlike the others its tag is not
        // cleared; executeBindings binds no value to it.
        this.extraText = (android.widget.TextView) bindings[6];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x20 is in every mask in executeBindings, so it refreshes all bound views and
            // the click listener.
            dirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    public void setCommand(CommandHandler Command) {
        this.command = Command;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    public void setInbox(InboxModel Inbox) {
        // Observes the new inbox in slot 1, which the case 1 branch of onFieldChange handles.
        updateRegistration(1, Inbox);
        this.inbox = Inbox;
        synchronized (this) {
            // Bit 0x2 is in the masks for texts and selection (0x22), background (0x32) and avatar
            // (0x2b).
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(50);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the actor user and slot 1 the inbox; a true result makes the base class
        // schedule a rebind.
        switch (localFieldId) {
            case 0:
                return onChangeUser((UserModel) object, fieldId);
            case 1:
                return onChangeInbox((InboxModel) object, fieldId);
        }
        return false;
    }

    /**
     * For the actor user, 0 marks the whole user as bit 0x1 and 84 marks bit 0x8; both bits fall
     * only in the avatar mask 0x2b.
     */
    private boolean onChangeUser(UserModel user, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 84) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * For the inbox, 0 marks the whole inbox as 0x2 and 97 marks 0x10, which falls only in the
     * background mask 0x32. Date, message and selection have no own id, so they refresh only on a
     * whole-inbox change, setInbox or invalidateAll.
     */
    private boolean onChangeInbox(InboxModel inbox, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 97) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Copies and clears the flags under the lock, so bits set during this pass are kept
            // for the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // variable fields
        CommandHandler command = this.command;
        CommandClickListener clickListener = null;
        String profilePhoto = null;
        boolean inboxSelected = false;
        InboxModel inbox = this.inbox;
        String inboxMessage = null;
        String inboxFormattedDate = null;
        UserModel inboxActorUser = null;
        boolean inboxUnread = false;
        int selectableLayoutResBackground = 0;

        // variable fields
        if ((dirtyFlags & 0x24L) != 0 && command != null) {
            // One listener is created the first time and reused; later passes only swap its
            // command.
            if (commandListener == null) {
                commandListener = new CommandClickListener();
            }

            clickListener = commandListener.setCommand(command);
        }
        if ((dirtyFlags & 0x3bL) != 0) {

            // Unread picks colorPrimary30, while a read or null inbox picks transparent; the color
            // is resolved against colorLayout's resources and wrapped as a drawable further down.
            if ((dirtyFlags & 0x32L) != 0) {
                if (inbox != null) {
                    // read inbox.unread
                    inboxUnread = inbox.isUnread();
                }
                if ((dirtyFlags & 0x32L) != 0) {
                    dirtyFlags |= (inboxUnread) ? 0x80L : 0x40L;
                }
                // read inbox.unread ? R.color.colorPrimary30 : R.color.transparent
                selectableLayoutResBackground = getColorFromResource(colorLayout, (inboxUnread) ? R.color.colorPrimary30 : R.color.transparent);
            }
            if ((dirtyFlags & 0x22L) != 0) {

                // With a null inbox the texts stay null and the selection stays false.
                if (inbox != null) {
                    // read inbox.formattedDate
                    inboxFormattedDate = inbox.getFormattedDate();
                    // read inbox.message
                    inboxMessage = inbox.getMessage();
                    // read inbox.selected
                    inboxSelected = inbox.isSelected();
                }
            }
            if ((dirtyFlags & 0x2bL) != 0) {

                if (inbox != null) {
                    // read inbox.actorUser
                    inboxActorUser = inbox.getActorUser();
                }
                // Re-points slot 0 at the current actor user, or stops observing when it is null,
                // so a user swapped into the inbox is watched from then on. Example: a change of
                // user property 84 sets 0x8, this block runs, and only the avatar reloads.
                updateRegistration(0, inboxActorUser);


                if (inboxActorUser != null) {
                    // read inbox.actorUser.profilePhoto
                    profilePhoto = inboxActorUser.getProfilePhoto();
                }
            }
        }
        // fields
        if ((dirtyFlags & 0x22L) != 0) {
            // The highlight view and the click layout receive the same selected flag.
            GlideModule.setSelectedState(this.highlightView, inboxSelected);
            GlideModule.setSelectedState(this.clickLayout, inboxSelected);
            TextViewBindingAdapter.setText(this.titleText, inboxFormattedDate);
            TextViewBindingAdapter.setText(this.subtitleText, inboxMessage);
        }
        if ((dirtyFlags & 0x24L) != 0) {
            // A null command passes null here, removing any earlier listener.
            this.clickLayout.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            ViewBindingAdapter.setBackground(this.colorLayout, Converters.convertColorToDrawable(selectableLayoutResBackground));
        }
        if ((dirtyFlags & 0x2bL) != 0) {
            // With no actor user, profilePhoto stays null and that null is handed to the loader.
            GlideModule.loadImage(this.avatar, profilePhoto);
        }
    }

    /**
     * Forwards clicks to the current command; the reused instance lets a new command take effect
     * without a new listener.
     */
    public static class CommandClickListener implements View.OnClickListener {
        private CommandHandler command;

        public CommandClickListener setCommand(CommandHandler command) {
            this.command = command;
            // A null command yields null so the caller clears the view's listener.
            return command == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            // Only reached with a non-null command, since executeBindings attaches this listener
            // only then.
            this.command.onCommandExecuted(view);
        }
    }
}
