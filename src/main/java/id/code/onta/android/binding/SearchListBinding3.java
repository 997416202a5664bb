/*
 * Looks up the views of a list layout and makes one command handler the click listener of two of
 * them. setCommandHandler() stores the handler, sets bit 0x1 and requests a rebind, while
 * invalidateAll() sets 0x2. executeBindings() clears the flags and, if either bit was set,
 * attaches a shared ClickListener to both views or, for a null handler, removes their listeners.
 */
package id.code.onta.android.binding;

import android.databinding.ViewDataBinding;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.component.view.UniformFrameErrorView;

public class SearchListBinding3 extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views listed here, indexes 3 to 6, are found by resource id and keep their tags; searchInput
     * gets no text binding or watcher.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.txtInfo, 3);
        sViewsWithIds.put(R.id.txtSearch, 4);
        sViewsWithIds.put(R.id.swipeRefresh, 5);
        sViewsWithIds.put(R.id.recyclerView, 6);
    }

    public final FrameLayout filterView;
    public final UniformFrameErrorView errorView;
    public final LinearLayout searchLayout;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout swipeRefresh;
    public final TextView txtSearchLabel;
    public final EditText searchInput;
    private CommandHandler handler;
    // bit set of bindings that still have to be evaluated; -1 means all
    private long dirtyFlags = -1L;

    public SearchListBinding3(android.databinding.DataBindingComponent bindingComponent, View root) {
        // No observable slots; the tagged views at indexes 0 to 2 have their binding tags cleared
        // after lookup.
        super(bindingComponent, root, 0);
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.filterView = ((FrameLayout) bindings[2]);
        this.filterView.setTag(null);
        this.errorView = ((UniformFrameErrorView) bindings[0]);
        this.errorView.setTag(null);
        this.searchLayout = ((LinearLayout) bindings[1]);
        this.searchLayout.setTag(null);
        this.recyclerView = ((RecyclerView) bindings[6]);
        this.swipeRefresh = ((SwipeRefreshLayout) bindings[5]);
        this.txtSearchLabel = ((TextView) bindings[3]);
        this.searchInput = ((EditText) bindings[4]);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Nothing is registered for observation, so this always reports no change.
        return false;
    }

    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x2L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    /**
     * Even the same handler or null forces a rebind; null clears both click listeners on the next
     * pass.
     */
    public void setCommandHandler(final CommandHandler Handler) {
        this.handler = Handler;
        synchronized (this) {
            this.dirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        final long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        final CommandHandler handler = this.handler;
        View.OnClickListener handlerOnClickAndroidViewViewOnClickListener = null;
        // 0x3 covers the handler bit and the full-pass bit, so listeners are also reattached after
        // invalidateAll().
        if ((dirtyFlags & 0x3L) != 0x0L && handler != null) {
            if (this.clickListener == null) {
                this.clickListener = new ClickListener();
            }
            // The same ClickListener is kept across passes; only its handler is replaced.
            handlerOnClickAndroidViewViewOnClickListener = this.clickListener.setHandler(handler);
        }
        if ((dirtyFlags & 0x3L) != 0x0L) {
            this.filterView.setOnClickListener(handlerOnClickAndroidViewViewOnClickListener);
            this.searchLayout.setOnClickListener(handlerOnClickAndroidViewViewOnClickListener);
        }
    }

    private ClickListener clickListener;

    public static class ClickListener implements View.OnClickListener {

        private CommandHandler handler;

        /**
         * Returning null for a null handler means executeBindings() never attaches a listener
         * whose handler is null.
         */
        public ClickListener setHandler(final CommandHandler Handler) {
            this.handler = Handler;
            if (Handler == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(final View view) {
            // filterView and searchLayout both land here; the handler receives the clicked view as
            // its argument.
            this.handler.onCommandExecuted(view);
        }
    }
}
