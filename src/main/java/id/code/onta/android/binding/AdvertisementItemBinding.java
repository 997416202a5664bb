/*
 * Binds an advertisement to a list item: the client's name goes into titleText, the
 * advertisement's title into captionText, its message into subtitleText, and its media path is
 * loaded into the rounded thumbnail, which also carries the click listener. It uses the same
 * dirty-bit scheme as the header: change callbacks mark bits, and executeBindings snapshots and
 * clears them under the lock, gathers values for the matched masks and then applies only those
 * views. Slot 1 follows the advertisement's client, so a name change reaches the item without a
 * new advertisement.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.component.GlideModule;
import id.code.onta.android.model.timeline.AdvertisementClientModel;
import id.code.onta.android.model.timeline.AdvertisementModel;

public class AdvertisementItemBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * With no id map, every bound view is located by binding tag, which is why each one has its
     * tag cleared below.
     */
    private static final android.util.SparseIntArray sViewsWithIds = null;

    private final TextView titleText;
    private final TextView captionText;
    public final TextView subtitleText;
    public final SelectableRoundedImageView thumbnail;

    private AdvertisementModel advertisement;
    private CommandHandler commandHandler;

    /**
     * Bit map: 0x1 advertisement, 0x2 client object, 0x4 command handler, 0x8 media path, 0x10
     * title, 0x20 message, 0x40 client name, 0x80 full rebind; -1 until invalidateAll narrows it.
     */
    private long dirtyFlags = -1;

    public final LinearLayout container;

    public AdvertisementItemBinding(DataBindingComponent bindingComponent, View root) {
        // Two observable slots: 0 for the advertisement, 1 for its client.
        super(bindingComponent, root, 2);

        // Index 0 is the root container, 1 the thumbnail, 2 to 4 the three text views.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        container = (LinearLayout) bindings[0];
        container.setTag(null);
        titleText = (TextView) bindings[2];
        titleText.setTag(null);
        captionText = (TextView) bindings[3];
        captionText.setTag(null);
        subtitleText = (TextView) bindings[4];
        subtitleText.setTag(null);
        thumbnail = (SelectableRoundedImageView) bindings[1];
        thumbnail.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x80 is in every mask tested by executeBindings, so this one bit refreshes all
            // views.
            dirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Only this binding's flags are checked; no included layouts exist.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // No variable id is accepted.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 carries advertisement changes and slot 1 client changes; true asks the base class
        // to schedule a rebind.
        switch (localFieldId) {
            case 0:
                return onAdvertisementChanged((AdvertisementModel) object, fieldId);
            case 1:
                return onAdvertiserChanged((AdvertisementClientModel) object, fieldId);
        }
        return false;
    }

    // field ids come from the generated BR class
    private boolean onAdvertisementChanged(AdvertisementModel model, int fieldId) {
        // Unlike the header, id 64 is handled here and marks 0x8, the bit the media-path mask 0x89
        // tests, so a media change reloads only the thumbnail image.
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            case 64:
                synchronized (this) {
                    dirtyFlags |= 0x8L;
                }
                return true;
            case 15:
                synchronized (this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
            case 7:
                synchronized (this) {
                    dirtyFlags |= 0x10L;
                }
                return true;
            case 6:
                synchronized (this) {
                    dirtyFlags |= 0x20L;
                }
                return true;
        }
        return false;
    }

    private boolean onAdvertiserChanged(AdvertisementClientModel object, int fieldId) {
        // Both bits land only in the client-name mask 0xc3, so a client change touches titleText
        // alone.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 70) {
            synchronized (this) {
                dirtyFlags |= 0x40L;
            }
            return (true);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshot then clear, so updates arriving during the pass set new bits for the next
            // one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        AdvertisementModel advertisement = this.advertisement;

        String title = null;
        String message = null;
        String clientName = null;
        String mediaPath = null;

        CommandHandler commandHandler = this.commandHandler;
        AdvertisementItemClickListener clickListener = null;

        // 0xfb is every bit except the handler bit 0x4, so a handler-only pass reads nothing from
        // the model.
        if ((dirtyFlags & 0xfbL) != 0) {
            if ((dirtyFlags & 0xa1L) != 0) {
                if (advertisement != null) {
                    message = advertisement.getMessage();
                }
            }
            if ((dirtyFlags & 0xc3L) != 0) {
                // Re-registers slot 1 each time the name is refreshed, so it tracks the client the
                // current advertisement holds, or null without an advertisement.
                AdvertisementClientModel advertiser = advertisement != null ? advertisement.getClient() : null;
                updateRegistration(1, advertiser);
                if (advertiser != null) {
                    clientName = advertiser.getName();
                }
            }
            if ((dirtyFlags & 0x91L) != 0) {
                if (advertisement != null) {
                    title = advertisement.getTitle();
                }
            }
            // Example: a full rebind has dirtyFlags 0x80; 0x80 & 0x89 is nonzero, so the media
            // path is read, and with a null advertisement it stays null and is handed to the image
            // loader as null.
            if ((dirtyFlags & 0x89L) != 0) {
                if (advertisement != null) {
                    mediaPath = advertisement.getMediaPath();
                }
            }
        }

        // Without a handler the local stays null and the thumbnail's listener is cleared below;
        // the cached instance is reused across passes.
        if ((dirtyFlags & 0x84L) != 0) {
            if (commandHandler != null) {
                if (this.clickListener == null) {
                    this.clickListener = new AdvertisementItemClickListener();
                }
                clickListener = this.clickListener.withHandler(commandHandler);
            }
        }

        // The views cross over: titleText shows the client's name and captionText the
        // advertisement's title.
        if ((dirtyFlags & 0xc3L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, clientName);
        }
        if ((dirtyFlags & 0x91L) != 0) {
            TextViewBindingAdapter.setText(this.captionText, title);
        }
        if ((dirtyFlags & 0xa1L) != 0) {
            TextViewBindingAdapter.setText(this.subtitleText, message);
        }
        if ((dirtyFlags & 0x84L) != 0) {
            this.thumbnail.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x89L) != 0) {
            // Runs only when the media bit, the advertisement bit or a full rebind is set, so
            // text-only changes do not reload the image.
            GlideModule.loadImageNoTransform(this.thumbnail, mediaPath);
        }
    }

    private AdvertisementItemClickListener clickListener;

    /**
     * Forwards a thumbnail click, with the clicked view, to the current CommandHandler.
     */
    public static class AdvertisementItemClickListener implements android.view.View.OnClickListener {

        private id.code.commons.android.CommandHandler handler;

        public AdvertisementItemClickListener withHandler(id.code.commons.android.CommandHandler handler) {
            this.handler = handler;
            // Null for a null handler, so the caller would install no listener.
            return (handler == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            this.handler.onCommandExecuted(view);
        }
    }
}
