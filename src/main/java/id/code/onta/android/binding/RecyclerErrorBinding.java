/*
 * Wraps an error-view frame that holds a recycler view, and exposes both views to callers. No data
 * reaches the views: executeBindings only takes and clears the dirty bits, so each pass leaves the
 * views untouched.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.component.view.UniformFrameErrorView;

public class RecyclerErrorBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Only the recycler view needs an id lookup; the root error view is slot 0.
        sViewsWithIds.put(R.id.recyclerView, 1);
    }

    public final UniformFrameErrorView errorView;

    public final RecyclerView recyclerView;

    private long mDirtyFlags = 0xffffffffffffffffL;
    private CommandHandler mHandler;

    public RecyclerErrorBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Two slots: the root in slot 0, found without the table, and the recycler view in slot 1,
        // found through it.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.errorView = (UniformFrameErrorView) bindings[0];
        this.errorView.setTag(null);
        // No setTag call follows here, unlike the root above, because this view is reached through
        // its id.
        this.recyclerView = (RecyclerView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Bit 0x2 is the full-invalidation bit here; the pass that follows only clears it.
                mDirtyFlags = 0x2L;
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
    }

    public void setHandler(CommandHandler Handler) {
        this.mHandler = Handler;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }
}
