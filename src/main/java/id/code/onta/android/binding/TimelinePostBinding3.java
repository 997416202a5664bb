/*
 * Binds the timeline post editor layout to a TimelinePostModel, a CommandHandler and a
 * TimelineListener. Clicks on seven buttons and containers go to the handler, and the privacy
 * switch's check changes go to the listener. commentField is bound two ways: the model's message
 * is written into it, and textCallback writes each edit back with setMessage. Each setter stores
 * its value, sets its dirty bit and requests a rebind, while model field events arrive through
 * onFieldChange and onModelChanged. executeBindings clears the flags under the lock and updates
 * only the groups whose mask matches.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.zalravex.onta.android.activity.timeline.TimelineListener;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.component.GlideModule;
import id.code.onta.android.model.timeline.TimelinePostModel;

public class TimelinePostBinding3 extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewIds;
    /**
     * Created on the first bind with a non-null handler and reused afterwards; checkedListener
     * below follows the same rule for the timeline listener.
     */
    private CommandClickListener clickListener;
    private CommandHandler handler;
    private TimelineCheckListener checkedListener;
    private TimelineListener timelineListener;
    private TimelinePostModel model;
    // Writes the edited comment text back into the model
    private InverseBindingListener textCallback = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Runs from the text watcher installed on the static pass, so each edit of
            // commentField is copied into whatever model is current at that moment. With no model,
            // the edit is dropped.
            String comment = TextViewBindingAdapter.getTextString(commentField);
            TimelinePostModel modelInstance = model;
            if ((null) != (modelInstance)) {
                modelInstance.setMessage(comment);
            }
        }
    };
    // Bits: 0x1 model, 0x2 handler, 0x4 timeline listener, 0x8 model message, 0x10 static bindings
    private long dirtyFlags = -1L;
    public final TextView photoButton;
    public final TextView photoLabel;
    public final TextView locationButton;
    public final FrameLayout locationContainer;
    public final TextView hometownButton;
    public final FloatingActionButton actionButton;
    public final TextView cameraButton;
    public final FrameLayout photoContainer;
    public final FrameLayout videoContainer;
    public final FrameLayout hometownContainer;
    public final ImageView previewImage;
    public final LinearLayout mediaContainer;
    public final LinearLayout layoutContainer;
    private final ScrollView rootLayout;
    public final RecyclerView recyclerView;
    public final Switch privacySwitch;
    public final TextView mediaCountLabel;
    public final EditText commentField;

    public TimelinePostBinding3(DataBindingComponent bindingComponent, View root) {
        // One observable slot is reserved; setModel uses slot 0 for the model.
        super(bindingComponent, root, 1);
        // Finds 18 views. Indices 0 to 12 are found by layout tags, which are cleared below.
        // Indices 13 to 17 come from the ids in viewIds and get no setTag call.
        final Object[] bindings = mapBindings(bindingComponent, root, 18, includes, viewIds);
        this.photoButton = (android.widget.TextView) bindings[1];
        this.photoButton.setTag(null);
        this.photoLabel = (android.widget.TextView) bindings[3];
        this.photoLabel.setTag(null);
        this.locationButton = (android.widget.TextView) bindings[10];
        this.locationButton.setTag(null);
        this.locationContainer = (android.widget.FrameLayout) bindings[4];
        this.locationContainer.setTag(null);
        this.hometownButton = (android.widget.TextView) bindings[8];
        this.hometownButton.setTag(null);
        this.actionButton = (android.support.design.widget.FloatingActionButton) bindings[5];
        this.actionButton.setTag(null);
        this.cameraButton = (android.widget.TextView) bindings[2];
        this.cameraButton.setTag(null);
        this.photoContainer = (android.widget.FrameLayout) bindings[9];
        this.photoContainer.setTag(null);
        this.videoContainer = (android.widget.FrameLayout) bindings[7];
        this.videoContainer.setTag(null);
        this.hometownContainer = (android.widget.FrameLayout) bindings[11];
        this.hometownContainer.setTag(null);
        this.previewImage = (android.widget.ImageView) bindings[16];
        this.mediaContainer = (android.widget.LinearLayout) bindings[14];
        this.layoutContainer = (android.widget.LinearLayout) bindings[13];
        this.rootLayout = (android.widget.ScrollView) bindings[0];
        this.rootLayout.setTag(null);
        this.recyclerView = (android.support.v7.widget.RecyclerView) bindings[15];
        this.privacySwitch = (android.widget.Switch) bindings[12];
        this.privacySwitch.setTag(null);
        this.mediaCountLabel = (android.widget.TextView) bindings[17];
        this.commentField = (android.widget.EditText) bindings[6];
        this.commentField.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only the static bit is set, but every mask in executeBindings includes 0x10. The
            // first pass therefore installs the drawables, the text watcher, and the click and
            // check listeners, which stay null until their setters run.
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

    /**
     * A null handler is stored as is, and the next bind removes the click listeners from all seven
     * views.
     */
    public void setHandler(CommandHandler Handler) {
        this.handler = Handler;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    /**
     * A null listener is stored as is, and the next bind removes the switch's check listener.
     */
    public void setTimelineListener(TimelineListener TimelineListener) {
        this.timelineListener = TimelineListener;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }

    public void setModel(TimelinePostModel Model) {
        // Moves the observer in slot 0 from the previous model to this one, so edits notified by
        // an old model no longer dirty this binding.
        updateRegistration(0, Model);
        this.model = Model;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(69);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onModelChanged((id.code.onta.android.model.timeline.TimelinePostModel) object, fieldId);
        }
        return false;
    }

    private boolean onModelChanged(TimelinePostModel Model, int fieldId) {
        // Field id 0 marks the whole model dirty, and 68 sets only the message bit 0x8. Any other
        // field returns false and causes no rebind.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 68) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        CommandHandler handlerValue = this.handler;
        TimelineListener timelineListenerValue = this.timelineListener;
        TimelinePostModel modelValue = this.model;
        // Example: setHandler alone gives flags 0x2. 0x2 & 0x12 is nonzero, so the click listeners
        // are reset, while 0x2 & 0x14 and 0x2 & 0x19 are zero, so the switch listener and the
        // comment text are left alone.
        long dirtyFlagsHandler = dirtyFlags & 0x12L;
        CommandClickListener handlerClickListener;
        if (dirtyFlagsHandler != 0 && handlerValue != null) {
            if (clickListener == null) {
                clickListener = new CommandClickListener();
            }
            handlerClickListener = clickListener.setValue(handlerValue);
        } else {
            handlerClickListener = null;
        }
        // The switch listener is refreshed when the timeline listener changes or on the static
        // pass.
        long dirtyFlagsTimelineListener = dirtyFlags & 0x14L;
        TimelineCheckListener timelineCheckListener;
        if (dirtyFlagsTimelineListener != 0 && timelineListenerValue != null) {
            if (checkedListener == null) {
                checkedListener = new TimelineCheckListener();
            }
            timelineCheckListener = checkedListener.setValue(timelineListenerValue);
        } else {
            timelineCheckListener = null;
        }
        // 0x19 covers the whole model, its message and the static pass. A new model or a message
        // change both refill commentField.
        long dirtyFlagsModelMessage = dirtyFlags & 0x19L;
        // A null model yields a null message.
        String modelMessage = dirtyFlagsModelMessage != 0 && modelValue != null ? modelValue.getMessage() : null;
        // All seven views share one listener, so the handler receives the clicked view to tell
        // them apart.
        if (dirtyFlagsHandler != 0) {
            this.photoButton.setOnClickListener(handlerClickListener);
            this.photoLabel.setOnClickListener(handlerClickListener);
            this.locationButton.setOnClickListener(handlerClickListener);
            this.locationContainer.setOnClickListener(handlerClickListener);
            this.hometownButton.setOnClickListener(handlerClickListener);
            this.actionButton.setOnClickListener(handlerClickListener);
            this.cameraButton.setOnClickListener(handlerClickListener);
        }
        // Runs only after invalidateAll, so the drawables and the text watcher are installed once
        // per invalidation, not on each model change.
        if ((dirtyFlags & 0x10L) != 0) {
            GlideModule
                    .setBackgroundDrawable(this.photoButton, R.drawable.btn_ripple_transparent);
            GlideModule
                    .setStartDrawable(this.photoButton, R.drawable.ic_gallery_primary);
            GlideModule
                    .setBackgroundDrawable(this.photoLabel, R.drawable.btn_ripple_transparent);
            GlideModule
                    .setStartDrawable(this.photoLabel, R.drawable.ic_gallery_primary);
            GlideModule
                    .setBackgroundDrawable(this.locationButton, R.drawable.btn_ripple_transparent_round);
            GlideModule
                    .setStartDrawable(this.locationButton, R.drawable.ic_my_location);
            GlideModule
                    .setBackgroundDrawable(this.locationContainer, R.drawable.btn_ripple_transparent);
            GlideModule
                    .setBackgroundDrawable(this.hometownButton, R.drawable.btn_ripple_transparent_round);
            GlideModule
                    .setStartDrawable(this.hometownButton, R.drawable.ic_hometown_primary);
            GlideModule
                    .setBackgroundDrawable(this.cameraButton, R.drawable.btn_ripple_transparent);
            GlideModule
                    .setStartDrawable(this.cameraButton, R.drawable.ic_camera_primary);
            GlideModule
                    .setBackgroundDrawable(this.photoContainer, R.drawable.bg_round);
            GlideModule
                    .setBackgroundDrawable(this.videoContainer, R.drawable.bg_round);
            GlideModule
                    .setBackgroundDrawable(this.hometownContainer, R.drawable.bg_round);
            GlideModule
                    .setBackgroundDrawable(this.privacySwitch, R.drawable.btn_ripple_transparent_round);
            GlideModule
                    .setStartDrawable(this.privacySwitch, R.drawable.com_facebook_button_icon_blue);
            GlideModule
                    .setStartDrawable(this.commentField, R.drawable.ic_comment_primary);
            // Registers textCallback as the inverse listener, which is how edits reach the model.
            // The three null callbacks add no other hooks.
            TextViewBindingAdapter.setTextWatcher(
                    this.commentField,
                    (TextViewBindingAdapter.BeforeTextChanged) null,
                    (TextViewBindingAdapter.OnTextChanged) null,
                    (TextViewBindingAdapter.AfterTextChanged) null,
                    textCallback);
        }
        if (dirtyFlagsTimelineListener != 0) {
            // The null inverse listener means the switch's checked state is not written back to
            // any variable; changes only reach the timeline listener.
            CompoundButtonBindingAdapter.setListeners(this.privacySwitch, timelineCheckListener,
                    (InverseBindingListener) null);
        }
        if (dirtyFlagsModelMessage != 0) {
            // If the model reports field 68 after textCallback's setMessage, bit 0x8 schedules
            // this call with the text just typed.
            TextViewBindingAdapter.setText(this.commentField, modelMessage);
        }
    }

    // Listener Stub Implementations
    public static class CommandClickListener implements View.OnClickListener {
        private CommandHandler handler;

        public CommandClickListener setValue(CommandHandler value) {
            this.handler = value;
            // Returning null for a null handler lets executeBindings clear the listeners through
            // the same call.
            return ((value) == (null)) ? (null) : (this);
        }

        @Override
        public void onClick(View arg0) {
            // Passes the clicked view so the handler can tell which of the seven views was used.
            this.handler.onCommandExecuted(arg0);
        }
    }

    public static class TimelineCheckListener implements CompoundButton.OnCheckedChangeListener {
        private TimelineListener listener;

        public TimelineCheckListener setValue(TimelineListener value) {
            this.listener = value;
            // Returning null for a null listener lets executeBindings clear the switch's listener
            // through the same call.
            return ((value) == (null)) ? (null) : (this);
        }

        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
            // Forwards the switch and its new checked state unchanged.
            this.listener.onCheckedChanged(arg0, arg1);
        }
    }

    static {
        viewIds = new SparseIntArray();
        // Maps view ids to binding indices 13 to 17. Each index must agree with the cast the
        // constructor applies to it.
        viewIds.put(R.id.layoutContainer, 13);
        viewIds.put(R.id.layoutAddMedia, 14);
        viewIds.put(R.id.recyclerView, 15);
        viewIds.put(R.id.imageView, 16);
        viewIds.put(R.id.txtMediaNumber, 17);
    }
}
