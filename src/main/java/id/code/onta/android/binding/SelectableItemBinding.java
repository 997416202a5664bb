/*
 * Binds one selectable row: the model's text, a check icon shown while it is selected, and a click
 * command on the inner layout. The model is observed in slot 0; its changes and the two setters
 * only set bits in dirtyFlags and request a rebind, and executeBindings applies the views whose
 * bits are set.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.model.SelectableModel;

public class SelectableItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includes =
            null;
    private static final SparseIntArray sViewsWithIds =
            null;
    // views
    private final android.widget.LinearLayout root;
    private final android.widget.LinearLayout clickLayout;
    private final android.widget.TextView labelText;
    private final android.widget.ImageView checkIcon;
    // variables
    private SelectableModel selectable;
    private CommandHandler command;
    // listeners
    private CommandClickListener commandListener;
    // bits of the bindings that still have to be executed
    private long dirtyFlags = -1L;

    public SelectableItemBinding(DataBindingComponent bindingComponent, View root) {
        // One observable slot, used for the selectable model.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, includes, sViewsWithIds);
        this.root = (android.widget.LinearLayout) bindings[0];
        this.root.setTag(null);
        this.clickLayout = (android.widget.LinearLayout) bindings[1];
        this.clickLayout.setTag(null);
        this.labelText = (android.widget.TextView) bindings[2];
        this.labelText.setTag(null);
        this.checkIcon = (android.widget.ImageView) bindings[3];
        this.checkIcon.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x8 is part of every mask in executeBindings, so it refreshes the label, icon
            // and listener together.
            dirtyFlags = 0x8L;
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
        // Always false, so the model and command can only be set through setSelectable and
        // setCommand.
        return false;
    }

    public void setSelectable(SelectableModel Selectable) {
        // Moves observation in slot 0 to the new model, so the previous model's changes no longer
        // reach this binding.
        updateRegistration(0, Selectable);
        this.selectable = Selectable;
        synchronized (this) {
            // Bit 0x1 falls in both the label mask 0x9 and the icon mask 0xd.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(51);
        super.requestRebind();
    }

    public void setCommand(CommandHandler Command) {
        this.command = Command;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeSelectable((SelectableModel) object, fieldId);
        }
        return false;
    }

    /**
     * 0 marks the whole model as 0x1; 92 marks 0x4, which falls only in mask 0xd, so a selection
     * change updates the check icon but not the label.
     */
    private boolean onChangeSelectable(SelectableModel selectable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 92) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Copies and clears the flags under the lock, so a change arriving during this pass
            // triggers another one.
            this.dirtyFlags = 0;
        }
        // variable fields
        SelectableModel selectable = this.selectable;
        int checkIconVisibility = 0;
        String selectableJavaLangObjectnull = null;
        boolean selectableSelected = false;
        CommandHandler command = this.command;
        CommandClickListener clickListener = null;

        // variable fields
        if ((dirtyFlags & 0xdL) != 0) {

            // String.valueOf gives the model's toString, or the text "null" when no model is set.
            if ((dirtyFlags & 0x9L) != 0) {
                // read String.valueOf(selectable)
                selectableJavaLangObjectnull = String.valueOf(selectable);
            }
            // Selected shows the icon (0, View.VISIBLE); unselected or a null model hides it (8,
            // View.GONE).
            if ((dirtyFlags & 0xdL) != 0) {

                if (selectable != null) {
                    // read selectable.selected
                    selectableSelected = selectable.isSelected();
                }
                if ((dirtyFlags & 0xdL) != 0) {
                    dirtyFlags |= (selectableSelected) ? 0x20L : 0x10L;
                }
                // read selectable.selected ? 0 : 8
                checkIconVisibility = (selectableSelected) ? 0 : 8;
            }
        }

        // variable fields
        if ((dirtyFlags & 0xaL) != 0 && command != null) {
            // One listener is created the first time and kept; later passes only swap its command.
            if (commandListener == null) {
                commandListener = new CommandClickListener();
            }

            clickListener = commandListener.setCommand(command);
        }
        // fields
        if ((dirtyFlags & 0xaL) != 0) {
            // A null command leaves clickListener null, which removes any listener from an earlier
            // pass.
            this.clickLayout.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x9L) != 0) {
            TextViewBindingAdapter.setText(this.labelText, selectableJavaLangObjectnull);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            this.checkIcon.setVisibility(checkIconVisibility);
        }
    }

    /**
     * Forwards clicks on clickLayout to the current command; attached only when a command is set.
     */
    public static class CommandClickListener implements View.OnClickListener {
        private CommandHandler command;

        public CommandClickListener setCommand(CommandHandler command) {
            this.command = command;
            // A null command yields null so the caller clears the view's listener.
            return command == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.command.onCommandExecuted(view);
        }
    }
}
