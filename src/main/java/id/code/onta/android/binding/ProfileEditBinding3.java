/*
 * Binds the profile edit form layout, which has no variables. It finds the form's eleven views,
 * exposes them as fields for the caller to fill and read, and sets a calendar end drawable on the
 * date-of-birth icon. invalidateAll marks bit 0x1, and executeBindings clears the flags and
 * applies that drawable only when the bit was set. The drawable is therefore applied on the first
 * pass and after any later invalidateAll.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;

import fr.ganfra.materialspinner.MaterialSpinner;

import id.code.onta.android.R;
import id.code.onta.android.component.GlideModule;

public class ProfileEditBinding3 extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewIds;
    private long dirtyFlags = -1L;
    public final Button saveButton;
    public final LinearLayout dateContainer;
    private final ConstraintLayout rootLayout;
    public final MaterialEditText nameField;
    public final MaterialSpinner genderSpinner;
    public final MaterialSpinner nationalitySpinner;
    public final TextView dobIcon;
    public final TextView dobLabel;
    public final TextView titleLabel;
    public final TextView nationalityLabel;
    public final TextView headerLabel;

    public ProfileEditBinding3(DataBindingComponent bindingComponent, View root) {
        // Zero observable slots are reserved, since nothing here is observed.
        super(bindingComponent, root, 0);
        // Index 0 (the root) and index 1 (the date icon) are found by layout tag and have their
        // tags cleared. Indices 2 to 10 are found through the ids in viewIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, includes, viewIds);
        this.saveButton = (android.widget.Button) bindings[10];
        this.dateContainer = (android.widget.LinearLayout) bindings[7];
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nameField = (com.rengwuxian.materialedittext.MaterialEditText) bindings[5];
        this.genderSpinner = (fr.ganfra.materialspinner.MaterialSpinner) bindings[9];
        this.nationalitySpinner = (fr.ganfra.materialspinner.MaterialSpinner) bindings[4];
        this.dobIcon = (android.widget.TextView) bindings[1];
        this.dobIcon.setTag(null);
        this.dobLabel = (android.widget.TextView) bindings[6];
        this.titleLabel = (android.widget.TextView) bindings[2];
        this.nationalityLabel = (android.widget.TextView) bindings[8];
        this.headerLabel = (android.widget.TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites the all-ones starting value, so only the drawable bit is pending after
            // construction.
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
        // No variables exist here, so every id is rejected with false.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Any pass that follows invalidateAll reapplies the drawable. A pass with no pending bits
        // does nothing.
        if ((dirtyFlags & 0x1L) != 0) {
            GlideModule
                    .setEndDrawable(this.dobIcon, R.drawable.ic_calendar_gray_light);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so no field change can request a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    static {
        viewIds = new SparseIntArray();
        // Each index is also cast in the constructor. For example, index 5 becomes a
        // MaterialEditText, so a view of another type at met_fullname would fail with a
        // ClassCastException.
        viewIds.put(R.id.tv_header, 2);
        viewIds.put(R.id.tv_title_header, 3);
        // Each id below must equal the id of the view the layout has at this index, or that index
        // holds no view.
        viewIds.put(R.id.spinner_title, 4);
        viewIds.put(R.id.met_fullname, 5);
        viewIds.put(R.id.tv_dob_header, 6);
        viewIds.put(R.id.ll_dob, 7);
        viewIds.put(R.id.tv_nationality_header, 8);
        viewIds.put(R.id.spinner_nationality, 9);
        viewIds.put(R.id.button_save, 10);
    }
}
