/*
 * Shows a single TextView only when the bound UserModel passes isAdmin and fails isVisible, and
 * hides it otherwise, including when no user is set. setUser registers the user for change
 * notices. Whole-object changes and property ids 3 and 77 each set their own dirty bit, and
 * invalidateAll sets 0x8. All four bits fall inside the 0xf mask that recomputes the visibility.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import id.code.onta.android.model.user.UserModel;

public class UserVisibilityBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final TextView text;
    // variables
    private UserModel user;

    public UserVisibilityBinding(DataBindingComponent bindingComponent, View root) {
        // One tracked observable, the user, in slot 0.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.text = (TextView) bindings[0];
        this.text.setTag(null);
        setRootTag(root);
        // rerun execute method after dirty values being initialized
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x8L;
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
        return false;
    }

    public void setUser(UserModel User) {
        updateRegistration(0, User);
        this.user = User;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(65);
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

    /**
     * Maps change ids to bits: 0 to 0x1, 3 to 0x2 and 77 to 0x4. executeBindings tests them
     * together under mask 0xf, so the separate bits decide only whether a rebind happens, not what
     * it updates. Unlisted ids return false.
     */
    private boolean onUserChanged(UserModel User, int fieldId) {
        // field id 0 stands for all properties of the user
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 3) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 77) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // variables
        final UserModel user = this.user;
        // Example: an admin whose isVisible returns true gives showText false, so the text goes
        // GONE; a non-admin goes GONE without isVisible being called.
        int textVisibility = View.VISIBLE;
        if ((dirtyFlags & 0xfL) != 0) {
            // The && below calls isVisible only when userEligible is true, which requires a
            // non-null user, so a null user never reaches that call.
            final boolean userEligible = (user != null) ? user.isAdmin() : false;
            // the text is shown only for eligible users that are not available
            final boolean showText = userEligible && !user.isVisible();
            if (!showText) {
                textVisibility = View.GONE;
            }
        }
        // batch finished
        if ((dirtyFlags & 0xfL) != 0) {
            this.text.setVisibility(textVisibility);
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
