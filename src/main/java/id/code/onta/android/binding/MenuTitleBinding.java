/*
 * Shows a menu title model's title in a text view. setMenuTitle registers the model as observable
 * slot 0, marks bit 0x1 and asks for a rebind. Later property events arrive through onFieldChange,
 * which maps them to bits 0x1 or 0x2, while invalidateAll uses 0x4. executeBindings reads and
 * clears the bits, and when any of the three is set it copies the title into the text view, using
 * null when no model is bound.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.code.onta.android.model.MenuTitleModel;

public class MenuTitleBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    public final LinearLayout layoutMenu;

    private final TextView tvMenuTitle;

    private long mDirtyFlags = 0xffffffffffffffffL;
    private MenuTitleModel mMenuTitle;

    public MenuTitleBinding(DataBindingComponent bindingComponent, View root) {
        // The count of 1 reserves the single observable slot that setMenuTitle fills with
        // updateRegistration(0, ...).
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.layoutMenu = (LinearLayout) bindings[0];
        this.layoutMenu.setTag(null);
        this.tvMenuTitle = (TextView) bindings[1];
        this.tvMenuTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        id.code.onta.android.model.MenuTitleModel menuTitle = mMenuTitle;
        String menuTitleTitle = null;

        // Mask 0x7 covers all three bits, so any model swap, property event or full invalidation
        // rereads the title. For example, a fieldId 95 event sets 0x2, and 0x2 & 0x7 is nonzero.
        if ((dirtyFlags & 0x7L) != 0) {
                if (menuTitle != null) {
                    menuTitleTitle = menuTitle.getTitle();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // A null title, coming from a null model, is handed to the adapter as is, so unbinding
            // the model blanks the text.
            TextViewBindingAdapter.setText(this.tvMenuTitle, menuTitleTitle);
        }
    }

    public void setMenuTitle(MenuTitleModel MenuTitle) {
        // Registering before storing moves observation from any previous model to this one, so
        // changes on the old model stop reaching onFieldChange.
        updateRegistration(0, MenuTitle);
        this.mMenuTitle = MenuTitle;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(67);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeMenuTitle((MenuTitleModel) object, fieldId);
        }
        return false;
    }
    /**
     * fieldId 0 marks the whole model changed as bit 0x1, and fieldId 95 marks bit 0x2. Any other
     * id returns false and marks nothing.
     */
    private boolean onChangeMenuTitle(MenuTitleModel MenuTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 95) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returns false for every id, so the model can only be supplied through setMenuTitle.
        return false;
    }
}
