/*
 * Binds a UserAccountModel's email in both directions to nameInput, and a CommandHandler to
 * saveButton. A reported change on slot 0 sets bit 1 or 4, setCommandHandler sets 2, and
 * invalidateAll sets 8. executeBindings pushes the email into the input for bits 1, 4 or 8, and
 * attaches the save listener for bits 2 or 8. It installs textWatcher only on bit 8. When the
 * input reports a change, textWatcher runs the other way and copies its text into the user's
 * email.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import id.code.commons.android.CommandHandler;
import id.code.commons.android.view.InputEditTextView;
import id.code.commons.android.view.InputTextView;
import id.code.onta.android.R;
import id.code.onta.android.model.user.UserAccountModel;

public class ProfileEditBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;

    /**
     * Maps the title id to slot 3. That view is found by id and never written here.
     */
    private static final SparseIntArray viewsWithIds;

    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.txtTitle, 3);
    }

    private final FrameLayout containerLayout;
    private UserAccountModel user;
    private CommandHandler commandHandler;
    private Listener listener;
    /**
     * Reads user when the edit happens, so it writes to whatever user the binding holds at that
     * moment. With a null user the edited text is dropped. The text goes into setEmail, the same
     * property executeBindings reads back.
     */
    private InverseBindingListener textWatcher = new InverseBindingListener() {
        @Override
        public void onChange() {
            // write the edited text back into the user model
            java.lang.String modelUserGetEmaInputEditTextViewandroidTextAttrChanged = nameInput.getText();
            boolean modelUserJavaLangObjectNull = false;
            UserAccountModel modelUser = user;
            modelUserJavaLangObjectNull = (modelUser) != (null);
            if (modelUserJavaLangObjectNull) {
                modelUser.setEmail((modelUserGetEmaInputEditTextViewandroidTextAttrChanged));
            }
        }
    };
    /**
     * Bit 1 is a new user, 2 a new handler, 4 an email change and 8 a full invalidate. The initial
     * -1 is replaced through invalidateAll.
     */
    private long dirtyFlags = -1L;
    public final Button saveButton;
    public final InputEditTextView nameInput;
    public final TextView titleText;

    public ProfileEditBinding(DataBindingComponent bindingComponent, View root) {
        // Reserves one observable slot, slot 0, which is the user that onFieldChange handles.
        super(bindingComponent, root, 1);
        // 4 slots: 0–2 come from tagged views and 3 from viewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 4, includes, viewsWithIds);
        this.saveButton = (Button) bindings[2];
        this.saveButton.setTag(null);
        this.containerLayout = (FrameLayout) bindings[0];
        this.containerLayout.setTag(null);
        this.nameInput = (InputEditTextView) bindings[1];
        this.nameInput.setTag(null);
        this.titleText = (TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 8 is part of every mask in executeBindings, so this forces the email text, the
            // listener and the watcher to be set.
            dirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returns false for every id, so no variable is assigned through this path.
        return false;
    }

    public void setCommandHandler(CommandHandler commandHandler) {
        this.commandHandler = commandHandler;
        synchronized (this) {
            dirtyFlags |= 2;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onUserChanged((UserAccountModel) object, fieldId);
        }
        return false;
    }

    /**
     * Property 29 (email) sets bit 4, which re-reads only the email. Property 0 sets bit 1, a full
     * user refresh. Other ids return false and cause no rebind.
     */
    private boolean onUserChanged(UserAccountModel user1, int fieldId) {
        if (fieldId == 0) {
            // whole user changed
            synchronized (this) {
                dirtyFlags |= 1;
            }
            return true;
        } else if (fieldId == 29) {
            // email
            synchronized (this) {
                dirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        String userEmail = null;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // The snapshot and reset happen under the lock, so a change made during the pass
            // schedules another one.
            this.dirtyFlags = 0;
        }
        Listener profileEditViewModelCommandHandlerAndroidViewViewOnClickListener = null;
        UserAccountModel user = this.user;
        CommandHandler commandHandler = this.commandHandler;

        // 0xd combines a full invalidate (8), an email change (4) and a new user (1). A null user
        // gives null text.
        if ((dirtyFlags & 0xdL) != 0) {

            // read user.email
            userEmail = ((user != null) ? user.getEmail() : null);
        }
        if ((dirtyFlags & 0xaL) != 0) {


            // The cached Listener is reused with its handler swapped. A null handler clears
            // saveButton's click listener.
            if (commandHandler != null) {
                // reuse the cached click listener
                profileEditViewModelCommandHandlerAndroidViewViewOnClickListener = (listener == null) ? (listener = new Listener()).setCommandHandler(commandHandler) : listener.setCommandHandler(commandHandler);
            }
        }
        // batch finished
        if ((dirtyFlags & 0xaL) != 0) {

            this.saveButton.setOnClickListener(profileEditViewModelCommandHandlerAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // Runs for the same bits as the email read above, so the input always receives a
            // freshly read value.
            InputTextView.setTextBinding(this.nameInput, userEmail);
        }
        // Only a full invalidate reinstalls the watcher, so it is attached once per invalidateAll
        // rather than on every email change.
        if ((dirtyFlags & 0x8L) != 0) {

            InputTextView.setTextWatcher(this.nameInput, (TextViewBindingAdapter.AfterTextChanged) null, textWatcher);
        }
    }

    public static class Listener implements android.view.View.OnClickListener {
        private CommandHandler commandHandler;

        public Listener setCommandHandler(CommandHandler value) {
            this.commandHandler = value;
            // Returns null for a null handler, letting setOnClickListener clear the listener.
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // Depends on executeBindings attaching this listener only with a non-null handler.
            this.commandHandler.onCommandExecuted(arg0);
        }
    }
}
