/*
 * Binds a menu-title model two-way to an EditText, shows or hides the container from the model's
 * checked state, and sends clear-button clicks to a command handler. Setters and model callbacks
 * OR bits into dirtyFlags and request a rebind; executeBindings takes and clears the bits under
 * the lock and applies only the parts whose bits are set. Bits: 1 model, 2 command, 4 model field
 * id 103, 8 model field id 95, 16 full refresh. Text typed into the EditText flows back into the
 * model through textWatcher, which is attached only on a full refresh.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.model.MenuTitleModel;

public class MenuTitleEditBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    public final EditText titleEdit;
    private CommandHandler command;
    private CommandClickListener commandListener;
    private long dirtyFlags = -1L;
    private final LinearLayout container;
    private final ImageView clearButton;
    private MenuTitleModel menuTitle;
    // Writes edited text back into the bound model (two-way binding).
    private InverseBindingListener textWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads the EditText's current text on each change; when no model is bound the flag
            // below stays false and the text is not stored anywhere.
            String menuTitleTitleJavaLangString = TextViewBindingAdapter.getTextString(MenuTitleEditBinding.this.titleEdit);
            MenuTitleModel menuTitle = MenuTitleEditBinding.this.menuTitle;
            boolean menuTitleNull = false;
            if (menuTitle != null) {
                menuTitleNull = true;
            }
            if (menuTitleNull) {
                menuTitle.setTitle(menuTitleTitleJavaLangString);
            }
        }
    };

    public MenuTitleEditBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Three slots: 0 the root LinearLayout, 1 the EditText, 2 the clear ImageView;
        // sViewsWithIds is null, so only these three are looked up.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.clearButton = (ImageView) bindings[2];
        this.clearButton.setTag(null);
        this.titleEdit = (EditText) bindings[1];
        this.titleEdit.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 16 is in every mask in executeBindings and is the only bit that attaches
            // textWatcher, so the watcher is set up on a full refresh.
            this.dirtyFlags = 16;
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
        // Watches the model in observer slot 0; its change callbacks come back through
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
        // Id 0 flags the whole model (bit 1); 103 sets bit 4, which reruns only the checked-state
        // visibility; 95 sets bit 8, which reruns only the text; any other id returns false.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1;
            }
            return true;
        } else if (fieldId == 103) {
            synchronized (this) {
                this.dirtyFlags |= 4;
            }
            return true;
        } else if (fieldId != 95) {
            return false;
        } else {
            synchronized (this) {
                this.dirtyFlags |= 8;
            }
            return true;
        }
    }

    @Override
    protected void executeBindings() {
        String menuTitleTitleJavaLangString;
        int editModeIsCheckedViewVISIBLEViewGONE = 0;
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Snapshot then clear under the lock, so changes flagged during this pass schedule a
            // new one rather than being dropped.
            this.dirtyFlags = 0;
        }
        MenuTitleModel menuTitle = this.menuTitle;
        CommandHandler command = this.command;
        boolean menuTitleIsChecked = false;
        // Mask 29 covers bits 1, 4, 8 and 16. When none of them is set the title stays null, but
        // it is not applied because mask 25 is then also unset.
        if ((29 & dirtyFlags) != 0) {
            menuTitleTitleJavaLangString = null;
            if ((25 & dirtyFlags) != 0) {
                if (menuTitle != null) {
                    menuTitleTitleJavaLangString = menuTitle.getTitle();
                }
            }
            // Mask 21 is bits 1, 4 and 16. Example: isChecked false gives visibility 8
            // (View.GONE), hiding the container; true keeps 0 (View.VISIBLE). A null model reads
            // as unchecked and also hides it.
            if ((21 & dirtyFlags) != 0) {
                if (menuTitle != null) {
                    menuTitleIsChecked = menuTitle.isChecked();
                }
                if ((21 & dirtyFlags) != 0) {
                    if (menuTitleIsChecked) {
                        dirtyFlags |= 64;
                    } else {
                        dirtyFlags |= 32;
                    }
                }
                if (!menuTitleIsChecked) {
                    editModeIsCheckedViewVISIBLEViewGONE = 8;
                }
            }
        } else {
            menuTitleTitleJavaLangString = null;
        }
        View.OnClickListener androidViewViewOnClickListener = null;
        // Mask 18 is bits 2 and 16; a null command leaves the listener null, which clears the
        // clear button's click handler.
        if ((18 & dirtyFlags) != 0) {
            if (command != null) {
                if (this.commandListener == null) {
                    this.commandListener = new CommandClickListener();
                }
                androidViewViewOnClickListener = this.commandListener.withCommand(command);
            }
        }
        if ((21 & dirtyFlags) != 0) {
            this.container.setVisibility(editModeIsCheckedViewVISIBLEViewGONE);
        }
        if ((18 & dirtyFlags) != 0) {
            this.clearButton.setOnClickListener(androidViewViewOnClickListener);
        }
        if ((25 & dirtyFlags) != 0) {
            // Runs when the model, field id 95 or a full refresh is flagged (mask 25); a null
            // model puts null text into the EditText.
            TextViewBindingAdapter.setText(this.titleEdit, menuTitleTitleJavaLangString);
        }
        if ((16 & dirtyFlags) != 0) {
            // Attaches only the after-change inverse listener; the three one-way text callbacks
            // are passed as null.
            TextViewBindingAdapter.setTextWatcher(this.titleEdit, (TextViewBindingAdapter.BeforeTextChanged) null,
                    (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null,
                    this.textWatcher);
        }
    }

    public static class CommandClickListener implements View.OnClickListener {
        private CommandHandler command;

        public CommandClickListener withCommand(CommandHandler command) {
            this.command = command;
            // A null handler yields null, so clearButton gets no listener instead of one with
            // nothing to call.
            return command == null ? null : this;
        }

        @Override
        public void onClick(View view) {
            this.command.onCommandExecuted(view);
        }
    }
}
