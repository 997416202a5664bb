/*
 * Binds a TimelinePostModel and a CommandHandler onto a post item that nests an included media
 * layout with its own binding. Setters and change callbacks set bits in mDirtyFlags and request a
 * rebind. executeBindings takes and clears the bits, writes the post's formatted date to
 * primaryText and its message to secondaryText, and wires the shared CommandListener to the button
 * and secondary text. It then passes the handler down to the nested binding before running that
 * binding's own pending work. The nested binding is observed in slot 0 and the post in slot 1.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.model.timeline.TimelinePostModel;

public class TimelineMediaPostBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Six binding slots in all; the included layout sits inside view index 1, the media
        // container, and its binding takes index 5.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(1, new String[] {"item_timeline_media"},
            new int[] {5},
            new int[] {R.layout.item_timeline_media});
        sViewsWithIds = null;
    }

    private CommandListener clickListener;
    // bit set of bindings that still have to be executed
    private long mDirtyFlags = -1L;

    public final Button actionButton;
    public final LinearLayout container;
    private final FrameLayout mediaContainer;
    public final TimelineMediaBinding mediaBinding;
    private TimelinePostModel post;

    private final TextView primaryText;
    public final TextView secondaryText;
    private CommandHandler commandHandler;

    public TimelineMediaPostBinding(DataBindingComponent bindingComponent, View root) {
        // Two observed slots: 0 holds the nested media binding and 1 the post, as the casts in
        // onFieldChange show.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.actionButton = (Button) bindings[3];
        this.actionButton.setTag(null);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.mediaContainer = (FrameLayout) bindings[1];
        this.mediaContainer.setTag(null);
        this.primaryText = (TextView) bindings[4];
        this.primaryText.setTag(null);
        this.mediaBinding = (TimelineMediaBinding) bindings[5];
        // Attaches the nested binding so its change notifications and pending work are tied to
        // this binding.
        setContainedBinding(this.mediaBinding);
        this.secondaryText = (TextView) bindings[2];
        this.secondaryText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * 0x20 is in every mask, so all views rebind; the nested binding keeps separate flags and has
     * to be invalidated on its own.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        mediaBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the nested binding counts too, since this binding runs it at the end of
        // each pass.
        if (mediaBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Always false, so values must come through setCommandHandler and setPost.
        return false;
    }

    /**
     * Bit 0x4 lies only in the 0x24 mask, which rewires click listeners and the nested binding's
     * handler.
     */
    public void setCommandHandler(CommandHandler CommandHandler) {
        this.commandHandler = CommandHandler;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    public void setPost(TimelinePostModel Post) {
        // Slot 1 observes the post; bit 0x2 lies in both text masks, so date and message both
        // refresh.
        updateRegistration(1, Post);
        this.post = Post;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(81);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeMedia(((TimelineMediaBinding) object), fieldId);
            case 1 :
                return onChangePost(((TimelinePostModel) object), fieldId);
        }
        return false;
    }
    private boolean onChangeMedia(TimelineMediaBinding Media, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 0 sets 0x2 for the whole post; id 68 sets 0x8, read only by the 0x2a mask for the
     * message; id 23 sets 0x10, read only by the 0x32 mask for the date; other ids return false.
     */
    private boolean onChangePost(TimelinePostModel post, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 68) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 23) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing under the lock keeps changes that arrive mid-pass for a later pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String postLikes = null;
        id.code.commons.android.CommandHandler commandHandler = this.commandHandler;
        android.view.View.OnClickListener commandHandlerOnClickAndroidViewViewOnClickListener = null;
        id.code.onta.android.model.timeline.TimelinePostModel post = this.post;
        java.lang.String postComments = null;

        if ((dirtyFlags & 0x24L) != 0) {
            // With a null handler the listener local stays null, so the calls below clear the
            // click listeners.
            if (commandHandler != null) {
                if (clickListener == null) {
                    clickListener = new CommandListener();
                }
                clickListener.bind(commandHandler);
                commandHandlerOnClickAndroidViewViewOnClickListener = clickListener;
            }
        }
        // 0x3a is the union of both text masks, so the post is not read when only the handler
        // changed.
        if ((dirtyFlags & 0x3aL) != 0) {

            if (((dirtyFlags & 0x32L) != 0)) {

                    if (post != null) {
                        postLikes = post.getFormattedDate();
                    }
            }
            if (((dirtyFlags & 0x2aL) != 0)) {

                    if (post != null) {
                        postComments = post.getMessage();
                    }
            }
        }
        if ((dirtyFlags & 0x24L) != 0) {

            this.actionButton.setOnClickListener(commandHandlerOnClickAndroidViewViewOnClickListener);
            // The nested binding gets the handler here, before it runs at the end of this same
            // pass.
            this.mediaBinding.setCommandHandler(commandHandler);
            this.secondaryText.setOnClickListener(commandHandlerOnClickAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            TextViewBindingAdapter.setText(this.primaryText, postLikes);
        }
        if ((dirtyFlags & 0x2aL) != 0) {

            TextViewBindingAdapter.setText(this.secondaryText, postComments);
        }
        // Runs the nested binding's pending bindings inside this pass, after the handler was
        // pushed to it.
        executeBindingsOn(mediaBinding);
    }

    /**
     * One instance per binding; bind returns null for a null handler, and onClick forwards the
     * clicked view to the handler.
     */
    public static class CommandListener implements android.view.View.OnClickListener{
        private CommandHandler handler;

        public CommandListener bind(CommandHandler commandHandler) {
            this.handler = commandHandler;
            return this.handler == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.handler.onCommandExecuted(arg0);
        }
    }
}
