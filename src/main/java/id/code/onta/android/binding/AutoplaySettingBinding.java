/*
 * Binds an autoplay settings screen. It captures nine views from the inflated layout, sends clicks
 * on six layout rows to one command handler, and keeps switchOption in step with the settings
 * model's notification-visible flag in both directions. Setters and model change callbacks only
 * set bits in dirtyFlags and request a rebind. executeBindings later takes and clears those bits
 * under the lock and updates just the views they cover. Bit 1 marks a new model, 2 a new command,
 * 4 a change of model field 73, and 8 a full invalidation, which is also the only time the
 * switch's inverse listener is attached.
 */
package id.code.onta.android.binding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.model.AppSettings;

public class AutoplaySettingBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the layout id of switchAutoplay to slot 8 of the captured views array, so it is found
     * by id rather than by tag.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.switchAutoplay, 8);
    }

    public final LinearLayout layoutAutoplayOne;
    public final LinearLayout layoutAutoplayTwo;
    public final RelativeLayout layoutAutoplayThree;
    public final LinearLayout layoutAutoplayFour;
    public final LinearLayout layoutAutoplayFive;
    public final LinearLayout layoutAutoplaySix;
    public final SwitchCompat switchAutoplay;
    public final SwitchCompat switchOption;
    private AppSettings settingModel;
    private AutoplaySettingBinding.AutoplayCommandClickListener clickListener;
    /**
     * Fires when switchOption's checked state changes and copies that state back into the current
     * settings model; with no model set, the state is not stored.
     */
    private android.databinding.InverseBindingListener autoplayListener = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            boolean autoplay = switchOption.isChecked();
            // Reads the field into a local once, so the null check and the write use the same
            // model.
            AppSettings settingModel1 = settingModel;
            if (settingModel1 != null) {
                settingModel1.setNotificationVisible(autoplay);
            }
        }
    };
    private CommandHandler command;
    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces it with 8.
     */
    private long dirtyFlags = -1;
    private final LinearLayout rootLayout;

    public AutoplaySettingBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The last argument reserves one observed-field slot, which setSettingModel fills as slot
        // 0.
        super(bindingComponent, root, 1);
        // The array has nine slots. The views captured below have their tags cleared, except
        // switchAutoplay, which was found through sViewsWithIds and keeps its tag.
        Object[] views = ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.layoutAutoplayOne = (LinearLayout) views[6];
        this.layoutAutoplayOne.setTag(null);
        this.layoutAutoplayTwo = (LinearLayout) views[3];
        this.layoutAutoplayTwo.setTag(null);
        this.layoutAutoplayThree = (RelativeLayout) views[7];
        this.layoutAutoplayThree.setTag(null);
        this.layoutAutoplayFour = (LinearLayout) views[2];
        this.layoutAutoplayFour.setTag(null);
        this.rootLayout = (LinearLayout) views[0];
        this.rootLayout.setTag(null);
        this.layoutAutoplayFive = (LinearLayout) views[4];
        this.layoutAutoplayFive.setTag(null);
        this.layoutAutoplaySix = (LinearLayout) views[1];
        this.layoutAutoplaySix.setTag(null);
        this.switchAutoplay = (SwitchCompat) views[8];
        this.switchOption = (SwitchCompat) views[5];
        this.switchOption.setTag(null);
        this.setRootTag(root);
        // Schedules the first bind, which sets the click listeners, the switch state and the
        // inverse listener.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, so earlier pending bits are dropped; 8 alone suffices
            // because every mask in executeBindings (10, 13 and 8) includes bit 8.
            this.dirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // No variable can be set by id; callers must use setCommand and setSettingModel.
        return false;
    }

    /**
     * Only bit 2 is marked, so the next pass rebinds the six click listeners without touching the
     * switch.
     */
    public void setCommand(CommandHandler command) {
        this.command = command;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    public void setSettingModel(AppSettings settingModel) {
        // Registers the new model in observed slot 0, so its property changes arrive through
        // onFieldChange with localFieldId 0.
        updateRegistration(0, settingModel);
        this.settingModel = settingModel;
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        notifyPropertyChanged(93);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeSettingModel((id.code.onta.android.model.AppSettings) object, fieldId);
        }
        return false;
    }

    /**
     * Field id 0 marks the whole model changed (bit 1) and id 73 marks only the notification flag
     * (bit 4). Both refresh the switch, since mask 13 covers bits 1 and 4. Any other field id
     * returns false and schedules nothing.
     */
    private boolean onChangeSettingModel(AppSettings appSettings, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1;
            }
            return true;
        } else if (fieldId == 73) {
            synchronized (this) {
                this.dirtyFlags |= 4;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and zeroing the flags inside the lock means changes that arrive during this pass
        // set fresh bits for the next one instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        CommandHandler command = this.command;
        AppSettings settingModel = this.settingModel;

        id.code.onta.android.binding.AutoplaySettingBinding.AutoplayCommandClickListener commandOnClickAutoplaySettingCommandHandlerCommand = null;

        boolean settingModelNotificationVisible = false;
        // Mask 10 covers bit 2 (command) and bit 8 (full invalidation). Example: after setCommand
        // alone the flags are 2, so 2 & 10 = 2 rebuilds the listeners, while 2 & 13 = 0 and 2 & 8
        // = 0 leave the switch alone.
        if ((dirtyFlags & 10) != 0) {
            if (command != null) {

                // read command::onCommandExecuted
                if (this.clickListener == null) {
                    // One listener instance is created lazily and reused; withCommand swaps the
                    // handler it forwards to.
                    this.clickListener = new AutoplayCommandClickListener();
                }
                commandOnClickAutoplaySettingCommandHandlerCommand = this.clickListener.withCommand(command);
            }
        }
        if ((dirtyFlags & 13) != 0) {


            // read settingModel::notificationVisible
            if (settingModel != null) {
                settingModelNotificationVisible = settingModel.isNotificationVisible();
            }
        }
        if ((dirtyFlags & 10) != 0) {

            // When command is null this variable stays null, so these calls remove any click
            // listener from the six rows.
            this.layoutAutoplayOne.setOnClickListener(commandOnClickAutoplaySettingCommandHandlerCommand);
            this.layoutAutoplayTwo.setOnClickListener(commandOnClickAutoplaySettingCommandHandlerCommand);
            this.layoutAutoplayThree.setOnClickListener(commandOnClickAutoplaySettingCommandHandlerCommand);
            this.layoutAutoplayFour.setOnClickListener(commandOnClickAutoplaySettingCommandHandlerCommand);
            this.layoutAutoplayFive.setOnClickListener(commandOnClickAutoplaySettingCommandHandlerCommand);
            this.layoutAutoplaySix.setOnClickListener(commandOnClickAutoplaySettingCommandHandlerCommand);
        }
        if ((dirtyFlags & 13) != 0) {

            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchOption, settingModelNotificationVisible);
        }
        // Only a full invalidation attaches the inverse listener, so it is wired once on the first
        // bind and not on every model change.
        if ((dirtyFlags & 8) != 0) {

            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.switchOption, (android.widget.CompoundButton.OnCheckedChangeListener) null, autoplayListener);
        }
    }

    /**
     * Forwards each click to the current handler and passes the clicked view through.
     */
    public static class AutoplayCommandClickListener implements android.view.View.OnClickListener {
        private CommandHandler command;

        public AutoplaySettingBinding.AutoplayCommandClickListener withCommand(CommandHandler command) {
            this.command = command;
            // Returning null for a null handler lets the caller clear the views' listeners instead
            // of installing one with no handler to call.
            return command == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            this.command.onCommandExecuted(arg0);
        }
    }
}
