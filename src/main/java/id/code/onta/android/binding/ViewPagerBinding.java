/*
 * Binds a layout of a view pager and its page indicator inside a frame root. It has no variables
 * and sets nothing on its views, so callers drive both through the exposed fields. executeBindings
 * only takes and clears the dirty flags.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import id.code.commons.android.view.ViewPagerIndicator;
import id.code.onta.android.R;

public class ViewPagerBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewIds;
    private long dirtyFlags = -1L;
    private final FrameLayout rootLayout;
    public final ViewPager viewPager;
    public final ViewPagerIndicator viewPagerIndicator;

    public ViewPagerBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The root, index 0, is found by layout tag and has its tag cleared. The pager and
        // indicator, indices 1 and 2, are found by the ids in viewIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, includes, viewIds);
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.viewPager = (android.support.v4.view.ViewPager) bindings[1];
        this.viewPagerIndicator = (id.code.commons.android.view.ViewPagerIndicator) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites the all-ones starting value. Bit 0x1 only makes hasPendingBindings report
            // true until executeBindings clears it.
            dirtyFlags = 0x1L;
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
        // No variables exist here, so every id is rejected with false.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so field changes never request a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    static {
        viewIds = new SparseIntArray();
        // These indices must agree with the constructor's casts: 1 is read as a ViewPager and 2 as
        // a ViewPagerIndicator.
        viewIds.put(R.id.viewPager, 1);
        viewIds.put(R.id.viewPagerIndicator, 2);
    }
}
