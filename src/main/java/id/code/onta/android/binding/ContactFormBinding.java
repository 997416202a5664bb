/*
 * Binds an account model and a command handler to a form with email, password and confirm-password
 * inputs and a submit button. setUser() and setCommand() store their argument, set a bit in
 * dirtyFlags and request a rebind, while property changes on the registered account arrive through
 * onFieldChange() and set narrower bits. executeBindings() takes and clears those bits and writes
 * only the views whose mask matches. In the other direction, three listeners installed on a full
 * pass copy edited text back into whichever account is current when the edit happens.
 */
package id.code.onta.android.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import id.code.commons.android.CommandHandler;
import id.code.commons.android.view.InputEditTextView;
import id.code.commons.android.view.InputTextView;
import id.code.onta.android.model.user.UserAccountModel;

public class ContactFormBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    public final Button submitButton;
    private final FrameLayout container;
    public final InputEditTextView emailInput;
    public final InputEditTextView passwordInput;
    public final InputEditTextView confirmPasswordInput;
    private CommandHandler handler;
    private UserAccountModel account;
    // bit set of bindings that still have to be evaluated; -1 means all
    private long dirtyFlags = -1L;

    /**
     * The third super argument reserves one observable slot, used for the account. With
     * sViewsWithIds null, all five views are found by their binding tags, and each tag is cleared
     * afterwards; invalidateAll() then schedules the first full pass.
     */
    public ContactFormBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.submitButton = ((Button) bindings[4]);
        this.submitButton.setTag(null);
        this.container = ((FrameLayout) bindings[0]);
        this.container.setTag(null);
        this.emailInput = ((InputEditTextView) bindings[1]);
        this.emailInput.setTag(null);
        this.passwordInput = ((InputEditTextView) bindings[2]);
        this.passwordInput.setTag(null);
        this.confirmPasswordInput = ((InputEditTextView) bindings[3]);
        this.confirmPasswordInput.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Slot 0 is the only slot ever registered, so any other slot reports no change.
        switch (localFieldId) {
            case 0:
                return this.onChangeAccount((UserAccountModel) object, fieldId);
            default:
                return false;
        }
    }

    /**
     * 0x10 is contained in every mask tested in executeBindings(), so the next pass rereads the
     * account, rewires the button and reinstalls the text watchers; it replaces pending bits
     * rather than adding to them.
     */
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x10L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    /**
     * Field id 0 sets 0x1, which feeds both the email and password masks; 29 sets 0x4, contained
     * only in the email mask 0x15; 78 sets 0x8, contained only in the password mask 0x19. Any
     * other id returns false and schedules nothing.
     */
    private boolean onChangeAccount(final UserAccountModel account, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        if (fieldId == 29) {
            synchronized (this) {
                this.dirtyFlags |= 0x4L;
            }
            return true;
        }
        if (fieldId == 78) {
            synchronized (this) {
                this.dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    public void setUser(final UserAccountModel Account) {
        // Registers the account in slot 0 before storing it, so its property changes reach
        // onChangeAccount(); storing null makes the next pass write null to all three inputs.
        this.updateRegistration(0, Account);
        this.account = Account;
        synchronized (this) {
            this.dirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(89);
        super.requestRebind();
    }

    public void setCommand(final CommandHandler Handler) {
        this.handler = Handler;
        synchronized (this) {
            this.dirtyFlags |= 0x2L;
        }
        this.notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        final long dirtyFlags;
        // Copying and clearing the flags under the lock means a change arriving while views are
        // being written sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        String email = null;
        String password = null;
        final UserAccountModel account = this.account;
        final CommandHandler handler = this.handler;
        // Bits: 0x1 whole account, 0x2 handler, 0x4 and 0x8 single account properties, 0x10 full
        // pass. Example: field id 78 gives 0x8; 0x8 & 0x15 is 0, so email is neither read nor
        // written, while 0x8 & 0x19 is nonzero, so the password is read and written to both
        // password inputs.
        if ((dirtyFlags & 0x1DL) != 0x0L) {
            if ((dirtyFlags & 0x15L) != 0x0L && account != null) {
                email = account.getEmail();
            }
            if ((dirtyFlags & 0x19L) != 0x0L && account != null) {
                password = account.getPassword();
            }
        }
        View.OnClickListener handlerOnClickAndroidViewViewOnClickListener = null;
        // A null handler leaves the listener null, so the setOnClickListener call below clears the
        // button's listener. One ClickListener instance is reused across passes; only its handler
        // is swapped.
        if ((dirtyFlags & 0x12L) != 0x0L && handler != null) {
            if (this.clickListener == null) {
                this.clickListener = new ClickListener();
            }
            handlerOnClickAndroidViewViewOnClickListener = this.clickListener.setHandler(handler);
        }
        if ((dirtyFlags & 0x12L) != 0x0L) {
            this.submitButton.setOnClickListener(handlerOnClickAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x15L) != 0x0L) {
            InputTextView.setTextBinding(this.emailInput, email);
        }
        if ((dirtyFlags & 0x10L) != 0x0L) {
            // Only a full pass installs these watchers, so later account or handler changes leave
            // them in place.
            InputTextView.setTextWatcher(this.emailInput, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, this.emailWatcher);
            InputTextView.setTextWatcher(this.passwordInput, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, this.passwordWatcher);
            InputTextView.setTextWatcher(this.confirmPasswordInput, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, this.retypeWatcher);
        }
        if ((dirtyFlags & 0x19L) != 0x0L) {
            InputTextView.setTextBinding(this.passwordInput, password);
            InputTextView.setTextBinding(this.confirmPasswordInput, password);
        }
    }

    private ClickListener clickListener;
    /**
     * Reads account at edit time, not install time, so edits go to the account setUser() stored
     * last; with no account the text is dropped.
     */
    private android.databinding.InverseBindingListener emailWatcher = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            final String textString = emailInput.getText();
            final UserAccountModel model = account;
            if ((model != null)) {
                model.setEmail(textString);
            }
        }
    };
    private android.databinding.InverseBindingListener passwordWatcher = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            final String textString = passwordInput.getText();
            final UserAccountModel model = account;
            if ((model != null)) {
                model.setPassword(textString);
            }
        }
    };
    /**
     * Edits in the confirm field are written through setPassword(), the same setter
     * passwordWatcher uses.
     */
    private android.databinding.InverseBindingListener retypeWatcher = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            final String textString = confirmPasswordInput.getText();
            final UserAccountModel model = account;
            if ((model != null)) {
                model.setPassword(textString);
            }
        }
    };

    public static class ClickListener implements View.OnClickListener {

        private CommandHandler handler;

        /**
         * Returns null for a null handler so the button gets no listener. executeBindings() only attaches this
         * instance with a non-null handler.
         */
        public ClickListener setHandler(final CommandHandler Handler) {
            this.handler = Handler;
            if (Handler == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(final View view) {
            this.handler.onCommandExecuted(view);
        }
    }
}
