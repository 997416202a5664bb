/*
 * Binds a user and a command handler to a profile card: the profile photo loads into the round
 * avatar, the user object drives the background image, the full name and location label fill two
 * text views, and the handler becomes the click listener on the card container. setUser registers
 * the user in slot 0, so its property changes arrive through onFieldChange and mark only the bits
 * for the views they affect. executeBindings snapshots and clears the bits under the lock, reads
 * just the values whose masks match, then applies them.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.component.GlideModule;
import id.code.onta.android.model.user.UserModel;

public class UserCardBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No id map: all five views are found by binding tag, and each has its tag cleared below.
     */
    private static final SparseIntArray sViewsWithIds = null;

    private final LinearLayout container;
    private final CircleImageView avatar;
    private final ImageView background;
    private final TextView nameText;
    public final TextView dateText;

    /**
     * Bit map: 0x1 user replaced, 0x2 handler, 0x4 avatar photo, 0x8 name, 0x10 location, 0x20
     * full rebind; -1 until invalidateAll narrows it.
     */
    private long mDirtyFlags = -1;

    private UserModel user;
    private CommandHandler commandHandler;

    public UserCardBinding(DataBindingComponent bindingComponent, View root) {
        // One observable slot, 0, for the user.
        super(bindingComponent, root, 1);

        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        container = (LinearLayout) bindings[0];
        container.setTag(null);
        avatar = (CircleImageView) bindings[1];
        avatar.setTag(null);
        background = (ImageView) bindings[2];
        background.setTag(null);
        nameText = (TextView) bindings[3];
        nameText.setTag(null);
        dateText = (TextView) bindings[4];
        dateText.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x20 is in every mask checked in executeBindings, so all five views refresh.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // No variable id is accepted; use the typed setters.
        return false;
    }

    public void setCommandHandler(CommandHandler handler) {
        this.commandHandler = handler;
        synchronized (this) {
            // Bit 0x2 appears only in the click mask 0x22, so a new handler reloads no image or
            // text.
            mDirtyFlags |= 2;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    public void setUser(UserModel user) {
        // Registers the new user in slot 0 before storing it, so later changes on that user are
        // observed.
        updateRegistration(0, user);
        this.user = user;
        synchronized (this) {
            // Bit 0x1 is in every user-driven mask, so a new user refreshes the avatar,
            // background, name and location.
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(100);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onUserChanged((UserModel) object, fieldId);
        }
        return false;
    }

    // field ids come from the generated BR class
    private boolean onUserChanged(UserModel model, int fieldId) {
        // fieldId 0 marks the same bit as setUser; each other id marks one bit tested by a single
        // view's mask; unknown ids return false.
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            case 84:
                synchronized (this) {
                    mDirtyFlags |= 4;
                }
                return true;
            case 42:
                synchronized (this) {
                    mDirtyFlags |= 8;
                }
                return true;
            case 25:
                synchronized (this) {
                    mDirtyFlags |= 16;
                }
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Snapshot and clear, so changes during the pass set bits for the next one.
            mDirtyFlags = 0;
        }

        CommandHandler commandHandler = this.commandHandler;
        String profilePhoto = null;
        java.lang.String fullName = null;
        java.lang.String locationLabel = null;
        UserCardClickListener userCardClickListener = null;
        UserModel user = this.user;

        if ((dirtyFlags & 0x22L) != 0) {
            // Without a handler the local stays null, and the container's listener is removed
            // below; the cached listener is reused.
            if (commandHandler != null) {
                if (this.clickListener == null) {
                    this.clickListener = new UserCardClickListener();
                }
                userCardClickListener = this.clickListener.withHandler(commandHandler);
            }
        }

        // 0x3d covers every user-derived bit but not the handler bit, so a handler-only pass reads
        // nothing from the user.
        if ((dirtyFlags & 0x3dL) != 0) {
            if ((dirtyFlags & 0x25L) != 0) {
                if (user != null) {
                    profilePhoto = user.getProfilePhoto();
                }
            }
            // Example: a name change gives dirtyFlags 0x8; 0x8 & 0x29 is nonzero so the full name
            // is read and set, while 0x8 & 0x25, 0x8 & 0x31 and 0x8 & 0x21 are zero, so images and
            // location are untouched.
            if ((dirtyFlags & 0x29L) != 0) {
                if (user != null) {
                    fullName = user.getFullName();
                }
            }
            if ((dirtyFlags & 0x31L) != 0) {
                if (user != null) {
                    locationLabel = user.getLocationLabel();
                }
            }
        }

        if ((dirtyFlags & 0x22L) != 0) {
            this.container.setOnClickListener(userCardClickListener);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            GlideModule.loadImageOrPlaceholder(this.avatar, profilePhoto);
        }
        // The mask 0x21 has no per-property bit, so the background reloads only when the user is
        // replaced or on a full rebind, and it receives the whole user, possibly null.
        if ((dirtyFlags & 0x21L) != 0) {
            GlideModule.loadUserAvatar(this.background, user);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            TextViewBindingAdapter.setText(this.nameText, fullName);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // The location label is written into the view named dateText.
            TextViewBindingAdapter.setText(this.dateText, locationLabel);
        }
    }

    private UserCardClickListener clickListener;

    public static class UserCardClickListener implements android.view.View.OnClickListener {

        private id.code.commons.android.CommandHandler handler;

        public UserCardClickListener withHandler(id.code.commons.android.CommandHandler handler) {
            this.handler = handler;
            // Null for a null handler, so the caller installs no listener; executeBindings only
            // passes a non-null one.
            return (handler == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            // Passes the clicked card view to the current handler.
            this.handler.onCommandExecuted(view);
        }
    }
}
