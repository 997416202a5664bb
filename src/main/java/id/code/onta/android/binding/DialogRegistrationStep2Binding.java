/*
 * Binds the second registration dialog step: a root linear layout holding a clickable overlay, a
 * message text, a button bar with a submit button, and a progress bar found by id only.
 * executeBindings gives the overlay, submit button and button bar one shared click listener that
 * passes clicks to the CommandHandler from setHandler. On a full rebind it also places the
 * ic_arrow_down_gray_dark vector at the end of the message text through
 * GlideModule.setEndDrawable. invalidateAll sets dirty bit 2, setHandler sets bit 1, and
 * executeBindings takes and clears them under the instance lock.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.component.GlideModule;

public class DialogRegistrationStep2Binding extends ViewDataBinding {
    
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    private DialogRegistrationStep2Binding.ClickHandler clickHandler;
    
    public final View overlay;
    public final Button submitButton;
    public final LinearLayout buttonBar;
    private final LinearLayout rootLayout;
    public final ProgressBar progressBar;
    public final TextView messageText;
    
    private long dirtyFlags = -1;
    private CommandHandler handler;
    
    static {
        sViewsWithIds = new SparseIntArray();
        // The progress bar has an id but no binding expression, so it is found by id into slot 5
        // and its tag is left alone.
        sViewsWithIds.put(R.id.progressBar, 5);
    }
    
    public DialogRegistrationStep2Binding(DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        
        // Six slots: 0 is the root, 1 the overlay, 2 the button bar, 3 the message text, 4 the
        // submit button and 5 the progress bar.
        final Object[] views = mapBindings(bindingComponent, view, 6, sIncludes, sViewsWithIds);
        overlay = (View) views[1];
        this.overlay.setTag(null);
        submitButton = (Button) views[4];
        this.submitButton.setTag(null);
        buttonBar = (LinearLayout) views[2];
        this.buttonBar.setTag(null);
        rootLayout = (LinearLayout) views[0];
        this.rootLayout.setTag(null);
        progressBar = (ProgressBar) views[5];
        messageText = (TextView) views[3];
        this.messageText.setTag(null);
        setRootTag(view);
        invalidateAll();
    }
    
    /**
     * Setting exactly 2 triggers both binding steps: the listeners and the end drawable.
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
            // Bit 1 alone re-runs only the listener step, because the drawable step needs bit 2.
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
        DialogRegistrationStep2Binding.ClickHandler androidViewViewOnClickListenerHandler_clickHandler = null;
        CommandHandler handler = this.handler;
        
        // Mask 3 fires on either bit. A null handler keeps the listener null and strips listeners
        // from all three views; otherwise the single cached ClickHandler is reused with the new
        // handler.
        if ((dirtyFlags & 3) != 0 && handler != null) {
            if (clickHandler == null) {
                androidViewViewOnClickListenerHandler_clickHandler = clickHandler = new DialogRegistrationStep2Binding.ClickHandler();
            } else {
                androidViewViewOnClickListenerHandler_clickHandler = clickHandler;
            }
            androidViewViewOnClickListenerHandler_clickHandler = androidViewViewOnClickListenerHandler_clickHandler.withHandler(handler);
        }
        
        if ((dirtyFlags & 3) != 0) {
            this.overlay.setOnClickListener(androidViewViewOnClickListenerHandler_clickHandler);
            this.submitButton.setOnClickListener(androidViewViewOnClickListenerHandler_clickHandler);
            this.buttonBar.setOnClickListener(androidViewViewOnClickListenerHandler_clickHandler);
        }
        // Only bit 2 reaches this step, so the drawable is set at construction or after
        // invalidateAll, not on a handler change. For example, setHandler after the first bind
        // gives flags 1: 1 & 3 is 1, so the listeners are rebound, but 1 & 2 is 0, so the drawable
        // is not recreated.
        if ((dirtyFlags & 2) != 0) {
            GlideModule.setEndDrawable(this.messageText, R.drawable.ic_arrow_down_gray_dark);
        }
    }
    
    public static DialogRegistrationStep2Binding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    
    public static DialogRegistrationStep2Binding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates this layout id and builds the binding, and the result is cast
        // to this class.
        return (DialogRegistrationStep2Binding) DataBindingUtil.inflate(inflater, R.layout.dialog_registration_step2, root, attachToRoot, bindingComponent);
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    
    public static class ClickHandler implements View.OnClickListener {
        private CommandHandler handler;
        
        public DialogRegistrationStep2Binding.ClickHandler withHandler(CommandHandler handler) {
            this.handler = handler;
            // Null for a null handler, so setOnClickListener receives null rather than a listener
            // with nothing to call.
            return this.handler == null ? null : this;
        }
        
        @Override
        public void onClick(View view) {
            this.handler.onCommandExecuted(view);
        }
    }
}
