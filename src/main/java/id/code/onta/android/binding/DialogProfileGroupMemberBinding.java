/*
 * Binds the group-member profile dialog layout: the constructor captures the root frame and two
 * buttons, and executeBindings gives both buttons one shared click listener that passes each click
 * to the CommandHandler given by setHandler. Pending work is kept as dirty bits in a long.
 * invalidateAll sets bit 2 and setHandler sets bit 1. executeBindings reads and clears the bits
 * under the instance lock before it touches any view. Instances come from inflate or bind, and
 * bind throws for any view whose tag is not this layout's tag.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;

public class DialogProfileGroupMemberBinding extends ViewDataBinding {
    
    /**
     * With no included layouts and no id-only views, mapBindings finds all three views by their
     * binding tags.
     */
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private DialogProfileGroupMemberBinding.ClickHandler clickHandler;
    
    public final Button firstButton;
    public final Button secondButton;
    
    private final FrameLayout rootLayout;
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 2 before any
     * binding runs.
     */
    private long dirtyFlags = -1;
    private CommandHandler handler;
    
    public DialogProfileGroupMemberBinding(DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        
        // The count 3 sizes the result array: slot 0 is the root frame, and slots 1 and 2 are the
        // buttons. Each binding tag is cleared once its view is captured.
        final Object[] views = mapBindings(bindingComponent, view, 3, sIncludes, sViewsWithIds);
        firstButton = (Button) views[1];
        this.firstButton.setTag(null);
        secondButton = (Button) views[2];
        this.secondButton.setTag(null);
        rootLayout = (FrameLayout) views[0];
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }
    
    /**
     * Setting the flags to exactly 2 marks a full rebind, and requestRebind schedules
     * executeBindings, which then resets the listeners on both buttons.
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
            // Bit 1 marks a handler change. It is OR-ed in so that a pending full rebind (bit 2)
            // is kept.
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
        DialogProfileGroupMemberBinding.ClickHandler androidViewViewOnClickListenerHandler_clickHandler = null;
        CommandHandler handler = this.handler;
        
        // Mask 3 covers both bits. With a null handler no ClickHandler is built and the listener
        // stays null, so both buttons lose any earlier listener. The single cached ClickHandler is
        // created once and then re-pointed at the newest handler on each rebind.
        if ((dirtyFlags & 3) != 0 && handler != null) {
            if (clickHandler == null) {
                androidViewViewOnClickListenerHandler_clickHandler = clickHandler = new DialogProfileGroupMemberBinding.ClickHandler();
            } else {
                androidViewViewOnClickListenerHandler_clickHandler = clickHandler;
            }
            androidViewViewOnClickListenerHandler_clickHandler = androidViewViewOnClickListenerHandler_clickHandler.withHandler(handler);
        }
        
        if ((dirtyFlags & 3) != 0) {
            this.firstButton.setOnClickListener(androidViewViewOnClickListenerHandler_clickHandler);
            this.secondButton.setOnClickListener(androidViewViewOnClickListenerHandler_clickHandler);
        }
    }
    
    public static DialogProfileGroupMemberBinding inflate(final LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    
    public static DialogProfileGroupMemberBinding inflate(final LayoutInflater inflater, final DataBindingComponent bindingComponent) {
        // Inflating with no parent and attachToRoot false returns the layout's root detached; bind
        // then checks that root's tag and wraps it.
        return bind(inflater.inflate(R.layout.dialog_profile_group_member, null, false), bindingComponent);
    }
    
    public static DialogProfileGroupMemberBinding bind(final View view, final DataBindingComponent bindingComponent) {
        // Only a root carrying this layout's generated tag is accepted. A view from any other
        // layout ends in a RuntimeException that names the tag it found.
        if (!"layout/dialog_profile_group_member_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new DialogProfileGroupMemberBinding(bindingComponent, view);
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    
    public static class ClickHandler implements View.OnClickListener {
        private CommandHandler handler;
        
        public DialogProfileGroupMemberBinding.ClickHandler withHandler(CommandHandler handler) {
            this.handler = handler;
            // Returning null for a null handler lets the result go straight into
            // setOnClickListener and clear the listener, instead of installing one with nothing to
            // call.
            return this.handler == null ? null : this;
        }
        
        @Override
        public void onClick(View view) {
            // The clicked view is passed on so the handler can tell the two buttons apart.
            this.handler.onCommandExecuted(view);
        }
    }
}
