/*
 * Binds the first registration dialog step: a linear layout holding a divider and four option
 * rows, each with an icon and a title. The constructor captures the views, and executeBindings
 * puts one shared click listener on the divider and the four rows. That listener passes each
 * clicked view to the CommandHandler from setHandler. Dirty bits coordinate the work:
 * invalidateAll sets bit 2, setHandler sets bit 1, and executeBindings takes and clears them under
 * the instance lock. Icons and titles are exposed for the caller to fill, and the binding itself
 * never writes to them.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;

public class DialogRegistrationStep1Binding extends ViewDataBinding {
    
    private static final IncludedLayouts sIncludes = null;
    /**
     * Views that have an id but no binding expression are listed with their slot in the
     * mapBindings array. Slots 6 to 13 alternate icon and title for options 1 to 4.
     */
    private static final SparseIntArray sViewsWithIds;
    private DialogRegistrationStep1Binding.ClickHandler clickHandler;
    
    public final View divider;
    public final RelativeLayout option1Layout;
    private final LinearLayout contentLayout;
    public final RelativeLayout option2Layout;
    public final RelativeLayout option3Layout;
    public final RelativeLayout option4Layout;
    public final ImageView icon1;
    public final ImageView icon2;
    public final ImageView icon3;
    public final ImageView icon4;
    public final TextView title1;
    public final TextView title2;
    public final TextView title3;
    public final TextView title4;
    
    private long dirtyFlags = -1;
    private CommandHandler handler;
    
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.icon1, 6);
        sViewsWithIds.put(R.id.txtTitle1, 7);
        sViewsWithIds.put(R.id.icon2, 8);
        sViewsWithIds.put(R.id.txtTitle2, 9);
        sViewsWithIds.put(R.id.icon3, 10);
        sViewsWithIds.put(R.id.txtTitle3, 11);
        sViewsWithIds.put(R.id.icon4, 12);
        sViewsWithIds.put(R.id.txtTitle4, 13);
    }
    
    public DialogRegistrationStep1Binding(DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        
        // Slots 0 to 5 hold the tagged views: the root, the divider and the option rows. The rows
        // are not in numeric order: option3 is slot 2, option2 slot 3, option1 slot 4 and option4
        // slot 5. Only tagged views get their tag cleared, and the icons and titles found by id
        // are left untouched.
        final Object[] views = mapBindings(bindingComponent, view, 14, sIncludes, sViewsWithIds);
        divider = (View) views[1];
        this.divider.setTag(null);
        option1Layout = (RelativeLayout) views[4];
        this.option1Layout.setTag(null);
        option2Layout = (RelativeLayout) views[3];
        this.option2Layout.setTag(null);
        option3Layout = (RelativeLayout) views[2];
        this.option3Layout.setTag(null);
        option4Layout = (RelativeLayout) views[5];
        this.option4Layout.setTag(null);
        icon1 = (ImageView) views[6];
        icon2 = (ImageView) views[8];
        icon3 = (ImageView) views[10];
        icon4 = (ImageView) views[12];
        contentLayout = (LinearLayout) views[0];
        this.contentLayout.setTag(null);
        title1 = (TextView) views[7];
        title2 = (TextView) views[9];
        title3 = (TextView) views[11];
        title4 = (TextView) views[13];
        setRootTag(view);
        invalidateAll();
    }
    
    /**
     * Setting exactly 2 requests a full rebind, which reinstalls the listeners because mask 3
     * includes bit 2.
     */
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = ((long) 2);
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
    
    /**
     * Used for implementation of CommandHandler
     */
    public void setHandler(CommandHandler handler) {
        this.handler = handler;
        synchronized (this) {
            // OR-ing bit 1 keeps any pending full rebind. A handler set right after construction
            // gives flags 3, and the next executeBindings handles both bits.
            dirtyFlags |= ((long) 1);
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }
    
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        DialogRegistrationStep1Binding.ClickHandler androidViewViewOnClickListenerHandler_clickHandler = null;
        CommandHandler handler = this.handler;
        
        // A null handler leaves the listener null, so all five views drop their listeners.
        // Otherwise the cached ClickHandler is created once and re-pointed to the current handler.
        if ((dirtyFlags & 3) != 0 && handler != null) {
            if (clickHandler == null) {
                androidViewViewOnClickListenerHandler_clickHandler = clickHandler = new DialogRegistrationStep1Binding.ClickHandler();
            } else {
                androidViewViewOnClickListenerHandler_clickHandler = clickHandler;
            }
            androidViewViewOnClickListenerHandler_clickHandler = androidViewViewOnClickListenerHandler_clickHandler.withHandler(handler);
        }
        
        if ((dirtyFlags & 3) != 0) {
            // The divider gets the same listener as the option rows, so clicks on it reach the
            // handler too.
            this.divider.setOnClickListener(androidViewViewOnClickListenerHandler_clickHandler);
            this.option1Layout.setOnClickListener(androidViewViewOnClickListenerHandler_clickHandler);
            this.option2Layout.setOnClickListener(androidViewViewOnClickListenerHandler_clickHandler);
            this.option3Layout.setOnClickListener(androidViewViewOnClickListenerHandler_clickHandler);
            this.option4Layout.setOnClickListener(androidViewViewOnClickListenerHandler_clickHandler);
        }
    }
    
    public static DialogRegistrationStep1Binding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    
    public static DialogRegistrationStep1Binding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // Creation is delegated to DataBindingUtil for this layout id, and the result is cast.
        // root and attachToRoot keep their usual LayoutInflater meaning.
        return (DialogRegistrationStep1Binding) DataBindingUtil.inflate(inflater, R.layout.dialog_registration_step1, root, attachToRoot, bindingComponent);
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    
    public static class ClickHandler implements View.OnClickListener {
        private CommandHandler handler;
        
        public DialogRegistrationStep1Binding.ClickHandler withHandler(CommandHandler handler) {
            this.handler = handler;
            // Null for a null handler, so the binding clears listeners instead of installing one
            // that could not dispatch.
            return this.handler == null ? null : this;
        }
        
        @Override
        public void onClick(View view) {
            // The view argument tells the handler which option row, or the divider, was clicked.
            this.handler.onCommandExecuted(view);
        }
    }
}
