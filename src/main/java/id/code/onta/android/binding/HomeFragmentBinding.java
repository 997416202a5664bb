/*
 * Binds a CommandHandler to the click listeners of a home layout. fab, closeImage and searchText
 * all forward clicks to one cached Listener. setCommandHandler sets bit 1 and invalidateAll sets
 * bit 2. Either bit reattaches the listeners, but only bit 2 also sets closeImage's background
 * drawable. The remaining views are only exposed as fields and never written here.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.component.GlideModule;
import id.code.onta.android.component.view.UniformFrameErrorView;

public class HomeFragmentBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includes = null;

    /**
     * Maps ids to slots 4–9. These views are found by id and keep their tags.
     */
    private static final SparseIntArray viewsWithIds;

    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.fragmentContainer, 4);
        viewsWithIds.put(R.id.layoutSearch, 5);
        viewsWithIds.put(R.id.layoutOnTravel, 6);
        viewsWithIds.put(R.id.txtOnTravel, 7);
        viewsWithIds.put(R.id.txtOnTravelDescription, 8);
        viewsWithIds.put(R.id.switchOnTravel, 9);
    }

    private CommandHandler commandHandler;
    private Listener listener;
    /**
     * Bit 1 is a new handler and bit 2 a full invalidate. The initial -1 is replaced through
     * invalidateAll in the constructor.
     */
    private long dirtyFlags = -1L;
    public final FloatingActionButton fab;
    public final ImageView closeImage;
    public final LinearLayout onTravelLayout;
    public final CardView searchLayout;
    public final SwitchCompat onTravelSwitch;
    public final TextView searchText;
    public final TextView onTravelText;
    public final TextView onTravelDescription;
    public final UniformFrameErrorView errorView;
    public final FrameLayout fragmentContainer;

    public HomeFragmentBinding(DataBindingComponent bindingComponent, View root) {
        // Reserves no observable slots, since nothing here is observed; onFieldChange therefore
        // always returns false.
        super(bindingComponent, root, 0);
        // 10 slots in total: 0–3 come from tagged views and 4–9 from viewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 10, includes, viewsWithIds);
        this.fab = (FloatingActionButton) bindings[3];
        this.fab.setTag(null);
        this.errorView = (UniformFrameErrorView) bindings[0];
        this.errorView.setTag(null);
        this.fragmentContainer = (FrameLayout) bindings[4];
        this.closeImage = (ImageView) bindings[2];
        this.closeImage.setTag(null);
        this.onTravelLayout = (LinearLayout) bindings[6];
        this.searchLayout = (CardView) bindings[5];
        this.onTravelSwitch = (SwitchCompat) bindings[9];
        this.searchText = (TextView) bindings[1];
        this.searchText.setTag(null);
        this.onTravelText = (TextView) bindings[7];
        this.onTravelDescription = (TextView) bindings[8];
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 alone satisfies both the listener mask (0x3) and the background mask (0x2).
            dirtyFlags = 2;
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
        // Returns false for every id; only setCommandHandler assigns the handler.
        return false;
    }

    public void setCommandHandler(CommandHandler commandHandler) {
        this.commandHandler = commandHandler;
        synchronized (this) {
            dirtyFlags |= 1;
        }
        // Announces property id 16 to this binding's observers, then requests the rebind.
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are snapshotted and zeroed under the lock, so a change made during the pass
        // schedules a new one.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Listener homeFragmentViewModelCommandHandlerAndroidViewViewOnClickListener = null;
        CommandHandler commandHandler = this.commandHandler;

        if ((dirtyFlags & 0x3L) != 0) {


            // A single Listener is reused with its handler replaced. With a null handler the local
            // stays null, and the three views have their listeners cleared.
            if (commandHandler != null) {
                // reuse the cached click listener
                homeFragmentViewModelCommandHandlerAndroidViewViewOnClickListener = (listener == null) ? (listener = new Listener()).setCommandHandler(commandHandler) : listener.setCommandHandler(commandHandler);
            }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {

            // The three views share one listener; the clicked View is what the handler receives.
            this.fab.setOnClickListener(homeFragmentViewModelCommandHandlerAndroidViewViewOnClickListener);
            this.closeImage.setOnClickListener(homeFragmentViewModelCommandHandlerAndroidViewViewOnClickListener);
            this.searchText.setOnClickListener(homeFragmentViewModelCommandHandlerAndroidViewViewOnClickListener);
        }

        // Runs only on a full invalidate, so the drawable is set after construction and again only
        // when invalidateAll is called, not on handler changes.
        if ((dirtyFlags & 0x2L) != 0) {

            GlideModule.setBackgroundDrawable((View) this.closeImage, R.drawable.ic_close_gray);
        }
    }

    public static class Listener implements android.view.View.OnClickListener {
        private CommandHandler commandHandler;

        public Listener setCommandHandler(CommandHandler value) {
            this.commandHandler = value;
            // Returns null for a null handler, so the result can be passed directly to
            // setOnClickListener.
            return value == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            // Requires a non-null handler, which executeBindings ensures before attaching this
            // listener.
            this.commandHandler.onCommandExecuted(arg0);
        }
    }
}
