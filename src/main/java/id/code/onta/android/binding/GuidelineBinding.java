/*
 * Binds a constraint-layout row that shows a fixed arrow drawable in iconText and exposes its
 * label text view and guideline as public fields for callers. No model or handler is attached;
 * executeBindings acts only on the full-rebind bit that invalidateAll sets.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import id.code.onta.android.R;
import id.code.onta.android.component.GlideModule;

public class GuidelineBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * labelText at index 2 and the guideline at index 3 are found by id, so their tags are left
     * untouched below, unlike the root and the icon.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.labelText, 2);
        sViewsWithIds.put(R.id.guideline_middle, 3);
    }

    public final Guideline guideline;
    private final ConstraintLayout rootLayout;
    public final ImageView iconText;
    public final TextView labelText;

    private long dirtyFlags = -1;

    public GuidelineBinding(DataBindingComponent bindingComponent, View root) {
        // No observable slots; nothing is watched.
        super(bindingComponent, root, 0);

        // Four bound views: root at 0, icon at 1, label at 2, guideline at 3.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        guideline = (Guideline) bindings[3];
        rootLayout = (ConstraintLayout) bindings[0];
        rootLayout.setTag(null);
        iconText = (ImageView) bindings[1];
        iconText.setTag(null);
        labelText = (TextView) bindings[2];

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
        // No variable id is accepted.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed objects there is never a field change to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshot and clear under the lock, so a later invalidateAll sets the bit again for
            // the next pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        // The drawable loads only on a full rebind. That happens once from the constructor, and
        // again only if invalidateAll is called.
        if ((dirtyFlags & 0x1L) != 0) {
            GlideModule.loadImageResourceCropped(iconText, R.drawable.ic_arrow_right_gray_light);
        }
    }
}
