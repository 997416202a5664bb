/*
 * Holds a single subtitle TextView found by its binding tag and exposes it as a public field; no
 * model, variable or observer is bound, so the binding never writes to it. Each rebind only clears
 * the pending flag.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

public class SubtitleBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    public final TextView subtitleText;

    private long dirtyFlags = -1;

    public SubtitleBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observable slots: nothing here is watched for changes.
        super(bindingComponent, root, 0);

        Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        subtitleText = (TextView) bindings[0];
        subtitleText.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // The only bit in use; executeBindings clears it, after which hasPendingBindings
            // reports false.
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
        // Every variable id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed objects, no change report can need a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }
}
