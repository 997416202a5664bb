/*
 * Binds a privacy settings screen to a UserPrivacyModel and a CommandHandler, and keeps five
 * switches and the model's visibility flags in step in both directions. Setters and
 * property-change callbacks only OR bits into dirtyFlags and request a rebind. executeBindings()
 * later takes and clears those bits and refreshes just the views whose masks they hit. The bits
 * are 0x1 privacy object, 0x2 handler, 0x4/0x8/0x10/0x20/0x40 privacy fields 9/76/30/80/109, and
 * 0x80 full refresh. Each switch has an inverse listener that writes a toggle back into the model,
 * and one shared click listener forwards taps on the save button and the row layouts to the
 * handler.
 */
package id.code.onta.android.binding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.component.view.UniformFrameErrorView;
import id.code.onta.android.model.user.UserPrivacyModel;

public class PrivacySettingsBinding extends ViewDataBinding {

    /**
     * The inverse listeners read this field at toggle time, so a switch flipped before
     * setPrivacy() changes only the view.
     */
    private UserPrivacyModel privacy;
    private CommandHandler handler;
    /**
     * Created on the first bind that has a handler and reused afterwards, so later rebinds only
     * swap its handler instead of allocating a new listener.
     */
    private PrivacyClickListener clickListener;

    /**
     * Copies the WhatsApp switch state into the model. The four listeners below follow the same
     * pattern, each with its own switch and setter, and all are attached in executeBindings() only
     * on a full refresh.
     */
    private android.databinding.InverseBindingListener whatsappChangeListener = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            boolean isChecked = whatsappSwitch.isChecked();
            UserPrivacyModel privacy = PrivacySettingsBinding.this.privacy;
            // With no model set, the toggle stays in the view only; the next refresh that hits
            // 0xc1 sets the switch back to false, because executeBindings() reads false for a null
            // model.
            if (privacy != null) {
                privacy.setWhatsappVisible(isChecked);
            }
        }
    };

    private android.databinding.InverseBindingListener birthDateChangeListener = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            boolean isChecked = birthDateSwitch.isChecked();
            UserPrivacyModel privacy = PrivacySettingsBinding.this.privacy;
            if (privacy != null) {
                privacy.setBirthDateVisible(isChecked);
            }
        }
    };

    private android.databinding.InverseBindingListener originChangeListener = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            boolean isChecked = originSwitch.isChecked();
            UserPrivacyModel privacy = PrivacySettingsBinding.this.privacy;
            if (privacy != null) {
                privacy.setOriginVisible(isChecked);
            }
        }
    };

    private android.databinding.InverseBindingListener emailChangeListener = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            boolean isChecked = emailSwitch.isChecked();
            UserPrivacyModel privacy = PrivacySettingsBinding.this.privacy;
            if (privacy != null) {
                privacy.setEmailVisible(isChecked);
            }
        }
    };
    private android.databinding.InverseBindingListener phoneChangeListener = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            boolean isChecked = phoneSwitch.isChecked();
            UserPrivacyModel privacy = PrivacySettingsBinding.this.privacy;
            if (privacy != null) {
                privacy.setPhoneVisible(isChecked);
            }
        }
    };

    /**
     * Pending-change bits, read and written only under the instance lock. The field starts as all
     * ones, but the constructor's invalidateAll() replaces that with 0x80 before any bind.
     */
    private long dirtyFlags = -1L;
    // views
    public final Button btnSave;
    public final LinearLayout contentContainer;
    public final UniformFrameErrorView frameError;
    private final LinearLayout locationLayout;
    private final LinearLayout whatsappLayout;
    private final SwitchCompat whatsappSwitch;
    private final LinearLayout birthDateLayout;
    private final SwitchCompat birthDateSwitch;
    private final LinearLayout originLayout;
    private final SwitchCompat originSwitch;
    private final LinearLayout emailLayout;
    private final SwitchCompat emailSwitch;
    private final LinearLayout phoneLayout;
    private final SwitchCompat phoneSwitch;
    public final AppCompatSpinner spinnerLocation;

    public PrivacySettingsBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 1 matches the single local field id 0 (privacy) dispatched in onFieldChange(int, Object, int).
        super(bindingComponent, root, 1);
        // Fills 15 slots, indices 0 to 14: views with a binding tag land at their tagged index,
        // and the two views listed in sViewsWithIds land at 13 and 14.
        final Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.btnSave = ((Button) bindings[12]);
        this.btnSave.setTag(null);
        // contentContainer and spinnerLocation are reached by id through sViewsWithIds rather than
        // by a binding tag, so their tags are not cleared.
        this.contentContainer = ((LinearLayout) bindings[13]);
        this.frameError = ((UniformFrameErrorView) bindings[0]);
        this.frameError.setTag(null);
        this.locationLayout = ((LinearLayout) bindings[1]);
        this.locationLayout.setTag(null);
        this.whatsappLayout = ((LinearLayout) bindings[10]);
        this.whatsappLayout.setTag(null);
        this.whatsappSwitch = ((SwitchCompat) bindings[11]);
        this.whatsappSwitch.setTag(null);
        this.birthDateLayout = ((LinearLayout) bindings[2]);
        this.birthDateLayout.setTag(null);
        this.birthDateSwitch = ((SwitchCompat) bindings[3]);
        this.birthDateSwitch.setTag(null);
        this.originLayout = ((LinearLayout) bindings[4]);
        this.originLayout.setTag(null);
        this.originSwitch = ((SwitchCompat) bindings[5]);
        this.originSwitch.setTag(null);
        this.emailLayout = ((LinearLayout) bindings[6]);
        this.emailLayout.setTag(null);
        this.emailSwitch = ((SwitchCompat) bindings[7]);
        this.emailSwitch.setTag(null);
        this.phoneLayout = ((LinearLayout) bindings[8]);
        this.phoneLayout.setTag(null);
        this.phoneSwitch = ((SwitchCompat) bindings[9]);
        this.phoneSwitch.setTag(null);
        this.spinnerLocation = ((AppCompatSpinner) bindings[14]);
        // Tags the root with this binding, then schedules the first full refresh.
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs. 0x80 is part of every mask in executeBindings(), so it alone forces
            // a full refresh.
            dirtyFlags = 0x80L;
        }
        // Only schedules executeBindings(); the views change on the next bind, not here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the 0x80 left by the constructor, means a bind is still owed.
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Accepts no variable id, so generic setVariable() callers get false; the typed setters
        // are the only way to supply data.
        return false;
    }

    public void setPrivacy(UserPrivacyModel privacy) {
        // Moves the property-change registration for local field 0 to the new model before storing
        // it, so later field changes arrive at onFieldChange(). With a null model the registration
        // is dropped, and the next bind turns every switch off.
        updateRegistration(0, privacy);
        this.privacy = privacy;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // Announces the change to observers of this binding itself; the rebind request below is
        // what updates the views.
        notifyPropertyChanged(82);
        super.requestRebind();
    }

    public void setHandler(CommandHandler commandHandler) {
        this.handler = commandHandler;
        synchronized (this) {
            // Handler changes affect only click listeners, which is why 0x2 is absent from the
            // 0xfd model mask in executeBindings().
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the only registered observable; any other id is reported as unhandled.
        switch (localFieldId) {
            case 0:
                return onChangePrivacy((UserPrivacyModel) object, fieldId);
        }
        return false;
    }

    /**
     * Maps a model property id to its dirty bit. Id 0 is a whole-object change and marks all five
     * switches through 0x1. An unknown id returns false, so no rebind follows from it.
     */
    private boolean onChangePrivacy(UserPrivacyModel privacy, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 9) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 76) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == 30) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        } else if (fieldId == 80) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        } else if (fieldId == 109) {
            synchronized (this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshot and clear under the lock, so a change that lands during this pass sets
            // fresh bits and gets its own rebind instead of being wiped.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        UserPrivacyModel modelPrivacy = this.privacy;
        CommandHandler handlerView = this.handler;
        // These defaults stand when a mask misses or the model is null. A missed mask also skips
        // the matching setChecked below, so a default is applied only for a null model.
        boolean whatsappVisible = false;
        boolean birthDateVisible = false;
        boolean originVisible = false;
        boolean emailVisible = false;
        boolean phoneVisible = false;

        // 0xfd is every bit except the handler's 0x2, so a handler-only change skips all model
        // reads.
        if ((dirtyFlags & 0xfdL) != 0) {
            if ((dirtyFlags & 0x91L) != 0) {
                emailVisible = (modelPrivacy != null) ? modelPrivacy.isEmailVisible() : false;
            }
            if ((dirtyFlags & 0x89L) != 0) {
                originVisible = (modelPrivacy != null) ? modelPrivacy.isOriginVisible() : false;
            }
            if ((dirtyFlags & 0xc1L) != 0) {
                whatsappVisible = (modelPrivacy != null) ? modelPrivacy.isWhatsappVisible() : false;
            }
            if ((dirtyFlags & 0xa1L) != 0) {
                phoneVisible = (modelPrivacy != null) ? modelPrivacy.isPhoneVisible() : false;
            }
            if ((dirtyFlags & 0x85L) != 0) {
                birthDateVisible = (modelPrivacy != null) ? modelPrivacy.isBirthDateVisible() : false;
            }
        }
        // 0x82 means a handler swap or a full refresh.
        long handlerFlags = dirtyFlags & 0x82L;
        PrivacyClickListener listener;
        if (handlerFlags != 0L && handlerView != null) {
            PrivacyClickListener reusedListener;
            if (clickListener == null) {
                reusedListener = new PrivacyClickListener();
                clickListener = reusedListener;
            } else {
                reusedListener = clickListener;
            }
            // setHandler returns this same instance here because handlerView is non-null.
            listener = reusedListener.setHandler(handlerView);
        } else {
            listener = null;
        }
        // UI
        if (handlerFlags != 0L) {
            this.btnSave.setOnClickListener(listener);
            this.locationLayout.setOnClickListener(listener);
            this.whatsappLayout.setOnClickListener(listener);
            this.birthDateLayout.setOnClickListener(listener);
            this.originLayout.setOnClickListener(listener);
            this.emailLayout.setOnClickListener(listener);
            this.phoneLayout.setOnClickListener(listener);
        }
        // Each switch is set only when its own field bit, the model bit 0x1 or full refresh is
        // present; for WhatsApp 0xc1 = 0x80 | 0x40 | 0x1.
        if ((dirtyFlags & 0xc1L) != 0) {
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.whatsappSwitch, whatsappVisible);
        }
        if ((dirtyFlags & 0x80L) != 0) {
            // The inverse listeners are attached on a full refresh only, not on every model
            // change; the null OnCheckedChangeListener means no other checked callback is added
            // alongside them.
            CompoundButton.OnCheckedChangeListener checkedChangeListener = null;
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.whatsappSwitch, checkedChangeListener, whatsappChangeListener);
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.birthDateSwitch, checkedChangeListener, birthDateChangeListener);
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.originSwitch, checkedChangeListener, originChangeListener);
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.emailSwitch, checkedChangeListener, emailChangeListener);
            android.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.phoneSwitch, checkedChangeListener, phoneChangeListener);
        }
        if ((dirtyFlags & 0x85L) != 0) {
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.birthDateSwitch, birthDateVisible);
        }
        if ((dirtyFlags & 0x89L) != 0) {
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.originSwitch, originVisible);
        }
        if ((dirtyFlags & 0x91L) != 0) {
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.emailSwitch, emailVisible);
        }
        if ((dirtyFlags & 0xa1L) != 0) {
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.phoneSwitch, phoneVisible);
        }
    }

    public static class PrivacyClickListener implements View.OnClickListener {
        private CommandHandler handler;

        /**
         * Returns null for a null handler, so executeBindings() never attaches a listener that has no handler.
         */
        public PrivacyClickListener setHandler(CommandHandler handler) {
            this.handler = handler;
            return (handler == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            // Passes the tapped view on unchanged; one listener serves the save button and all six
            // rows, so the view is what tells them apart.
            this.handler.onCommandExecuted(view);
        }
    }

    /**
     * There are no included layouts; sViewsWithIds gives the bindings-array slot for each view
     * that is found only by id.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.contentContainer, 13);
        sViewsWithIds.put(R.id.txtLocation, 14);
    }
}
