/*
 * Holds references to a price form's inputs, labels and guidelines, and has no variables to bind.
 * Its only work is one pass per invalidation: invalidateAll sets bit 0x1, and executeBindings,
 * seeing that bit, puts a date icon at the end of the start-date and end-date inputs. The flags
 * then stay cleared until the next invalidateAll. setVariable and onFieldChange both return false,
 * so nothing else schedules a rebind.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Guideline;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;

import id.code.onta.android.R;
import id.code.onta.android.component.GlideModule;

public class PriceFormBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Nine views found by id fill slots 3 to 11; slots 0 to 2 hold the root and the two date
     * inputs, whose tags the constructor resets to null.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.guideline_start, 3);
        sViewsWithIds.put(R.id.guideline_end, 4);
        sViewsWithIds.put(R.id.guideline_discount, 5);
        sViewsWithIds.put(R.id.inputLayout_percent, 6);
        sViewsWithIds.put(R.id.tv_percent, 7);
        sViewsWithIds.put(R.id.guideline_price, 8);
        sViewsWithIds.put(R.id.guideline_half, 9);
        sViewsWithIds.put(R.id.editText_price, 10);
        sViewsWithIds.put(R.id.tv_price_header, 11);
    }
    // views
    public final MaterialEditText startDateInput;
    public final MaterialEditText endDateInput;
    public final MaterialEditText codeInput;
    public final MaterialEditText percentInput;
    public final MaterialEditText nameInput;
    public final MaterialEditText descriptionInput;
    public final MaterialEditText priceInput;
    public final TextView percentText;
    public final TextView priceHeader;
    public final Guideline discountGuideline;
    public final Guideline halfGuideline;
    private final ConstraintLayout root;

    public PriceFormBinding(DataBindingComponent bindingComponent, View root) {
        // No observable objects are tracked, so changes inside the form never trigger a rebind
        // from here.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.discountGuideline = (Guideline) bindings[5];
        this.halfGuideline = (Guideline) bindings[9];
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        this.startDateInput = (MaterialEditText) bindings[1];
        this.startDateInput.setTag(null);
        this.endDateInput = (MaterialEditText) bindings[2];
        this.endDateInput.setTag(null);
        this.codeInput = (MaterialEditText) bindings[3];
        this.percentInput = (MaterialEditText) bindings[6];
        this.nameInput = (MaterialEditText) bindings[4];
        this.descriptionInput = (MaterialEditText) bindings[8];
        this.priceInput = (MaterialEditText) bindings[10];
        this.percentText = (TextView) bindings[7];
        this.priceHeader = (TextView) bindings[11];
        // The View parameter shadows the ConstraintLayout field of the same name, so the parameter
        // is what gets tagged.
        setRootTag(root);
        // rerun execute method after dirty values being initialized
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x1 is the only bit executeBindings tests.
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
        if ((dirtyFlags & 0x1L) != 0) {
            GlideModule.setEndDrawable(this.startDateInput, R.drawable.ic_date);
            GlideModule.setEndDrawable(this.endDateInput, R.drawable.ic_date);
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
