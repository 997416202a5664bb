/*
 * Wraps a layout whose only bound view is the root frame, kept privately as container. Nothing is
 * bound: the pass just clears the dirty bits, so hasPendingBindings turns false after the first
 * pass. setVariable and onFieldChange refuse everything.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

public class FrameContainerBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    /**
     * Null because the one mapped view is the root in slot 0, which needs no id lookup.
     */
    private static final SparseIntArray sViewsWithIds = null;

    private final FrameLayout container;

    private long mDirtyFlags = 0xffffffffffffffffL;

    public FrameContainerBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.container = (FrameLayout) bindings[0];
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x1L;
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
        // The snapshot and reset happen under the same lock that invalidateAll writes under, so
        // the flags end at zero here with nothing else to apply.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // This layout has no variables.
    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }
}
