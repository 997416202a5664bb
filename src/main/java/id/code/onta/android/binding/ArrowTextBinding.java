/*
 * Binds a fixed arrow-row layout. The constructor looks up five views, and the only rebind work is
 * setting a right-pointing drawable at the end of the arrow text. No variable or observable model
 * feeds it, so that work runs only after invalidateAll marks bit 0x1. setVariable rejects every
 * id.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.code.onta.android.R;
import id.code.onta.android.component.GlideModule;

public class ArrowTextBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the array that mapBindings returns. Slots 2 to 4 come from this
     * table, and slots 0 and 1 are found without it; the constructor then casts each slot to its
     * widget type.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tv_arrow_date, 2);
        sViewsWithIds.put(R.id.tv_arrow_title, 3);
        sViewsWithIds.put(R.id.tv_arrow_subtitle, 4);
    }

    public final TextView tvArrow;

    public final TextView tvDate;

    public final TextView tvSubtitle;

    public final TextView tvTitle;

    private final LinearLayout mboundView0;

    /**
     * Starts with every bit set, but the constructor's invalidateAll call narrows it to 0x1 before
     * any pass runs.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ArrowTextBinding(DataBindingComponent bindingComponent, View root) {
        // The final 0 means no observable fields are registered, which is why onFieldChange can
        // simply return false.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvTitle = (TextView) bindings[3];
        this.tvSubtitle = (TextView) bindings[4];
        this.tvDate = (TextView) bindings[2];
        this.tvArrow = (TextView) bindings[1];
        this.tvArrow.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Writing under the same lock that executeBindings takes means a pass running now cannot
        // clear this bit before it is seen.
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
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only invalidateAll sets bit 0x1, so the drawable is applied once per full invalidation
        // and skipped on any other pass.
        if ((dirtyFlags & 0x1L) != 0) {
                GlideModule.setEndDrawable(this.tvArrow, R.drawable.ic_arrow_right_blue);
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
