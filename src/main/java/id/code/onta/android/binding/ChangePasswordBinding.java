/*
 * Keeps a change-password form in step with a ChangePasswordModel and a CommandHandler, in both
 * directions. The setters and the observable callbacks only set bits in dirtyFlags and request a
 * rebind. executeBindings later copies and clears those bits, pushes model text into the two
 * password inputs and hands the command to the submit button. The two InverseBindingListener
 * fields carry edits back from the inputs into the model, and they are attached only on a full
 * rebind. Bit 0x1 is the model, 0x2 the command, 0x4 and 0x8 single model fields, and 0x10 a full
 * rebind.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import id.code.commons.android.CommandHandler;
import id.code.commons.android.view.InputEditTextView;
import id.code.commons.android.view.InputTextView;
import id.code.onta.android.R;
import id.code.onta.android.model.ChangePasswordModel;

public class ChangePasswordBinding extends ViewDataBinding {
    
    public final InputEditTextView hintInput;
    /**
     * Shows the model's new password, and through oldPasswordWatcher writes its text back as the
     * model's new password.
     */
    public final InputEditTextView passwordInput;
    /**
     * Shows the model's old password, and through newPasswordWatcher writes its text back as the
     * model's old password.
     */
    public final InputEditTextView retypeInput;
    private final ScrollView scrollView;
    public final Button submitButton;
    private ChangePasswordModel model;
    private CommandHandler command;
    private static final SparseIntArray sViewsWithIds;
    static{
        sViewsWithIds = new SparseIntArray();
        // The view with id txtPasswordRetype lands at index 4, which the constructor assigns to
        // hintInput; the other views are found through their binding tags.
        sViewsWithIds.put(R.id.txtPasswordRetype, 4);
    }
    private static final IncludedLayouts sIncludes = null;
    private long dirtyFlags;
    public ChangePasswordBinding(DataBindingComponent __bindingComponent, View __view) {
        // The last argument reserves one observable slot, which setModel fills with
        // updateRegistration(0, ...).
        super(__bindingComponent, __view, 1);
        this.dirtyFlags = -1L;
        // Returns an array of five views indexed 0 to 4. Views found by binding tag have that tag
        // cleared below, while hintInput, found by id, keeps its tag.
        final Object[] __bindingComponentCommentReply = mapBindings(__bindingComponent, __view, 5, sIncludes, sViewsWithIds);
        this.hintInput = (InputEditTextView) __bindingComponentCommentReply[4];
        this.passwordInput = (InputEditTextView) __bindingComponentCommentReply[2];
        this.passwordInput.setTag(null);
        this.retypeInput = (InputEditTextView) __bindingComponentCommentReply[1];
        this.retypeInput.setTag(null);
        this.scrollView = (ScrollView) __bindingComponentCommentReply[0];
        this.scrollView.setTag(null);
        this.submitButton = (Button) __bindingComponentCommentReply[3];
        this.submitButton.setTag(null);
        setRootTag(__view);
        invalidateAll();
    }

    
    public void invalidateAll(){
        synchronized (this) {
            // Assigns rather than ORs, so any earlier bits are replaced by the single full-rebind
            // bit, which every mask in executeBindings includes.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    
    @Override
    public boolean hasPendingBindings(){
        synchronized (this) {
            if((dirtyFlags != 0x0L)){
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
     * Stores the handler and marks bit 0x2; the click listener itself is rebuilt only in the next
     * executeBindings pass.
     */
    public void setCommand(CommandHandler Command){
        this.command = Command;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }
    public void setModel(ChangePasswordModel Model){
        // Moves observation from the previous model to this one, so later changes on the new model
        // reach onFieldChange with local id 0.
        updateRegistration(0, Model);

        this.model = Model;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId){
        // Local id 0 is the only registered slot, so any other id is ignored and returns false.
        switch (localFieldId){
            case 0:
                return onChangeModel((ChangePasswordModel) object, fieldId);
        }
        return false;
    }
    
    
    private boolean onChangeModel(ChangePasswordModel model, int fieldId){
        // Field id 0 marks the whole model dirty. Id 74 sets only bit 0x4, which refreshes
        // retypeInput, and id 71 sets only bit 0x8, which refreshes passwordInput. Any other id
        // returns false and causes no rebind.
        switch (fieldId){
            case 0:{
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
            case 74:{
                synchronized (this) {
                    dirtyFlags |= 0x4L;
                }
                return true;
            }
            case 71:{
                synchronized (this) {
                    dirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    
    @Override
    protected void executeBindings(){
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0x0L;
        }
        CommandHandler commandCommand = this.command;
        ChangePasswordModel modelModel = this.model;
        String modelNewPassword = null;
        String modelOldPassword = null;
        //Data binding flow for Command
        long dirtyFlagsLocalCommand = dirtyFlags & 0x12L;
        ChangePasswordBinding.ChangePasswordClickListener commandCommandOnCommandExecutedAndroidViewViewAndroid0 = null;
        // If the command is null, the local listener stays null and setOnClickListener(null) below
        // removes the click handler. One listener instance is reused, and withCommand swaps its
        // handler.
        if (((dirtyFlagsLocalCommand != 0) && (commandCommand!= null))){
            if((this.listener
        == null)){
                this.listener = new ChangePasswordClickListener();
            }
            commandCommandOnCommandExecutedAndroidViewViewAndroid0 = this.listener.withCommand(commandCommand);
        }
        //Data binding flow for model
        long dirtyFlagsLocalModel = dirtyFlags & 0x1dL;
        if (((dirtyFlagsLocalModel != 0) && (modelModel!= null))){
            // 0x15 is the model bit, field bit 0x4 and the full-rebind bit. After a field 74
            // change, dirtyFlags is 0x4, so only the old password is read and only retypeInput is
            // updated.
            if ((dirtyFlags & 0x15L) != 0){
                modelOldPassword = modelModel.getOldPassword();
            }
            if ((dirtyFlags & 0x19L) != 0){
                modelNewPassword = modelModel.getNewPassword();
            }
        }
        
        if ((dirtyFlagsLocalCommand & 0x12L)!= 0){
            this.submitButton.setOnClickListener(commandCommandOnCommandExecutedAndroidViewViewAndroid0);
        }
        // With a null model, modelNewPassword stays null and that null is passed to
        // setTextBinding.
        if ((dirtyFlagsLocalModel & 0x19L)!= 0){
            InputTextView.setTextBinding(this.passwordInput, modelNewPassword);
        }
        // The watchers are attached only on a full rebind, meaning once after construction or
        // invalidateAll, not on every model change.
        if ((dirtyFlags & 0x10L)!= 0){
            InputTextView.setTextWatcher(this.passwordInput, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, oldPasswordWatcher);
            InputTextView.setTextWatcher(this.retypeInput, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, newPasswordWatcher);
        }
        if ((dirtyFlagsLocalModel & 0x15L)!= 0){
            InputTextView.setTextBinding(this.retypeInput, modelOldPassword);
        }
    }
    /**
     * Reads passwordInput's text when it changes and stores it as the model's new password.
     * Reading the model field at that moment follows any later setModel, and edits are dropped
     * while no model is set.
     */
    private InverseBindingListener oldPasswordWatcher = new InverseBindingListener(){
        @Override
        public void onChange(){
            String oldPasswordTogetPasswordInputText = ChangePasswordBinding.this.passwordInput.getText();
            ChangePasswordModel modelModel = model;
            if (modelModel != null) {
                modelModel.setNewPassword(oldPasswordTogetPasswordInputText);
            }
        }
    };
    private InverseBindingListener newPasswordWatcher = new InverseBindingListener(){
        @Override
        public void onChange(){
            String newPasswordTogetRetypeInputText = ChangePasswordBinding.this.retypeInput.getText();
            ChangePasswordModel modelModel = model;
            if (modelModel != null) {
                modelModel.setOldPassword(newPasswordTogetRetypeInputText);
            }
        }
    };
    
// Listener Stub Implementations
    public static class ChangePasswordClickListener implements View.OnClickListener{
        private CommandHandler command;
        /**
         * Returns null for a null command, so the caller's setOnClickListener clears the handler
         * instead of installing a listener with nothing to call.
         */
        public ChangePasswordClickListener withCommand(CommandHandler command){
            this.command = command;
            return command == null ? null : this;
        }

        @Override
        public void onClick(View arg0){
            // command is non-null when this runs, because this listener is only handed out for
            // installation by withCommand after it stores a non-null handler.
            command.onCommandExecuted(arg0);
        }
    }
    private ChangePasswordClickListener listener;
}
