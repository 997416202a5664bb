/*
 * Binds one user row: a user model and a click command drive the avatar, a status icon, the name
 * and last-location texts, and two included tag layouts that receive the same user. The user is
 * observed in slot 0; setters and field changes set bits in dirtyFlags and request a rebind.
 * executeBindings applies the views whose bits are set, hands the user to the two included
 * bindings, then runs their pending bindings. invalidateAll and hasPendingBindings also reach into
 * those included bindings, so the row counts as dirty while either of them is.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.component.GlideModule;
import id.code.onta.android.model.user.UserModel;

public class UserItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includes =
            new ViewDataBinding.IncludedLayouts(8);
    private static final SparseIntArray sViewsWithIds =
            null;

    static {
        // Inside view slot 1 (bottomLayout), the layouts view_tag_admin and view_tag_owner are
        // included, and their bindings land in slots 6 and 7 of the eight mapped entries.
        includes.setIncludes(1, new String[]{"view_tag_admin", "view_tag_owner"},
                new int[]{6, 7},
                new int[]{R.layout.view_tag_admin,
                        R.layout.view_tag_owner});
    }

    // views
    private final android.widget.LinearLayout topLayout;
    private final android.widget.LinearLayout bottomLayout;
    private final UserVisibilityBinding adminTag;
    private final UserAvailabilityBinding ownerTag;
    private final de.hdodenhof.circleimageview.CircleImageView avatar;
    private final android.widget.ImageView statusIcon;
    private final android.widget.TextView nameText;
    private final android.widget.TextView emailText;
    // variables
    private UserModel user;
    private CommandHandler command;
    // listeners
    private CommandClickListener commandListener;
    // bits of the bindings that still have to be executed
    private long dirtyFlags = -1L;

    public UserItemBinding(DataBindingComponent bindingComponent, View root) {
        // One observable slot, used for the user model.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 8, includes, sViewsWithIds);
        this.topLayout = (android.widget.LinearLayout) bindings[0];
        this.topLayout.setTag(null);
        this.bottomLayout = (android.widget.LinearLayout) bindings[1];
        this.bottomLayout.setTag(null);
        this.adminTag = (UserVisibilityBinding) bindings[6];
        // Registers the included binding as a child of this one; the same is done for ownerTag.
        setContainedBinding(this.adminTag);
        this.ownerTag = (UserAvailabilityBinding) bindings[7];
        setContainedBinding(this.ownerTag);
        this.avatar = (de.hdodenhof.circleimageview.CircleImageView) bindings[2];
        this.avatar.setTag(null);
        this.statusIcon = (android.widget.ImageView) bindings[3];
        this.statusIcon.setTag(null);
        this.nameText = (android.widget.TextView) bindings[4];
        this.nameText.setTag(null);
        this.emailText = (android.widget.TextView) bindings[5];
        this.emailText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x10 is part of every mask in executeBindings and is the only bit that applies
            // the avatar background.
            dirtyFlags = 0x10L;
        }
        // Full invalidation also reaches the included bindings, so they rebind on the next pass
        // too.
        this.adminTag.invalidateAll();
        this.ownerTag.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in either included binding counts as pending for the whole row.
        if (adminTag.hasPendingBindings()) {
            return true;
        }
        if (ownerTag.hasPendingBindings()) {
            return true;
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
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    public void setUser(UserModel User) {
        // Moves observation in slot 0 to the new user, dropping the previous one.
        updateRegistration(0, User);
        this.user = User;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(65);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeUser((UserModel) object, fieldId);
        }
        return false;
    }

    /**
     * 0 marks the whole user as 0x1; 84 marks 0x4 for the avatar photo (mask 0x15); 42 marks 0x8
     * for the name text (mask 0x19). The last-location text, status icon and tags use mask 0x11,
     * so they refresh only on a whole-user change, setUser or invalidateAll.
     */
    private boolean onChangeUser(UserModel user, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 84) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 42) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Copies and clears the flags under the lock, so a change arriving during this pass
            // triggers another one.
            this.dirtyFlags = 0;
        }
        // variable fields
        CommandHandler command = this.command;
        CommandClickListener clickListener = null;
        UserModel user = this.user;
        String lastLocationName = null;
        String profilePhoto = null;
        String name = null;

        // variable fields
        if ((dirtyFlags & 0x12L) != 0 && command != null) {
            // One listener is created the first time and kept; later passes only swap its command.
            if (commandListener == null) {
                commandListener = new CommandClickListener();
            }

            clickListener = commandListener.setCommand(command);
        }
        if ((dirtyFlags & 0x1dL) != 0) {

            if ((dirtyFlags & 0x11L) != 0) {

                if (user != null) {
                    // read user.lastLocationName
                    lastLocationName = user.getLastLocationName();
                }
            }
            if ((dirtyFlags & 0x15L) != 0) {

                if (user != null) {
                    // read user.profilePhoto
                    profilePhoto = user.getProfilePhoto();
                }
            }
            if ((dirtyFlags & 0x19L) != 0) {

                if (user != null) {
                    // read user.fullName
                    name = user.getFullName();
                }
            }
        }
        // fields
        if ((dirtyFlags & 0x12L) != 0) {
            this.topLayout.setOnClickListener(clickListener);
        }
        // Example: a change of user property 42 sets only 0x8, so this block is skipped and only
        // nameText is updated; the tags and status icon keep their last values.
        if ((dirtyFlags & 0x11L) != 0) {
            // The included bindings get the same user object, which may be null.
            this.adminTag.setUser(user);
            this.ownerTag.setUser(user);
            GlideModule.loadUserAvatar(this.statusIcon, user);
            TextViewBindingAdapter.setText(this.emailText, lastLocationName);
        }
        // Bit 0x10 is set only by invalidateAll, so the gray circle background is applied on the
        // first pass after construction and on any later full invalidation, not on user changes.
        if ((dirtyFlags & 0x10L) != 0) {
            GlideModule.setBackgroundDrawable((View) this.avatar, R.drawable.bg_circle_gray);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            GlideModule.loadImageOrPlaceholder(this.avatar, profilePhoto);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            TextViewBindingAdapter.setText(this.nameText, name);
        }
        // Runs the included bindings after they received the user above, so the tags reflect it in
        // this same pass.
        executeBindingsOn(this.adminTag);
        executeBindingsOn(this.ownerTag);
    }

    /**
     * Forwards clicks on topLayout to the current command; attached only when a command is set.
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
            this.command.onCommandExecuted(view);
        }
    }
}
