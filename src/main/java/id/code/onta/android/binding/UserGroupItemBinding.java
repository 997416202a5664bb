/*
 * Binds one group choice row: the group's name, a selection icon and a click command on the inner
 * layout. The model is observed in slot 0; its changes and the setters set bits in dirtyFlags and
 * request a rebind, and executeBindings applies the views whose bits are set.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.model.map.UserGroupModel;

public class UserGroupItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includes =
            null;
    private static final SparseIntArray sViewsWithIds =
            null;
    // views
    private final android.widget.LinearLayout topLayout;
    private final android.widget.LinearLayout clickLayout;
    private final android.widget.ImageView iconImage;
    public final android.widget.TextView nameText;
    // variables
    private UserGroupModel group;
    private CommandHandler command;
    // listeners
    private CommandClickListener commandListener;
    // bits of the bindings that still have to be executed
    private long dirtyFlags = -1L;

    public UserGroupItemBinding(DataBindingComponent bindingComponent, View root) {
        // One observable slot, used for the group model.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, includes, sViewsWithIds);
        this.topLayout = (android.widget.LinearLayout) bindings[0];
        this.topLayout.setTag(null);
        this.clickLayout = (android.widget.LinearLayout) bindings[1];
        this.clickLayout.setTag(null);
        // The icon sits in slot 3 and the name in slot 2, following layout order.
        this.iconImage = (android.widget.ImageView) bindings[3];
        this.iconImage.setTag(null);
        this.nameText = (android.widget.TextView) bindings[2];
        this.nameText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x8 is part of every mask in executeBindings, so it refreshes the name, icon and
            // listener together.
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
        // Always false, so values go in only through setGroup and setCommand.
        return false;
    }

    public void setGroup(UserGroupModel Group) {
        // Moves observation in slot 0 to the new group, dropping the previous one.
        updateRegistration(0, Group);
        this.group = Group;
        synchronized (this) {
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
                return onChangeGroup((UserGroupModel) object, fieldId);
        }
        return false;
    }

    /**
     * 0 marks the whole group as 0x1; 70 marks 0x4, which falls only in the name mask 0xd. The
     * selection icon uses mask 0x9, so an in-place selection change shows only after a whole-group
     * change, setGroup or invalidateAll.
     */
    private boolean onChangeGroup(UserGroupModel group, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 70) {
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
        UserGroupModel group = this.group;
        String groupName = null;
        int iconImageVisibility = 0;
        boolean groupSelected = false;
        CommandHandler command = this.command;
        CommandClickListener clickListener = null;

        // variable fields
        if ((dirtyFlags & 0xdL) != 0) {

            // Selected shows the icon (0, View.VISIBLE); unselected or a null group hides it (8,
            // View.GONE).
            if ((dirtyFlags & 0x9L) != 0) {

                if (group != null) {
                    // read group.selected
                    groupSelected = group.isSelected();
                }
                if ((dirtyFlags & 0x9L) != 0) {
                    dirtyFlags |= (groupSelected) ? 0x20L : 0x10L;
                }
                // read group.selected ? 0 : 8
                iconImageVisibility = (groupSelected) ? 0 : 8;
            }
            // With a null group the name passed to the text view is null.
            if ((dirtyFlags & 0xdL) != 0) {

                if (group != null) {
                    // read group.name
                    groupName = group.getName();
                }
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
            this.iconImage.setVisibility(iconImageVisibility);
        }
        if ((dirtyFlags & 0xdL) != 0) {
            TextViewBindingAdapter.setText(this.nameText, groupName);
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
