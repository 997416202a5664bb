/*
 * Binds a profile and login layout to a UserAccountModel and a CommandHandler, in both directions.
 * setUser sets dirty bit 0x1 and setCommand sets 0x2, changes reported by the observed user set
 * 0x1, 0x4 or 0x8 through onFieldChange, and invalidateAll sets 0x10. executeBindings clears the
 * flags, then pushes the user's email into emailInput and its password into phoneInput. It also
 * attaches the shared click listener to five views and, on the first pass, installs text watchers
 * that copy edits back into the user. The watchers read the user field when each edit happens, so
 * they follow later setUser calls.
 */
package id.code.onta.android.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import id.code.commons.android.CommandHandler;
import id.code.commons.android.view.InputEditTextView;
import id.code.onta.android.R;
import id.code.onta.android.component.GlideModule;
import id.code.onta.android.model.user.UserAccountModel;

public class ProfileBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because every view here is reached through a tag, which is why each of them has its tag
     * cleared in the constructor.
     */
    private static final SparseIntArray sViewsWithIds = null;

    public final TextView facebookButton;
    public final TextView emailLabel;
    public final TextView googleButton;
    public final Button loginButton;
    public final TextView registerText;
    private final RelativeLayout rootLayout;
    public final InputEditTextView emailInput;
    public final InputEditTextView phoneInput;
    private UserAccountModel user;
    private ProfileClickListener clickListener;
    private CommandHandler command;
    private long dirtyFlags = -1;

    public ProfileBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 1 reserves one observed-object slot, which setUser fills through
        // updateRegistration(0, user).
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.facebookButton = (TextView) bindings[5];
        this.facebookButton.setTag(null);
        this.emailLabel = (TextView) bindings[3];
        this.emailLabel.setTag(null);
        this.googleButton = (TextView) bindings[6];
        this.googleButton.setTag(null);
        this.loginButton = (Button) bindings[4];
        this.loginButton.setTag(null);
        this.registerText = (TextView) bindings[7];
        this.registerText.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.emailInput = (InputEditTextView) bindings[1];
        this.emailInput.setTag(null);
        this.phoneInput = (InputEditTextView) bindings[2];
        this.phoneInput.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x10 guards the one-time drawables and text watchers. It is also part of every other
            // mask, so the first pass applies everything.
            dirtyFlags = 0x10L;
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

    public void setUser(UserAccountModel user) {
        // Registers the user in slot 0, so its property changes reach onFieldChange with
        // localFieldId 0.
        updateRegistration(0, user);
        this.user = user;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(89);
        super.requestRebind();
    }

    public void setCommand(CommandHandler command) {
        this.command = command;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0, the user, is the only slot; any other id reports no change.
        switch (localFieldId) {
            case 0:
                return onChangeUserField((UserAccountModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeUserField(UserAccountModel user, int fieldId) {
        // Field id 0 sets 0x1, which both text masks include. Id 29 sets 0x4, found only in the
        // email mask 0x15, and 78 sets 0x8, found only in the password mask 0x19.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 29) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 78) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        // Returning false marks every other field id as needing no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        String userEmail = null;
        String userPassword = null;
        UserAccountModel user = this.user;
        CommandHandler command = this.command;

        ProfileClickListener commandClickListener = null;

        // 0x1d is 0x1|0x4|0x8|0x10, the union of the email mask 0x15 and the password mask 0x19.
        // For example, a change flagged only as 0x8 reads the password but leaves userEmail null
        // and does not touch emailInput.
        if ((dirtyFlags & 0x1dL) != 0) {


            if ((dirtyFlags & 0x15L) != 0) {

                // read user.email
                userEmail = (user != null) ? user.getEmail() : null;
            }
            if ((dirtyFlags & 0x19L) != 0) {

                // read user.password
                userPassword = (user != null) ? user.getPassword() : null;
            }
        }
        // 0x12 is setCommand's 0x2 plus the first-pass 0x10, so user changes alone never touch the
        // listeners.
        if ((dirtyFlags & 0x12L) != 0) {

            if ((dirtyFlags & 0x12L) != 0) {

                if (command != null) {
                    // read command::onCommandExecuted
                    // read command != null ? this : null
                    if (clickListener == null) {
                        clickListener = new ProfileClickListener();
                    }
                    // Reuses one listener; pointing it at the new handler also updates views that
                    // already hold it.
                    commandClickListener = clickListener.withCommand(command);

                }
            }
        }

        if ((dirtyFlags & 0x12L) != 0) {

            this.facebookButton.setOnClickListener(commandClickListener);
            this.emailLabel.setOnClickListener(commandClickListener);
            this.googleButton.setOnClickListener(commandClickListener);
            this.loginButton.setOnClickListener(commandClickListener);
            this.registerText.setOnClickListener(commandClickListener);
        }
        if ((dirtyFlags & 0x10L) != 0) {

            GlideModule.setStartDrawable(this.facebookButton, R.drawable.ic_facebook_white);
            GlideModule.setStartDrawable(this.googleButton, R.drawable.ic_google_white);
            // Installed only when 0x10 is set, which in this class happens only through
            // invalidateAll, so each input gets its watcher on that pass.
            id.code.commons.android.view.InputTextView.setTextWatcher(this.emailInput,
                    (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, emailWatcher);
            id.code.commons.android.view.InputTextView.setTextWatcher(this.phoneInput,
                    (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, phoneWatcher);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            id.code.commons.android.view.InputTextView.setTextBinding(this.emailInput, userEmail);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // phoneInput shows the user's password value, and phoneWatcher writes edits back
            // through setPassword.
            id.code.commons.android.view.InputTextView.setTextBinding(this.phoneInput, userPassword);
        }
    }

    private android.databinding.InverseBindingListener emailWatcher = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Takes the current view text and writes it into whichever user is bound now; with no
            // user, the edit is not stored anywhere.
            String inputTextViewEmailInput = emailInput.getText();
            UserAccountModel userObj = user;
            if ((userObj != null ? 1 : 0) != 0) {

                userObj.setEmail(inputTextViewEmailInput);
            }
        }
    };
    private android.databinding.InverseBindingListener phoneWatcher = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            String inputTextViewPhoneInput = phoneInput.getText();
            UserAccountModel userObj = user;
            if ((userObj != null ? 1 : 0) != 0) {

                userObj.setPassword(inputTextViewPhoneInput);
            }
        }
    };


    public static class ProfileClickListener implements android.view.View.OnClickListener {
        private CommandHandler command;

        public ProfileClickListener withCommand(CommandHandler value) {
            this.command = value;
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // Reached only after the listener was attached with a non-null handler, since
            // withCommand otherwise returns null and no listener is set.
            this.command.onCommandExecuted(arg0);
        }

    }
}
