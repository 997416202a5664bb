/*
 * Binds one row from a YouNeedModel and a CommandHandler: the title text shows the model's name
 * and the divider view forwards clicks to the handler. Setting the model registers it as local
 * field 0, so its property changes arrive through onChangeYouNeed. The setters and that callback
 * set dirty bits, and executeBindings tests them to decide which of its two view updates to redo.
 * One YouNeedClickListener is created lazily and reused, with its handler replaced on each
 * relevant pass.
 */
package id.code.onta.android.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.model.youneed.YouNeedModel;

public class YouNeedBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final ImageView icon;
    /**
     * Bits: 1 for a new model or a model change, 2 for a new handler, 4 for model field 70 and 8
     * for a full invalidation.
     */
    private long dirtyFlags;
    private YouNeedModel youNeed;
    private CommandHandler commandHandler;
    private YouNeedClickListener clickListener;
    private final LinearLayout root;
    private final View divider;
    private final TextView title;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        YouNeedBinding.sViewsWithIds.put(R.id.imgIcon, 3);
    }

    public YouNeedBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // One local field slot, used for the model.
        super(bindingComponent, root, 1);
        this.dirtyFlags = -1L;
        Object[] bindings = mapBindings(bindingComponent, root, 4, YouNeedBinding.sIncludes, YouNeedBinding.sViewsWithIds);
        this.icon = (ImageView) bindings[3];
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.divider = (View) bindings[1];
        this.divider.setTag(null);
        this.title = (TextView) bindings[2];
        this.title.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 8 is in both masks executeBindings tests (0xD and 0xA), so the title and the click
            // listener are both rebuilt.
            this.dirtyFlags = 8L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    public void setYouNeed(YouNeedModel youNeed) {
        // Registration under slot 0 moves the observer from the previous model to this one, so
        // onChangeYouNeed hears only the current model.
        this.updateRegistration(0, youNeed);
        this.youNeed = youNeed;
        synchronized (this) {
            this.dirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(51);
        super.requestRebind();
    }

    public void setCommandHandler(CommandHandler commandHandler) {
        this.commandHandler = commandHandler;
        synchronized (this) {
            this.dirtyFlags |= 0x2L;
        }
        // Bit 2 reaches only the 0xA branch, so changing the handler leaves the title untouched.
        this.notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0: {
                return this.onChangeYouNeed((YouNeedModel) object, fieldId);
            }
        }
        return false;
    }

    private boolean onChangeYouNeed(YouNeedModel youNeed, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        // Field 70 sets bit 4, which only the title mask 0xD includes; it refreshes the title and
        // leaves the listener alone.
        if (fieldId == 70) {
            synchronized (this) {
                this.dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        String youNeedName = null;
        long dirtyFlags = 0L;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        YouNeedModel youNeed = this.youNeed;
        CommandHandler commandHandler = this.commandHandler;
        YouNeedClickListener androidViewViewOnClickListener = null;
        if ((dirtyFlags & 0xDL) != 0L) {
            // A null model leaves youNeedName null, and that null is what setText receives.
            if (youNeed != null) {
                youNeedName = youNeed.getName();
            }
        }
        if ((dirtyFlags & 0xAL) != 0L) {
            if (commandHandler != null) {
                if (this.clickListener == null) {
                    this.clickListener = new YouNeedClickListener();
                }
                // If the handler is null, the local stays null and the divider's listener is
                // cleared below.
                androidViewViewOnClickListener = this.clickListener.withCommandHandler(commandHandler);
            }
        }
        if ((dirtyFlags & 0xAL) != 0L) {
            // The click target is the divider view in slot 1, not the icon or the title.
            this.divider.setOnClickListener((android.view.View.OnClickListener) androidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0xDL) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.title, youNeedName);
        }
    }

    public static class YouNeedClickListener implements android.view.View.OnClickListener {
        private CommandHandler commandHandler;

        /**
         * Returns null for a null handler so that no listener is installed; otherwise returns this
         * same instance with its handler replaced.
         */
        public YouNeedClickListener withCommandHandler(CommandHandler commandHandler) {
            this.commandHandler = commandHandler;
            return (commandHandler == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            // executeBindings attaches this listener only after withCommandHandler returned
            // non-null, so a handler is present whenever it is attached there.
            this.commandHandler.onCommandExecuted(view);
        }
    }
}
