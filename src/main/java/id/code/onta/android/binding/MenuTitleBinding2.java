/*
 * Binds a menu-title model and a command handler onto a small layout: a TextView shows the model's
 * title and the outer FrameLayout sends clicks to the command. Setters and model change callbacks
 * only record what changed as bits in dirtyFlags and ask for a rebind. executeBindings later takes
 * and clears those bits under the object lock and touches only the views whose bits are set. Bit 1
 * is the model, bit 2 the command, bit 4 a model field change with id 95, and bit 8 a full
 * refresh.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.model.MenuTitleModel;

public class MenuTitleBinding2 extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Filled in the static block so that mapBindings stores the layoutContainer view, which has no
     * binding expression, in slot 3.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final FrameLayout rootView;
    public final LinearLayout titleContainer;
    private final LinearLayout itemLayout;
    private final TextView titleText;
    private CommandHandler command;
    private CommandClickListener commandListener;
    /**
     * Starts with all bits set, but the constructor's invalidateAll call replaces it with 8 before
     * any binding runs.
     */
    private long dirtyFlags = -1L;
    private MenuTitleModel menuTitle;

    public MenuTitleBinding2(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Slots 0 to 2 hold the root LinearLayout, the title TextView and the FrameLayout; slot 3
        // comes from sViewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rootView = (FrameLayout) bindings[1];
        this.rootView.setTag(null);
        this.titleContainer = (LinearLayout) bindings[3];
        this.itemLayout = (LinearLayout) bindings[0];
        this.itemLayout.setTag(null);
        this.titleText = (TextView) bindings[2];
        this.titleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    static {
        sViewsWithIds.put(R.id.layoutContainer, 3);
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: bit 8 is in both masks tested by executeBindings (13 and
            // 10), so it alone makes every view refresh.
            this.dirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    public void setMenuTitle(MenuTitleModel menuTitle) {
        // Watches the new model in observer slot 0, so its property changes arrive in
        // onFieldChange with localFieldId 0.
        updateRegistration(0, menuTitle);
        this.menuTitle = menuTitle;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(67);
        super.requestRebind();
    }

    public void setCommand(CommandHandler command) {
        this.command = command;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeMenuTitle((MenuTitleModel) variable, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeMenuTitle(MenuTitleModel menuTitle, int fieldId) {
        // Id 0 marks the whole model changed (bit 1); id 95 sets bit 4, which reruns only the
        // title text; any other id is ignored and returns false.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1;
            }
            return true;
        } else if (fieldId != 95) {
            return false;
        } else {
            synchronized (this) {
                this.dirtyFlags |= 4;
            }
            return true;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshot then clear inside the lock, so a change flagged while the views are being
            // updated lands in fresh bits and causes another pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        MenuTitleModel menuTitle = this.menuTitle;
        CommandHandler command = this.command;
        String menuTitleTitleJavaLangString = null;
        // Mask 13 is bits 1, 4 and 8; a null model leaves the title null and the TextView is given
        // null text.
        if ((13 & dirtyFlags) != 0) {
            if (menuTitle != null) {
                menuTitleTitleJavaLangString = menuTitle.getTitle();
            }
        }
        View.OnClickListener androidViewViewOnClickListener = null;
        // Mask 10 is bits 2 and 8. With a null command the listener stays null, and the
        // setOnClickListener call below clears any earlier listener.
        if ((10 & dirtyFlags) != 0) {
            if (command != null) {
                // One CommandClickListener is kept across rebinds; withCommand only swaps the
                // handler it calls.
                if (this.commandListener == null) {
                    this.commandListener = new CommandClickListener();
                }
                androidViewViewOnClickListener = this.commandListener.withCommand(command);
            }
        }
        if ((10 & dirtyFlags) != 0) {
            this.rootView.setOnClickListener(androidViewViewOnClickListener);
        }
        if ((dirtyFlags & 13) != 0) {
            TextViewBindingAdapter.setText(this.titleText, menuTitleTitleJavaLangString);
        }
    }

    public static class CommandClickListener implements View.OnClickListener {
        private CommandHandler command;

        public CommandClickListener withCommand(CommandHandler command) {
            this.command = command;
            // A null handler yields null, so the view gets no listener rather than one that has
            // nothing to call.
            return command == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.command.onCommandExecuted(view);
        }
    }
}
