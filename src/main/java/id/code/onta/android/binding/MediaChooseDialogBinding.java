/*
 * Binds the two-button media choice dialog layout. It finds the root, camera and video views,
 * gives both buttons a background and a start drawable on the first pass, and routes their clicks
 * to one CommandHandler. setHandler stores the handler, marks bit 0x1 dirty and requests a rebind.
 * executeBindings later reads and clears the flags under the lock and wraps the handler in a
 * reused MediaChoiceClickListener. The handler receives the clicked view, so it tells the two
 * buttons apart by that argument.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.component.GlideModule;

public class MediaChooseDialogBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewIds;
    /**
     * Created on the first bind that has a non-null handler, then reused; later binds only swap
     * its handler through setValue.
     */
    private MediaChoiceClickListener clickListener;
    private CommandHandler handler;
    // Bits: 0x1 handler, 0x2 static bindings
    private long dirtyFlags = -1L;
    public final TextView cameraButton;
    public final TextView videoButton;
    private final LinearLayout rootLayout;

    public MediaChooseDialogBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Looks up three views by their layout tags: index 0 is the root, 1 the camera button and
        // 2 the video button. The setTag(null) calls below clear the tag each view was found by.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, includes, viewIds);
        this.cameraButton = (android.widget.TextView) bindings[1];
        this.cameraButton.setTag(null);
        this.videoButton = (android.widget.TextView) bindings[2];
        this.videoButton.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Replaces the all-ones starting flags with the static bit 0x2. The first executeBindings
        // therefore applies the drawables, and because the handler mask 0x3 includes 0x2, it also
        // sets the click listeners, which are null until a handler exists.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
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
     * The handler is not checked. A null value is stored as is, and the next bind removes the
     * click listeners from both buttons.
     */
    public void setHandler(CommandHandler Handler) {
        this.handler = Handler;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing the flags in one locked step means a setter running during this
        // bind leaves its bit for the next pass instead of losing it.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        MediaChoiceClickListener handlerClickListener = null;
        CommandHandler handlerValue = this.handler;
        long dirtyFlagsHandler = dirtyFlags & 0x3L;
        // Example: after setHandler alone the flags are 0x1, and 0x1 & 0x3 is nonzero, so the
        // listener is refreshed. The drawable block below, masked by 0x2, is skipped.
        if (dirtyFlagsHandler != 0 && handlerValue != null) {
            if (clickListener == null) {
                clickListener = new MediaChoiceClickListener();
            }
            handlerClickListener = clickListener.setValue(handlerValue);
        }
        if (dirtyFlagsHandler != 0) {
            this.cameraButton.setOnClickListener(handlerClickListener);
            this.videoButton.setOnClickListener(handlerClickListener);
        }
        // Only invalidateAll raises bit 0x2, so the drawables are applied on that pass alone.
        if ((dirtyFlags & 0x2L) != 0) {
            GlideModule.setBackgroundDrawable(this.cameraButton, R.drawable.btn_ripple_transparent_round_border);
            GlideModule.setStartDrawable(this.cameraButton, R.drawable.ic_camera_primary);
            GlideModule.setBackgroundDrawable(this.videoButton, R.drawable.btn_ripple_transparent_round_border);
            GlideModule.setStartDrawable(this.videoButton, R.drawable.ic_video_primary);
        }
    }

    public static MediaChooseDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static MediaChooseDialogBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.dialog_media_choose, null, false), bindingComponent);
    }

    public static MediaChooseDialogBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry the tag the layout gives dialog_media_choose. Any other view, or a
        // view with a null tag, raises a RuntimeException.
        if (!"layout/dialog_media_choose_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MediaChooseDialogBinding(bindingComponent, view);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    static {
        viewIds = null;
    }

    // Listener Stub Implementations
    public static class MediaChoiceClickListener implements View.OnClickListener {
        private CommandHandler handler;

        public MediaChoiceClickListener setValue(CommandHandler value) {
            this.handler = value;
            // Returning null for a null handler lets executeBindings clear the buttons' listeners
            // through the same call.
            return ((value) == (null)) ? (null) : (this);
        }

        @Override
        public void onClick(View arg0) {
            this.handler.onCommandExecuted(arg0);
        }
    }
}
