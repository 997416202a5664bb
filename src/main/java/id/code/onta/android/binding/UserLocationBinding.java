/*
 * Binds a card for one user location: a name, two location texts, and two images that act as click
 * targets. setLocation observes the model in slot 0 and sets bit 0x1, setHandler sets 0x2,
 * invalidateAll sets 0x10, and model events with field ids 42 and 26 set 0x4 and 0x8.
 * executeBindings snapshots and clears the bits, builds or reuses one listener for the handler,
 * and reruns only the getters whose masks overlap the snapshot. Neither setter calls
 * notifyPropertyChanged; each only marks its bit and asks for a rebind.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import id.code.commons.android.CommandHandler;
import id.code.commons.android.view.ViewPagerIndicator;
import id.code.onta.android.R;
import id.code.onta.android.model.user.UserLocationModel;

public class UserLocationBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    /**
     * Entries here fill slots 6 to 10; the remaining slots are located through tags.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.imgDefault, 6);
        sViewsWithIds.put(R.id.image, 7);
        sViewsWithIds.put(R.id.viewPager, 8);
        sViewsWithIds.put(R.id.viewPagerIndicator, 9);
        sViewsWithIds.put(R.id.imgTypeMember, 10);
    }

    public final ImageView image;

    public final ImageView imgDefault;

    public final ImageView imgDefaultSecond;

    public final ImageView imgTypeMember;

    public final ViewPager viewPager;

    public final ViewPagerIndicator viewPagerIndicator;

    private final CardView mboundView0;

    public final CardView cardImage;

    public final TextView tvLocationName;

    public final TextView tvLocationCity;

    public final TextView tvLocationAddress;

    private long mDirtyFlags = 0xffffffffffffffffL;
    private UserLocationModel mLocation;
    private CommandHandler mHandler;
    /**
     * Created on the first pass with a non-null handler and reused afterwards, with only its inner
     * handler replaced.
     */
    private CommandClickListener mCommandClickListener;

    public UserLocationBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Eleven slots. The views bound in executeBindings, slots 0 to 5, have their tags cleared,
        // while the id-only views get no setTag call.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.image = (ImageView) bindings[7];
        this.imgDefault = (ImageView) bindings[4];
        this.imgDefault.setTag(null);
        this.imgDefaultSecond = (ImageView) bindings[5];
        this.imgDefaultSecond.setTag(null);
        this.imgTypeMember = (ImageView) bindings[10];
        this.mboundView0 = (CardView) bindings[0];
        this.mboundView0.setTag(null);
        this.tvLocationAddress = (TextView) bindings[2];
        this.tvLocationAddress.setTag(null);
        this.tvLocationCity = (TextView) bindings[1];
        this.tvLocationCity.setTag(null);
        this.tvLocationName = (TextView) bindings[3];
        this.tvLocationName.setTag(null);
        this.viewPager = (ViewPager) bindings[8];
        this.viewPagerIndicator = (ViewPagerIndicator) bindings[9];
        this.cardImage = (CardView) bindings[6];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // 0x10 is part of every mask tested in executeBindings, so a full invalidation
                // rewrites all three texts and both listeners.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeLocation((UserLocationModel) object, fieldId);
        }
        return false;
    }

    // Dirty bits: 0x1 whole model, 0x4 and 0x8 single model properties.
    private boolean onChangeLocation(UserLocationModel Location, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 42) {
            synchronized (this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 26) {
            synchronized (this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    public void setLocation(UserLocationModel Location) {
        // Observes the new model in slot 0 before storing it; bit 0x1 rereads every model text.
        updateRegistration(0, Location);
        this.mLocation = Location;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        super.requestRebind();
    }

    /**
     * The handler is not observed. Only bit 0x2 is set, and the 0x12 masks pick it up to rebuild
     * the click listener on the next pass.
     */
    public void setHandler(CommandHandler Handler) {
        this.mHandler = Handler;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CommandHandler handler = mHandler;
        UserLocationModel Location = mLocation;
        String nameAddress = null;
        String partnerName = null;
        String city = null;
        id.code.onta.android.binding.UserLocationBinding.CommandClickListener commandHandlerOnCommandExecutedAndroidViewViewAndroidViewViewViewOnClickAndroidViewViewCommandHandlerCommandClickListener = null;

        // Mask 0x12 means a handler change or a full invalidation; a null handler leaves the
        // listener variable null.
        if ((dirtyFlags & 0x12L) != 0) {
                if (handler != null) {
                    commandHandlerOnCommandExecutedAndroidViewViewAndroidViewViewViewOnClickAndroidViewViewCommandHandlerCommandClickListener = (mCommandClickListener == null ? (mCommandClickListener = new CommandClickListener()) : mCommandClickListener).setValue(handler);
                }
        }
        // The outer mask 0x1d unions the three getter masks. For example, after a field 26 event
        // the bits are 0x8, which passes 0x1d and 0x19 but fails 0x15 and 0x11, so only
        // getLocationLabel runs.
        if ((dirtyFlags & 0x1dL) != 0) {

                if ((dirtyFlags & 0x15L) != 0) {
                    if (Location != null) {
                        nameAddress = Location.getLastLocationName();
                    }
                }
                // The full name depends on mask 0x11 alone, so it is reread only on setLocation, a
                // fieldId 0 event or a full invalidation.
                if ((dirtyFlags & 0x11L) != 0) {
                    if (Location != null) {
                        partnerName = Location.getFullName();
                    }
                }
                if ((dirtyFlags & 0x19L) != 0) {
                    if (Location != null) {
                        city = Location.getLocationLabel();
                    }
                }
        }
        if ((dirtyFlags & 0x12L) != 0) {

            // Both images share one listener; with a null handler both receive null and lose any
            // earlier click listener.
            this.imgDefault.setOnClickListener(commandHandlerOnCommandExecutedAndroidViewViewAndroidViewViewViewOnClickAndroidViewViewCommandHandlerCommandClickListener);
            this.imgDefaultSecond.setOnClickListener(commandHandlerOnCommandExecutedAndroidViewViewAndroidViewViewViewOnClickAndroidViewViewCommandHandlerCommandClickListener);
        }
        if ((dirtyFlags & 0x11L) != 0) {
            TextViewBindingAdapter.setText(this.tvLocationName, partnerName);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            TextViewBindingAdapter.setText(this.tvLocationCity, nameAddress);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            TextViewBindingAdapter.setText(this.tvLocationAddress, city);
        }
    }

    // Forwards clicks to the bound command handler.
    public static class CommandClickListener implements View.OnClickListener {
        private CommandHandler value;
        /**
         * Returns this only when a handler is given, so callers attach null instead of a listener
         * with no handler.
         */
        public CommandClickListener setValue(CommandHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Relies on value being non-null, which holds because the listener is attached only
            // after setValue returned this.
            this.value.onCommandExecuted(arg0);
        }
    }
}
