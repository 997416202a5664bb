/*
 * Shows or hides a single TextView based on a UserModel. The text is visible when the user's
 * isVisible returns true, and gone otherwise, including when no user is set. setUser registers the
 * user for change notices and sets bit 0x1, a user property change sets 0x1 or 0x2, and
 * invalidateAll sets 0x4. Any of these bits makes executeBindings recompute the visibility.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import id.code.onta.android.model.user.UserModel;

public class UserAvailabilityBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    private final TextView text;
    // variables
    private UserModel user;

    public UserAvailabilityBinding(DataBindingComponent bindingComponent, View root) {
        // The user is the one tracked observable, in slot 0.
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
            // Bit 0x4 falls inside mask 0x7, so a full pass recomputes the visibility.
            mDirtyFlags = 0x4L;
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
     * Field id 0, a whole-object change, sets 0x1, and id 77 sets 0x2; both lie inside mask 0x7,
     * so either re-runs the visibility. Other ids return false and cause no rebind.
     */
    private boolean onUserChanged(UserModel User, int fieldId) {
        // field id 0 stands for all properties of the user
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 77) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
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
        // Starts as VISIBLE and becomes GONE only when recomputed for a null user or one whose
        // isVisible is false. Example: setUser(null) sets dirtyFlags to 0x1, and 0x1 & 0x7 is
        // nonzero. The user is null, so the flag is false and the text is set to GONE.
        int textVisibility = View.VISIBLE;
        if ((dirtyFlags & 0x7L) != 0) {
            final boolean userAvailable = (user != null) ? user.isVisible() : false;
            if (!userAvailable) {
                textVisibility = View.GONE;
            }
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {
            this.text.setVisibility(textVisibility);
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
