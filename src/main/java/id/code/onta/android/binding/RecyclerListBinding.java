/*
 * Looks up six views of one layout and exposes them as fields; no variables or observables are
 * bound, so each binding pass only clears the dirty flag.
 */
package id.code.onta.android.binding;

import android.databinding.ViewDataBinding;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import id.code.onta.android.R;
import id.code.onta.android.component.view.UniformFrameErrorView;

public class RecyclerListBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.headerView, 1);
        sViewsWithIds.put(R.id.txtTitle, 2);
        sViewsWithIds.put(R.id.swipeRefresh, 3);
        sViewsWithIds.put(R.id.recyclerView, 4);
        sViewsWithIds.put(R.id.noMoreDataTxt, 5);
    }

    // bit set of bindings that still have to be evaluated; -1 means all
    private long dirtyFlags = -1L;
    public final UniformFrameErrorView errorView;
    public final FrameLayout headerView;
    public final TextView noMoreDataText;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout swipeRefresh;
    public final TextView titleText;

    public RecyclerListBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Zero observable slots. Only the root view at index 0 is found by binding tag and has
        // that tag cleared; the other five come from sViewsWithIds by resource id.
        super(bindingComponent, root, 0);
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.errorView = ((UniformFrameErrorView) bindings[0]);
        this.errorView.setTag(null);
        this.headerView = ((FrameLayout) bindings[1]);
        this.noMoreDataText = ((TextView) bindings[5]);
        this.recyclerView = ((RecyclerView) bindings[4]);
        this.swipeRefresh = ((SwipeRefreshLayout) bindings[3]);
        this.titleText = ((TextView) bindings[2]);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Nothing is ever registered for observation, so no field change can call for a rebind.
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only bit and executeBindings() tests none, so this just marks the binding as pending.
            this.dirtyFlags = 0x1L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction until the first executeBindings() call, and again after each
        // invalidateAll().
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // No variables exist, so every id is rejected.
        return false;
    }

    /**
     * Nothing to apply; the flags are only cleared so that hasPendingBindings() turns false.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
    }
}
