/*
 * Binds a TimelinePostModel and a CommandHandler onto a text-only post item with an action button,
 * a date line and a message line. Setters and change callbacks set bits in mDirtyFlags and request
 * a rebind. executeBindings takes and clears the bits under the lock and updates only the views
 * whose bits are set, while bit 0x10 from invalidateAll covers every one of them. The post is
 * observed in slot 0.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.model.timeline.TimelinePostModel;

public class TimelineTextBinding extends ViewDataBinding {
    
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private CommandListener clickListener;
    // bit set of bindings that still have to be executed
    private long mDirtyFlags = -1L;

    public final Button actionButton;
    public final LinearLayout container;
    private TimelinePostModel post;

    private final TextView primaryText;
    public final TextView secondaryText;
    private CommandHandler commandHandler;

    public TimelineTextBinding(DataBindingComponent bindingComponent, View root) {
        // One observed slot, used for the post.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.actionButton = (Button) bindings[2];
        this.actionButton.setTag(null);
        this.container = (LinearLayout) bindings[0];
        this.container.setTag(null);
        this.primaryText = (TextView) bindings[3];
        this.primaryText.setTag(null);
        this.secondaryText = (TextView) bindings[1];
        this.secondaryText.setTag(null);
        setRootTag(root);
        // Schedules the first full bind right after the views are captured.
        invalidateAll();
    }

    /**
     * 0x10 is in every mask, so the next pass refreshes the listener and both texts.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Always false, so values must come through setCommandHandler and setPost.
        return false;
    }

    /**
     * Bit 0x2 lies only in the 0x12 mask, so a new handler rewires the button without touching the
     * texts.
     */
    public void setCommandHandler(CommandHandler CommandHandler) {
        this.commandHandler = CommandHandler;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    public void setPost(TimelinePostModel Post) {
        updateRegistration(0, Post);
        this.post = Post;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(81);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangePost(((TimelinePostModel) object), fieldId);
        }
        return false;
    }
    /**
     * Id 0 sets 0x1, covered by both text masks; id 68 sets 0x4, read by 0x15 for secondaryText;
     * id 23 sets 0x8, read by 0x19 for primaryText. Example: id 23 leaves dirty bits 0x8, which
     * 0x19 matches and 0x15 does not, so only primaryText is rewritten.
     */
    private boolean onChangePost(TimelinePostModel post, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 68) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 23) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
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

        // With a null handler the listener local stays null, so the button's click listener is
        // cleared.
        if ((dirtyFlags & 0x12L) != 0) {
            if (commandHandler != null) {
                if (clickListener == null) {
                    clickListener = new CommandListener();
                }
                clickListener.bind(commandHandler);
                commandHandlerOnClickAndroidViewViewOnClickListener = clickListener;
            }
        }
        // 0x1d is the union of both text masks, so the post is not read when only the handler
        // changed.
        if ((dirtyFlags & 0x1dL) != 0) {

            if (((dirtyFlags & 0x19L) != 0)) {

                    if (post != null) {
                        postLikes = post.getFormattedDate();
                    }
            }
            if (((dirtyFlags & 0x15L) != 0)) {

                    if (post != null) {
                        postComments = post.getMessage();
                    }
            }
        }
        if ((dirtyFlags & 0x12L) != 0) {

            this.actionButton.setOnClickListener(commandHandlerOnClickAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x19L) != 0) {

            TextViewBindingAdapter.setText(this.primaryText, postLikes);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            TextViewBindingAdapter.setText(this.secondaryText, postComments);
        }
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
