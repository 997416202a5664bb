/*
 * Binds an advertisement and a command handler to a header row: the advertisement's title and
 * message fill two text views, its client's name fills a third, and the handler is wrapped in a
 * reusable click listener on the row container. Setters and change callbacks only mark bits in
 * dirtyFlags and ask for a rebind. executeBindings later reads and clears those bits under the
 * lock and touches only the views whose mask matches. The advertisement is observed in slot 0 and
 * its client in slot 1, so property changes on either reach onFieldChange without calling a setter
 * again.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import id.code.commons.android.CommandHandler;
import id.code.onta.android.R;
import id.code.onta.android.model.timeline.AdvertisementClientModel;
import id.code.onta.android.model.timeline.AdvertisementModel;

public class AdvertisementHeaderBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views listed here are located by id rather than by binding tag; sponsorImage sits at index
     * 4, which is why its tag is not cleared below.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.sponsorImage, 4);
    }

    private final LinearLayout container;
    public final TextView titleText;
    public final TextView subtitleText;
    public final ImageView sponsorImage;
    public final TextView nameText;

    private AdvertisementModel advertisement;
    private CommandHandler commandHandler;

    /**
     * Bit map: 0x1 advertisement replaced, 0x2 client object, 0x4 command handler, 0x8 feeds the
     * title, 0x10 the message, 0x20 the client name, 0x40 full rebind. Starts at -1 with every bit
     * set until the constructor's invalidateAll narrows it.
     */
    private long dirtyFlags = -1;

    public AdvertisementHeaderBinding(DataBindingComponent bindingComponent, View root) {
        // The 2 reserves two observable slots: 0 for the advertisement, 1 for its client.
        super(bindingComponent, root, 2);

        // Five bound views: index 0 is the root container, 1 to 3 the tagged text views, 4 the
        // sponsor image found by id.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        container = (LinearLayout) bindings[0];
        container.setTag(null);
        titleText = (TextView) bindings[2];
        titleText.setTag(null);
        subtitleText = (TextView) bindings[3];
        subtitleText.setTag(null);
        sponsorImage = (ImageView) bindings[4];
        nameText = (TextView) bindings[1];
        nameText.setTag(null);

        setRootTag(root);
        // Forces a first full pass so the views are bound before any setter runs.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than OR-ing: 0x40 alone is enough because every mask tested in
            // executeBindings includes it, so all views refresh.
            dirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Only this binding's own flags are checked; there are no included layouts to ask.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Accepts no variable by id; callers must use the typed setters.
        return false;
    }

    public void setCommandHandler(CommandHandler handler) {
        this.commandHandler = handler;
        synchronized (this) {
            // Bit 0x4 appears only in the click-listener mask 0x44, so a new handler rewires the
            // click without rereading any text.
            dirtyFlags |= 4;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    public void setAdvertisement(AdvertisementModel advert) {
        // Moves slot 0's observation to the new advertisement before storing it, so later property
        // changes on it arrive with localFieldId 0.
        updateRegistration(0, advert);
        this.advertisement = advert;
        synchronized (this) {
            // Bit 0x1 is in the title, message and name masks, so replacing the advertisement
            // refreshes all three text views but not the click listener.
            dirtyFlags |= 1L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes by observable slot: 0 is the advertisement, 1 the client registered in
        // executeBindings; returning true tells the base class a rebind is needed.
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
        // fieldId 0 marks the same bit as replacing the advertisement, so every
        // advertisement-derived view refreshes; each other id marks one bit tested by a single
        // view's mask; unknown ids return false and trigger nothing.
        switch (fieldId) {
            case 0:
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            case 15:
                synchronized (this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
            case 7:
                synchronized (this) {
                    dirtyFlags |= 0x8L;
                }
                return true;
            case 6:
                synchronized (this) {
                    dirtyFlags |= 0x10L;
                }
                return true;
        }
        return false;
    }

    private boolean onAdvertiserChanged(AdvertisementClientModel object, int fieldId) {
        // Both ids mark bits used only by the name mask 0x63, so a client change updates nameText
        // alone.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 70) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return (true);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshot and clear under the lock: a change arriving while views are being set marks
            // fresh bits and causes another pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        CommandHandler commandHandler = this.commandHandler;
        String title = null;
        String message = null;
        String userName = null;
        AdvertisementHeaderClickListener clickListener = null;
        AdvertisementModel advertisement = this.advertisement;

        // With no handler the local stays null and the container's listener is cleared below; the
        // one cached listener is reused and only its handler swapped.
        if ((dirtyFlags & 0x44L) != 0) {
            if (commandHandler != null) {
                if (this.clickListener == null) {
                    this.clickListener = new AdvertisementHeaderClickListener();
                }
                clickListener = this.clickListener.withHandler(commandHandler);
            }
        }

        // 0x7b is the union of the three text masks, so a pass for the click listener alone reads
        // nothing from the model.
        if ((dirtyFlags & 0x7bL) != 0) {
            // Example: a message-only change leaves dirtyFlags 0x10; 0x10 & 0x51 is nonzero so the
            // message is read, while 0x10 & 0x49 and 0x10 & 0x63 are zero, so title and name stay
            // as they are.
            if ((dirtyFlags & 0x51L) != 0) {
                if (advertisement != null) {
                    message = advertisement.getMessage();
                }
            }
            if ((dirtyFlags & 0x49L) != 0) {
                if (advertisement != null) {
                    title = advertisement.getTitle();
                }
            }

            if ((dirtyFlags & 0x63L) != 0) {
                AdvertisementClientModel advertiser = advertisement != null ? advertisement.getClient() : null;
                // Re-registers slot 1 on every name refresh so it follows whichever client the
                // current advertisement holds, or null when there is no advertisement.
                updateRegistration(1, advertiser);
                if (advertiser != null) {
                    userName = advertiser.getName();
                }
            }
        }

        // All values are gathered before any view is set; each view then gets its value only if
        // its mask matched, and a null value empties the text.
        if ((dirtyFlags & 0x44L) != 0) {
            this.container.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x49L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, title);
        }
        if ((dirtyFlags & 0x51L) != 0) {
            TextViewBindingAdapter.setText(this.subtitleText, message);
        }
        if ((dirtyFlags & 0x63L) != 0) {
            TextViewBindingAdapter.setText(this.nameText, userName);
        }
    }

    private AdvertisementHeaderClickListener clickListener;

    /**
     * Forwards a click on the container, with the clicked view, to the current CommandHandler.
     */
    public static class AdvertisementHeaderClickListener implements android.view.View.OnClickListener {

        private id.code.commons.android.CommandHandler handler;

        public AdvertisementHeaderClickListener withHandler(id.code.commons.android.CommandHandler handler) {
            this.handler = handler;
            // Returning null for a null handler lets the caller install no listener at all;
            // executeBindings only passes a non-null handler.
            return (handler == null) ? null : this;
        }

        @Override
        public void onClick(android.view.View view) {
            this.handler.onCommandExecuted(view);
        }
    }
}
