/*
 * Binds a layout that has several top-level views instead of one root. The constructor receives
 * them as an array, passes the first one to the base class and hands the whole array to
 * mapBindings and setRootTag. Because sViewsWithIds is null, all sixteen views are located by
 * their binding tags, and each tag is cleared once the view is stored. The only binding work is
 * giving licenseText a start drawable on the first pass after invalidateAll. setVariable and
 * onFieldChange accept nothing, so a later pass happens only after another invalidateAll.
 */
package id.code.onta.android.binding;

import android.databinding.ViewDataBinding;
import android.support.constraint.Barrier;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;

import id.code.onta.android.R;
import id.code.onta.android.component.GlideModule;

public class ServiceDetailBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final Barrier barrierTop;
    public final Barrier barrierMiddle;
    public final Barrier barrierBottom;
    public final Barrier barrierContent;
    public final Barrier barrierInfo;
    public final ProgressBar loadingBar;
    public final SliderLayout imageSlider;
    public final TextView titleText;
    public final TextView descriptionText;
    public final TextView addressText;
    public final TextView licenseText;
    public final TextView phoneText;
    public final TextView emailText;
    public final TextView websiteText;
    public final View dividerTop;
    public final View dividerBottom;
    private long dirtyFlags;

    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public ServiceDetailBinding(android.databinding.DataBindingComponent bindingComponent, View[] roots) {
        // roots[0] serves as the base class's root view, so the array must hold at least one view.
        super(bindingComponent, roots[0], 0);
        this.dirtyFlags = -1L;
        // Sixteen slots, 0 to 15; the assignments below use each index exactly once.
        Object[] bindings = mapBindings(bindingComponent, roots, 16, ServiceDetailBinding.sIncludes, ServiceDetailBinding.sViewsWithIds);
        this.barrierTop = (Barrier) bindings[2];
        this.barrierTop.setTag(null);
        this.barrierMiddle = (Barrier) bindings[9];
        this.barrierMiddle.setTag(null);
        this.barrierBottom = (Barrier) bindings[13];
        this.barrierBottom.setTag(null);
        this.barrierContent = (Barrier) bindings[11];
        this.barrierContent.setTag(null);
        this.barrierInfo = (Barrier) bindings[6];
        this.barrierInfo.setTag(null);
        this.loadingBar = (ProgressBar) bindings[4];
        this.loadingBar.setTag(null);
        this.imageSlider = (SliderLayout) bindings[0];
        this.imageSlider.setTag(null);
        this.titleText = (TextView) bindings[5];
        this.titleText.setTag(null);
        this.descriptionText = (TextView) bindings[14];
        this.descriptionText.setTag(null);
        this.addressText = (TextView) bindings[8];
        this.addressText.setTag(null);
        this.licenseText = (TextView) bindings[12];
        this.licenseText.setTag(null);
        this.phoneText = (TextView) bindings[7];
        this.phoneText.setTag(null);
        this.emailText = (TextView) bindings[1];
        this.emailText.setTag(null);
        this.websiteText = (TextView) bindings[10];
        this.websiteText.setTag(null);
        this.dividerTop = (View) bindings[3];
        this.dividerTop.setTag(null);
        this.dividerBottom = (View) bindings[15];
        this.dividerBottom.setTag(null);
        this.setRootTag(roots);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the only bit executeBindings reads.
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
        long dirtyFlags = 0L;
        // Copying and clearing the flags under the lock means a bit set during the pass is kept
        // for the following pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // Only invalidateAll sets bit 1, so the drawable is assigned once per full invalidation
        // and not on any other rebind.
        if ((dirtyFlags & 0x1L) != 0L) {
            GlideModule.setStartDrawable(this.licenseText, R.drawable.ic_servicedetail_localguide_license);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
