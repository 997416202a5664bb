/*
 * Binds a removable tag view: the label shows the string form of an observable Model, and a
 * CommandHandler becomes the close button's click listener. setItem registers the item for change
 * notices and sets bit 0x1, setCommand sets 0x2, and invalidateAll sets 0x4. executeBindings
 * clears the bits under the lock, refreshes the label on mask 0x5 and refreshes the listener on
 * mask 0x6. The static inflate methods build the binding from the view_tag_removable layout, with
 * the default or an explicit binding component.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import id.code.commons.android.CommandHandler;
import id.code.commons.android.model.Model;
import id.code.onta.android.R;

public class RemovableTagBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null: the three slots are filled without an id lookup table.
     */
    private static final SparseIntArray sViewsWithIds = null;
    // views
    public final FrameLayout btnClose;
    private final FrameLayout tagLayout;
    private final TextView label;
    // variables
    private CommandHandler command;
    private Model item;
    // listeners
    private ClickHandler clickHandler;

    public RemovableTagBinding(DataBindingComponent bindingComponent, View root) {
        // One tracked observable, the item, in local field slot 0.
        super(bindingComponent, root, 1);
        // Three slots: tagLayout at 0, label at 1, the close button (btnClose) at 2.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.btnClose = (FrameLayout) bindings[2];
        this.btnClose.setTag(null);
        this.tagLayout = (FrameLayout) bindings[0];
        this.tagLayout.setTag(null);
        this.label = (TextView) bindings[1];
        this.label.setTag(null);
        // Here root is the constructor parameter.
        setRootTag(root);
        // rerun execute method after dirty values being initialized
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x4 is in both masks 0x5 and 0x6, so a full pass refreshes the label and the
            // close listener.
            mDirtyFlags = 0x4L;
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
        // Generic variable assignment is refused; callers must use setCommand and setItem.
        return false;
    }

    public void setCommand(CommandHandler Command) {
        this.command = Command;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    public void setItem(Model Item) {
        // Observes the new item in slot 0 so its notifications reach onItemChanged.
        updateRegistration(0, Item);
        this.item = Item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(69);
        super.requestRebind();
    }

    public Model getItem() {
        return item;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onItemChanged((Model) object, fieldId);
        }
        return false;
    }

    /**
     * Only a whole-object change (field id 0) re-runs the label; notices for single properties
     * return false and leave the label unchanged.
     */
    private boolean onItemChanged(Model Item, int fieldId) {
        // field id 0 stands for all properties of the item
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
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
        // variables
        final CommandHandler command = this.command;
        final Model item = this.item;
        // String concatenation calls the item's toString, and a null item becomes the text "null"
        // instead of throwing, so setItem(null) shows "null" in the label.
        final java.lang.String itemToString = ((dirtyFlags & 0x5L) != 0) ? ("" + item) : null;
        // listeners
        ClickHandler commandOnClick = null;

        // A null command leaves commandOnClick null, so the close button loses its listener.
        if ((dirtyFlags & 0x6L) != 0 && command != null) {
            clickHandler = (clickHandler == null) ? new ClickHandler() : clickHandler;
            commandOnClick = clickHandler.bind(command);
        }
        // batch finished
        if ((dirtyFlags & 0x6L) != 0) {
            this.btnClose.setOnClickListener(commandOnClick);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.label, itemToString);
        }
    }

    // Listener Stub Implementations
    public static class ClickHandler implements View.OnClickListener {
        private CommandHandler value;

        /**
         * Returns null for a null command, so the close button never gets a listener that would
         * call through a null value.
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

    /**
     * Delegates to the four-argument form with DataBindingUtil's default binding component.
     */
    public static RemovableTagBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The cast relies on view_tag_removable being bound to this class.
     */
    public static RemovableTagBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return (RemovableTagBinding) DataBindingUtil.inflate(inflater, R.layout.view_tag_removable,
                root, attachToRoot, bindingComponent);
    }
}
