/*
 * Binds the report dialog layout, a frame holding a message field. The static inflate methods
 * build the view with no parent and pass it to bind, which checks the root's tag before
 * constructing the binding. The constructor then looks up both views and sets bit 0x1.
 * executeBindings only clears that bit, because nothing in the layout is bound.
 */
package id.code.onta.android.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import id.code.onta.android.R;

public class ReportDialogBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.etMessage, 1);
    }

    public final EditText messageEditText;
    private final FrameLayout frameLayout;
    private long dirtyFlags = -1;

    public ReportDialogBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The size 2 covers the tagged frame at slot 0 and the message field, found by id, at slot
        // 1.
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.frameLayout = (FrameLayout) bindings[0];
        this.frameLayout.setTag(null);
        this.messageEditText = (EditText) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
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
        return false;
    }

    public static ReportDialogBinding inflate(LayoutInflater inflater) {
        // Uses the application's default DataBindingComponent.
        return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
    }

    public static ReportDialogBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
        // With a null parent and attachToRoot false, inflate returns the layout's own root, which
        // is the view bind checks; the caller must attach it, for example to a dialog.
        return bind(inflater.inflate(R.layout.dialog_report, null, false), bindingComponent);
    }

    public static ReportDialogBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
        // The tag wasn't something we recognized.
        if (!"layout/dialog_report_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ReportDialogBinding(bindingComponent, view);
    }
}
