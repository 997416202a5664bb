/*
 * Binds a refreshable list layout whose root is an error view holding a swipe-to-refresh container
 * and a recycler view. It sets no values on its views: executeBindings only takes and clears the
 * dirty flags, and callers drive the views through the exposed fields.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.component.view.UniformFrameErrorView;

public class RefreshableListBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewIds;
    private CommandHandler handler;
    private long dirtyFlags = -1L;
    public final UniformFrameErrorView errorView;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout swipeRefresh;

    public RefreshableListBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The root, index 0, is found by its layout tag, which is then cleared. The refresh
        // container and the list, indices 1 and 2, are found through viewIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, includes, viewIds);
        this.errorView = (id.code.onta.android.component.view.UniformFrameErrorView) bindings[0];
        this.errorView.setTag(null);
        this.recyclerView = (android.support.v7.widget.RecyclerView) bindings[2];
        this.swipeRefresh = (android.support.v4.widget.SwipeRefreshLayout) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the all-ones starting value. Bit 0x2 keeps hasPendingBindings true until
            // the next executeBindings clears it.
            dirtyFlags = 0x2L;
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
        // No variables are declared, so every id is rejected with false.
        return false;
    }

    public void setHandler(CommandHandler Handler) {
        this.handler = Handler;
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
        // With no observables registered, field changes never request a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    static {
        viewIds = new SparseIntArray();
        // These indices must agree with the casts in the constructor: 1 is read as a
        // SwipeRefreshLayout and 2 as a RecyclerView.
        viewIds.put(R.id.swipeRefresh, 1);
        viewIds.put(R.id.recyclerView, 2);
    }

}
