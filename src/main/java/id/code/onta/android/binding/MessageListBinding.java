/*
 * Holds references to a message screen's views and binds one variable, a CommandHandler, as the
 * shared click listener of the image button and the action text. setCommand sets bit 0x1 and
 * invalidateAll sets 0x2. executeBindings clears both under the lock and re-wires the listeners
 * when either bit is set. The action text's rounded background is applied only when bit 0x2 is
 * set. No observable objects are registered, so onFieldChange never requests a rebind.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.component.GlideModule;
import id.code.onta.android.component.view.UniformFrameErrorView;

public class MessageListBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views without binding expressions, found by id: swipeRefresh, contentContainer,
     * recyclerView, linearTypeMessage and textMessage fill slots 3 to 7.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.swipeRefresh, 3);
        sViewsWithIds.put(R.id.contentContainer, 4);
        sViewsWithIds.put(R.id.recyclerView, 5);
        sViewsWithIds.put(R.id.linearTypeMessage, 6);
        sViewsWithIds.put(R.id.textMessage, 7);
    }
    // views
    public final ImageButton button;
    public final TextView actionText;
    public final CoordinatorLayout coordinator;
    public final UniformFrameErrorView errorView;
    public final LinearLayout messageLayout;
    public final RecyclerView recyclerView;
    public final SwipeRefreshLayout swipeRefresh;
    public final EditText messageInput;
    // variables
    private CommandHandler command;
    // listeners
    private ClickHandler clickHandler;

    public MessageListBinding(DataBindingComponent bindingComponent, View root) {
        // Zero tracked observables, which matches the onFieldChange that always returns false.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.button = (ImageButton) bindings[1];
        this.button.setTag(null);
        this.actionText = (TextView) bindings[2];
        this.actionText.setTag(null);
        this.coordinator = (CoordinatorLayout) bindings[4];
        this.errorView = (UniformFrameErrorView) bindings[0];
        this.errorView.setTag(null);
        this.messageLayout = (LinearLayout) bindings[6];
        this.recyclerView = (RecyclerView) bindings[5];
        this.swipeRefresh = (SwipeRefreshLayout) bindings[3];
        this.messageInput = (EditText) bindings[7];
        setRootTag(root);
        // rerun execute method after dirty values being initialized
        invalidateAll();
    }

    /**
     * Only bit 0x2 is set, but the listener mask 0x3 includes it, so a full pass re-applies the
     * command listener as well as the background.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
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
        // No variable id is accepted; the command is set only through setCommand.
        return false;
    }

    public void setCommand(CommandHandler Command) {
        this.command = Command;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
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
        // variables
        final CommandHandler command = this.command;
        // listeners
        ClickHandler commandOnClick = null;

        // Example: setCommand(null) leaves dirtyFlags at 0x1, and 0x1 & 0x3 is nonzero, but with a
        // null command no handler is bound. commandOnClick stays null and both views get a null
        // listener below.
        if ((dirtyFlags & 0x3L) != 0 && command != null) {
            // One handler instance is kept and rebound to each new command.
            clickHandler = (clickHandler == null) ? new ClickHandler() : clickHandler;
            commandOnClick = clickHandler.bind(command);
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            this.button.setOnClickListener(commandOnClick);
            this.actionText.setOnClickListener(commandOnClick);
        }
        // Reached only after the constructor's call or a later invalidateAll, since setCommand
        // never sets 0x2.
        if ((dirtyFlags & 0x2L) != 0) {
            GlideModule.setBackgroundDrawable(this.actionText, R.drawable.btn_primary_rounded);
        }
    }

    // Listener Stub Implementations
    public static class ClickHandler implements View.OnClickListener {
        private CommandHandler value;

        /**
         * Returns null for a null command, so no listener with a null target is ever installed.
         */
        public ClickHandler bind(CommandHandler value) {
            this.value = value;
            return (value == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            //noinspection ConstantConditions
            value.onCommandExecuted(arg0);
        }
    }

    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
