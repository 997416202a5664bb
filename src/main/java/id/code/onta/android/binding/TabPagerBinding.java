/*
 * Captures the root layout, a tab strip and a nested view pager from an inflated layout and
 * exposes the last two. It has no variables or observed fields, so a rebind only clears the
 * pending flag.
 */
package id.code.onta.android.binding;

import android.databinding.ViewDataBinding;
import android.support.design.widget.TabLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import id.code.onta.android.R;
import id.code.onta.android.component.view.NestedViewPager;

public class TabPagerBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Both child views are found by layout id and go into slots 1 and 2 of the three-slot
        // captured array; slot 0 is the root.
        sViewsWithIds.put(R.id.tabLayout, 1);
        sViewsWithIds.put(R.id.viewPager, 2);
    }

    public final TabLayout tabLayout;
    public final NestedViewPager viewPager;
    private final LinearLayout rootLayout;
    private long mDirtyFlags = -1;

    public TabPagerBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Zero observed-field slots, which matches onFieldChange ignoring every change.
        super(bindingComponent, root, 0);
        Object[] views = ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) views[0];
        this.rootLayout.setTag(null);
        this.tabLayout = (TabLayout) views[1];
        this.viewPager = (NestedViewPager) views[2];
        this.setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // This is the only flag; it keeps hasPendingBindings true until the first
            // executeBindings clears it.
            this.mDirtyFlags = 0x1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }
}
