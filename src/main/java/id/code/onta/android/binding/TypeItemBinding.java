/*
 * Holds typed references to the root, a container, two icons and the name text of one type row.
 * The four inner views are found through sViewsWithIds, and the root through its tag. No values
 * are bound: setVariable and onFieldChange accept nothing, and executeBindings only clears the
 * dirty flag. As a result, hasPendingBindings is true only between an invalidateAll and the next
 * pass.
 */
package id.code.onta.android.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.code.onta.android.R;

public class TypeItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final TextView nameText;
    public final ImageView typeIcon;
    public final ImageView primsIcon;
    /**
     * container is the view with id typeRounderShape, slot 1.
     */
    public final LinearLayout container;
    private long dirtyFlags;
    private final LinearLayout root;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        TypeItemBinding.sViewsWithIds.put(R.id.typeRounderShape, 1);
        TypeItemBinding.sViewsWithIds.put(R.id.typeIcon, 2);
        TypeItemBinding.sViewsWithIds.put(R.id.textName, 3);
        TypeItemBinding.sViewsWithIds.put(R.id.typePrims, 4);
    }

    public TypeItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.dirtyFlags = -1L;
        // Five slots: the root at 0 and the four id-mapped views at 1 to 4.
        Object[] bindings = mapBindings(bindingComponent, root, 5, TypeItemBinding.sIncludes, TypeItemBinding.sViewsWithIds);
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.nameText = (TextView) bindings[3];
        this.typeIcon = (ImageView) bindings[2];
        this.primsIcon = (ImageView) bindings[4];
        this.container = (LinearLayout) bindings[1];
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Marks the binding pending even though the following pass changes no view.
            this.dirtyFlags = 1L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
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
        synchronized (this) {
            // Clearing the flag under the lock is the whole pass; no view is touched.
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
