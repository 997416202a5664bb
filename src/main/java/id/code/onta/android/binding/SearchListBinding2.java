/*
 * Holds typed references to a search list's views under a LinearLayout root: the search field and
 * its card, an error view, a swipe-to-refresh container and a recycler view. It binds no variables
 * and observes nothing, so executeBindings only takes and clears the dirty flags without touching
 * any view. Callers work with the public view fields directly.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import id.code.onta.android.R;
import id.code.onta.android.component.view.UniformFrameErrorView;

public class SearchListBinding2 extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * All five views are found by id and fill slots 1 to 5; slot 0 is the root LinearLayout.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.layoutSearch, 1);
        sViewsWithIds.put(R.id.editTextSearch, 2);
        sViewsWithIds.put(R.id.errorView, 3);
        sViewsWithIds.put(R.id.swipeRefresh, 4);
        sViewsWithIds.put(R.id.recyclerView, 5);
    }
    // views
    public final EditText searchInput;
    public final UniformFrameErrorView errorView;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout swipeRefresh;
    public final CardView searchCard;
    private final LinearLayout searchLayout;

    public SearchListBinding2(DataBindingComponent bindingComponent, View root) {
        // Zero observables, so onFieldChange never receives a slot to report.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.searchInput = (EditText) bindings[2];
        this.errorView = (UniformFrameErrorView) bindings[3];
        this.searchCard = (CardView) bindings[1];
        this.searchLayout = (LinearLayout) bindings[0];
        this.searchLayout.setTag(null);
        this.recyclerView = (RecyclerView) bindings[5];
        this.swipeRefresh = (SwipeRefreshLayout) bindings[4];
        setRootTag(root);
        // rerun execute method after dirty values being initialized
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // The bit only makes hasPendingBindings report true until the next executeBindings
            // clears it; no shown code tests which bit is set.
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
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flags is the whole pass; with no bound expressions there is nothing to push
        // into the views.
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

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
