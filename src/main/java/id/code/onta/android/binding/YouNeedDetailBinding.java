/*
 * Binds the link area of a detail screen. The map icon, web icon and link bar share one click
 * listener that forwards to a CommandHandler, and the two icons get fixed background drawables.
 * setCommandHandler and invalidateAll set the dirty bits executeBindings tests. The listener is
 * created lazily once and its handler is replaced on each relevant pass.
 */
package id.code.onta.android.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.component.GlideModule;
import id.code.onta.android.model.youneed.YouNeedDetailModel;

public class YouNeedDetailBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final ImageView mapIcon;
    public final ImageView logoImage;
    public final ImageView webIcon;
    /**
     * Bits: 1 for a change on local field 0, 2 for a new handler and 4 for a full invalidation.
     */
    private long dirtyFlags;
    private YouNeedDetailModel youNeedDetail;
    private CommandHandler commandHandler;
    private YouNeedDetailClickListener clickListener;
    private final RelativeLayout contentLayout;
    private final LinearLayout linkBar;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        YouNeedDetailBinding.sViewsWithIds.put(R.id.imgLogoPath, 4);
    }

    public YouNeedDetailBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // One local field slot, routed by onFieldChange to onChangeYouNeedDetail.
        super(bindingComponent, root, 1);
        this.dirtyFlags = -1L;
        // Five slots. Only the logo image is found by id (slot 4); the other views are found by
        // their tags, which are then cleared.
        Object[] bindings = mapBindings(bindingComponent, root, 5, YouNeedDetailBinding.sIncludes, YouNeedDetailBinding.sViewsWithIds);
        this.mapIcon = (ImageView) bindings[3];
        this.mapIcon.setTag(null);
        this.logoImage = (ImageView) bindings[4];
        this.webIcon = (ImageView) bindings[2];
        this.webIcon.setTag(null);
        this.contentLayout = (RelativeLayout) bindings[0];
        this.contentLayout.setTag(null);
        this.linkBar = (LinearLayout) bindings[1];
        this.linkBar.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Bit 4 lies in both masks, 0x6 and 0x4, so listeners and backgrounds are both set.
            this.dirtyFlags = 4L;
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

    /**
     * Only stores the model: it sets no dirty bit and does not register the model under local
     * field 0, so it schedules no rebind by itself.
     */
    public void setYouNeedDetail(YouNeedDetailModel youNeedDetail) {
        this.youNeedDetail = youNeedDetail;
    }

    public void setCommandHandler(CommandHandler commandHandler) {
        this.commandHandler = commandHandler;
        synchronized (this) {
            // Bit 2 reaches only the 0x6 listener branch; the backgrounds are not reapplied.
            this.dirtyFlags |= 0x2L;
        }
        this.notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0: {
                return this.onChangeYouNeedDetail((YouNeedDetailModel) object, fieldId);
            }
        }
        return false;
    }

    /**
     * Fires for any change on the object registered in slot 0 and marks bit 1.
     */
    private boolean onChangeYouNeedDetail(YouNeedDetailModel youNeedDetail, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0L;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        YouNeedDetailClickListener androidViewViewOnClickListener = null;
        CommandHandler commandHandler = this.commandHandler;
        if ((dirtyFlags & 0x6L) != 0L) {
            if (commandHandler != null) {
                if (this.clickListener == null) {
                    this.clickListener = new YouNeedDetailClickListener();
                }
                // One shared listener serves all three views. A null handler leaves the local
                // null, which clears their listeners below.
                androidViewViewOnClickListener = this.clickListener.withCommandHandler(commandHandler);
            }
        }
        if ((dirtyFlags & 0x6L) != 0L) {
            this.mapIcon.setOnClickListener((android.view.View.OnClickListener) androidViewViewOnClickListener);
            this.webIcon.setOnClickListener((android.view.View.OnClickListener) androidViewViewOnClickListener);
            this.linkBar.setOnClickListener((android.view.View.OnClickListener) androidViewViewOnClickListener);
        }
        // Only invalidateAll sets bit 4, so the backgrounds are assigned on the first pass and
        // after later full invalidations.
        if ((dirtyFlags & 0x4L) != 0L) {
            GlideModule.setBackgroundDrawable((View) this.mapIcon, R.drawable.btn_link_map);
            GlideModule.setBackgroundDrawable((View) this.webIcon, R.drawable.btn_link_web);
        }
    }

    public static class YouNeedDetailClickListener implements android.view.View.OnClickListener {
        private CommandHandler commandHandler;

        /**
         * Returns null for a null handler so that no listener is installed; otherwise returns this
         * same instance with its handler replaced.
         */
        public YouNeedDetailClickListener withCommandHandler(CommandHandler commandHandler) {
            this.commandHandler = commandHandler;
            return (commandHandler == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            // executeBindings attaches this listener only when withCommandHandler returned
            // non-null, so a handler is present whenever it is attached there.
            this.commandHandler.onCommandExecuted(view);
        }
    }
}
