/*
 * Binds the profile dialog layout to a UserModel and a CommandHandler. It shows the user's avatar,
 * full name, bio and last location name, and routes clicks on the camera, video and gallery views
 * to the handler. setUser registers the model as an observable, so field change events come back
 * through onFieldChange and onUserChanged, which set only the dirty bits of the fields that
 * changed. executeBindings then takes and clears those bits under the lock and updates just the
 * views whose mask matches. The pager, indicator, progress bar and containers are exposed as
 * fields for callers to drive.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import id.code.commons.android.CommandHandler;
import id.code.commons.android.view.ViewPagerIndicator;
import id.code.onta.android.R;
import id.code.onta.android.component.GlideModule;
import id.code.onta.android.model.user.UserModel;

public class ProfileDialogBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewIds;
    private ProfileClickListener clickListener;
    private CommandHandler handler;
    private UserModel user;
    // Bits: 0x1 user, 0x2 handler, 0x4 user name, 0x8 user location, 0x10 static bindings
    private long dirtyFlags = -1L;
    public final View cameraButton;
    public final View videoButton;
    public final View galleryButton;
    public final LinearLayout childContainer;
    public final ImageView avatarView;
    private final CardView cardView;
    private final TextView nameView;
    private final TextView locationView;
    private final TextView bioView;
    public final ProgressBar progressBar;
    public final FrameLayout tagContainer;
    public final ViewPager photoPager;
    public final ViewPagerIndicator photoIndicator;

    public ProfileDialogBinding(DataBindingComponent bindingComponent, View root) {
        // The last argument reserves one observable slot, which setUser fills at slot 0 with the
        // user.
        super(bindingComponent, root, 1);
        // Finds 13 views. Indices 0 to 7 are found by layout tags, and those tags are cleared
        // below. Indices 8 to 12 are found through the ids in viewIds and get no setTag call.
        final Object[] bindings = mapBindings(bindingComponent, root, 13, includes, viewIds);
        this.cameraButton = (android.view.View) bindings[6];
        this.cameraButton.setTag(null);
        this.videoButton = (android.view.View) bindings[5];
        this.videoButton.setTag(null);
        this.galleryButton = (android.view.View) bindings[7];
        this.galleryButton.setTag(null);
        this.childContainer = (android.widget.LinearLayout) bindings[8];
        this.avatarView = (android.widget.ImageView) bindings[1];
        this.avatarView.setTag(null);
        this.cardView = (android.support.v7.widget.CardView) bindings[0];
        this.cardView.setTag(null);
        this.nameView = (android.widget.TextView) bindings[2];
        this.nameView.setTag(null);
        this.locationView = (android.widget.TextView) bindings[3];
        this.locationView.setTag(null);
        this.bioView = (android.widget.TextView) bindings[4];
        this.bioView.setTag(null);
        this.progressBar = (android.widget.ProgressBar) bindings[11];
        this.tagContainer = (android.widget.FrameLayout) bindings[12];
        this.photoPager = (android.support.v4.view.ViewPager) bindings[9];
        this.photoIndicator = (id.code.commons.android.view.ViewPagerIndicator) bindings[10];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only the static bit is set, yet every mask in executeBindings includes 0x10, so the
            // first pass fills all views. For example, 0x10 & 0x15 is nonzero, so the name is set
            // even before any user exists, and it is set to null.
            dirtyFlags = 0x10L;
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

    public void setHandler(CommandHandler Handler) {
        this.handler = Handler;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    public void setUser(UserModel User) {
        // Moves the observer in slot 0 from the previous user to this one, so changes on an old
        // user no longer mark this binding dirty.
        updateRegistration(0, User);
        this.user = User;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(100);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onUserChanged((id.code.onta.android.model.user.UserModel) object, fieldId);
        }
        return false;
    }

    private boolean onUserChanged(UserModel User, int fieldId) {
        // Field id 0 marks the whole user dirty, while 42 and 26 set only the name and location
        // bits from the legend above. Any other field returns false, so nothing is rebound.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 42) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 26) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        CommandHandler handlerValue = this.handler;
        UserModel userValue = this.user;
        // Click listeners are reset when the handler changes or on the static pass, which is what
        // mask 0x12 selects.
        long dirtyFlagsHandler = dirtyFlags & 0x12L;
        ProfileClickListener handlerClickListener;
        if (dirtyFlagsHandler != 0 && handlerValue != null) {
            if (clickListener == null) {
                clickListener = new ProfileClickListener();
            }
            handlerClickListener = clickListener.setValue(handlerValue);
        } else {
            handlerClickListener = null;
        }
        String userName = null;
        String userBio = null;
        String userLocation = null;
        // 0x1d covers the user, name, location and static bits, so a pass with only the handler
        // bit 0x2 skips all three reads.
        if ((dirtyFlags & 0x1dL) != 0) {
            // Example: a name-only change gives flags 0x4. 0x4 & 0x15 is nonzero, so the name is
            // read. 0x4 & 0x11 and 0x4 & 0x19 are zero, so the bio and location keep their old
            // text.
            if ((dirtyFlags & 0x15L) != 0 && userValue != null) {
                userName = userValue.getFullName();
            }
            if ((dirtyFlags & 0x11L) != 0 && userValue != null) {
                // A user without a profile shows a null bio instead of throwing.
                userBio = (userValue.getProfile() == null ? null : userValue.getProfile().getAbout());
            }
            if ((dirtyFlags & 0x19L) != 0 && userValue != null) {
                userLocation = userValue.getLastLocationName();
            }
        }
        // A null handler leaves handlerClickListener null here, which removes the listeners from
        // all three views.
        if (dirtyFlagsHandler != 0) {
            this.cameraButton.setOnClickListener(handlerClickListener);
            this.videoButton.setOnClickListener(handlerClickListener);
            this.galleryButton.setOnClickListener(handlerClickListener);
        }
        if ((dirtyFlags & 0x11L) != 0) {
            // The avatar is reloaded only on a whole-user change or the static pass, and it can be
            // passed a null user.
            GlideModule
                    .loadUserAvatar(this.avatarView, userValue);
            TextViewBindingAdapter.setText(this.bioView, userBio);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            TextViewBindingAdapter.setText(this.nameView, userName);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            TextViewBindingAdapter.setText(this.locationView, userLocation);
        }
    }

    public static ProfileDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ProfileDialogBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.dialog_profile, null, false), bindingComponent);
    }

    public static ProfileDialogBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry the tag the layout gives dialog_profile. Any other view, or a view
        // with a null tag, raises a RuntimeException.
        if (!"layout/dialog_profile_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ProfileDialogBinding(bindingComponent, view);
    }

    static {
        viewIds = new SparseIntArray();
        // Maps view ids to binding indices 8 to 12, the slots the constructor reads for views
        // found by id. Each index must agree with the cast applied to it there.
        viewIds.put(R.id.childContainer, 8);
        viewIds.put(R.id.viewPager, 9);
        viewIds.put(R.id.viewPagerIndicator, 10);
        viewIds.put(R.id.progressBar, 11);
        viewIds.put(R.id.tagContainer, 12);
    }

    public static class ProfileClickListener implements View.OnClickListener {
        private CommandHandler handler;

        public ProfileClickListener setValue(CommandHandler value) {
            this.handler = value;
            // Returning null for a null handler makes executeBindings clear the listeners with the
            // same call.
            return ((value) == (null)) ? (null) : (this);
        }

        @Override
        public void onClick(View arg0) {
            // All three views share this listener, so the handler receives the clicked view to
            // tell them apart.
            this.handler.onCommandExecuted(arg0);
        }
    }
}
