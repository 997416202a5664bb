/*
 * Binds the timeline media layout: a frame container holding an image view and a video area with a
 * surface and a player control view, each exposed as a field. The only bound value is a command
 * handler, which executeBindings wraps in a reusable click listener on the container. The static
 * inflate and bind methods build the binding from the item_timeline_media layout, and bind refuses
 * a view whose root tag does not match that layout.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.exoplayer2.ui.PlayerControlView;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;

public class TimelineMediaBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The image, video layout, surface and control view are found by these ids, so only the root
     * container has its tag cleared in the constructor.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.image, 1);
        sViewsWithIds.put(R.id.timelineVideoLayout, 2);
        sViewsWithIds.put(R.id.video, 3);
        sViewsWithIds.put(R.id.controlView, 4);
    }

    public final PlayerControlView controlView;
    public final ImageView imageView;
    public final FrameLayout container;
    public final ConstraintLayout timelineVideoLayout;
    public final SurfaceView videoSurface;

    private CommandHandler commandHandler;

    /**
     * Bit 0x1 means a new handler, 0x2 a full rebind; -1 until invalidateAll narrows it.
     */
    private long dirtyFlags = -1;

    public TimelineMediaBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);

        // Five views: the container at 0, then image, video layout, surface and control view at 1
        // to 4.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        controlView = (PlayerControlView) bindings[4];
        imageView = (ImageView) bindings[1];
        container = (FrameLayout) bindings[0];
        container.setTag(null);
        timelineVideoLayout = (ConstraintLayout) bindings[2];
        videoSurface = (SurfaceView) bindings[3];

        setRootTag(root);
        invalidateAll();

    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x2 alone suffices because the only mask tested, 0x3, includes it.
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
        // No variable id is accepted; use setCommandHandler.
        return false;
    }

    public void setCommandHandler(CommandHandler handler) {
        this.commandHandler = handler;
        synchronized (this) {
            // Bit 0x1 is enough to rewire the click listener on the next pass.
            dirtyFlags |= 1;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so every change report is ignored.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Snapshot and clear, so a handler set during the pass marks a new bit for the next
            // one.
            this.dirtyFlags = 0;
        }

        CommandHandler commandHandler = this.commandHandler;
        TimelineMediaClickListener clickListener = null;

        if ((dirtyFlags & 0x3L) != 0) {
            // A null handler leaves the local null, so the container's click listener is removed
            // below; the cached listener is reused and only its handler replaced.
            if (commandHandler != null) {
                if (this.clickListener == null) {
                    this.clickListener = new TimelineMediaClickListener();
                }
                clickListener = this.clickListener.withHandler(commandHandler);
            }
        }
        // Applied after the listener is resolved and in the same cases: a new handler or a full
        // rebind.
        if ((dirtyFlags & 0x3L) != 0) {
            this.container.setOnClickListener(clickListener);
        }
    }

    public static TimelineMediaBinding inflate(LayoutInflater inflater) {
        // Uses the default binding component set through DataBindingUtil.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static TimelineMediaBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent and without attaching, so the caller must add the returned root
        // to a view group itself.
        return bind(inflater.inflate(R.layout.item_timeline_media, null, false), bindingComponent);
    }

    public static TimelineMediaBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry this layout's binding tag; any other view raises a RuntimeException
        // naming the tag it found.
        if (!"layout/item_timeline_media_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new TimelineMediaBinding(bindingComponent, view);
    }

    private TimelineMediaClickListener clickListener;

    public static class TimelineMediaClickListener implements android.view.View.OnClickListener {

        private id.code.commons.android.CommandHandler handler;

        /**
         * Returns null for a null handler, so the caller installs no listener.
         */
        public TimelineMediaClickListener withHandler(id.code.commons.android.CommandHandler handler) {
            this.handler = handler;
            return (handler == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            // Passes the clicked container view to the current handler.
            this.handler.onCommandExecuted(view);
        }
    }
}
