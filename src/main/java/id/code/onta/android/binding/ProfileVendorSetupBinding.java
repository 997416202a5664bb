/*
 * Binds a user model, its profile and vendor profile sub-models, and a command handler to a setup
 * screen of text inputs, spinners and icons. setUser() and setHandler() set dirty bits; the user,
 * profile and vendor models are observed in registration slots 1, 0 and 2, and their property
 * changes map to per-field bits in the three onChange methods. executeBindings() clears the bits,
 * re-fetches and re-registers a sub-model when a related bit is set, and rewrites only the inputs
 * whose masks match. Six inverse listeners installed on a full pass write edited text back into
 * the current user, profile or vendor model, and four views forward clicks to the handler.
 */
package id.code.onta.android.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import id.code.commons.android.CommandHandler;
import id.code.commons.android.view.InputEditTextView;
import id.code.commons.android.view.InputSpinnerView;
import id.code.commons.android.view.InputTextView;
import id.code.onta.android.R;
import id.code.onta.android.component.GlideModule;
import id.code.onta.android.component.view.UniformFrameErrorView;
import id.code.onta.android.model.user.UserModel;
import id.code.onta.android.model.user.UserProfileModel;
import id.code.onta.android.model.user.UserVendorModel;

public class ProfileVendorSetupBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views listed here, indexes 11 to 24 of the bindings array, are found by resource id rather
     * than by binding tag; executeBindings() never writes to them and their tags are left as they
     * are.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.layoutContent, 11);
        sViewsWithIds.put(R.id.imageView, 12);
        sViewsWithIds.put(R.id.layoutOccupation, 13);
        sViewsWithIds.put(R.id.txtOccupation, 14);
        sViewsWithIds.put(R.id.layoutBusinessType, 15);
        sViewsWithIds.put(R.id.txtBusinessType, 16);
        sViewsWithIds.put(R.id.layoutPosition, 17);
        sViewsWithIds.put(R.id.txtPosition, 18);
        sViewsWithIds.put(R.id.imageView2, 19);
        sViewsWithIds.put(R.id.txtContact, 20);
        sViewsWithIds.put(R.id.iconMail, 21);
        sViewsWithIds.put(R.id.iconPhone, 22);
        sViewsWithIds.put(R.id.iconWhatsapp, 23);
        sViewsWithIds.put(R.id.iconAddress, 24);
    }

    public final TextView galleryText;
    public final TextView cameraText;
    public final UniformFrameErrorView errorView;
    public final ImageView addressIcon;
    public final ImageView mailIcon;
    public final ImageView phoneIcon;
    public final ImageView whatsappIcon;
    public final CircleImageView profileImage;
    public final ImageView secondaryImage;
    public final LinearLayout businessTypeLayout;
    public final ScrollView contentScroll;
    public final LinearLayout occupationLayout;
    public final LinearLayout positionLayout;
    public final InputEditTextView aboutInput;
    public final InputEditTextView optionalAddressInput;
    public final InputSpinnerView businessTypeSpinner;
    public final InputEditTextView fullNameInput;
    public final TextView contactText;
    public final InputEditTextView emailInput;
    public final InputTextView locationInput;
    public final InputSpinnerView occupationSpinner;
    public final InputEditTextView phoneInput;
    public final InputSpinnerView positionSpinner;
    public final InputEditTextView domicileInput;
    public final InputEditTextView whatsappInput;
    private CommandHandler handler;
    private UserModel user;
    private ClickListener clickListener;
    // bit set of bindings that still have to be evaluated; -1 means all
    private long dirtyFlags = -1L;

    public ProfileVendorSetupBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // Three observable slots: 0 for the profile, 1 for the user, 2 for the vendor profile.
        // mapBindings fills 25 entries, and the tagged views at indexes 0 to 10 have their binding
        // tags cleared.
        super(bindingComponent, root, 3);
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds);
        this.galleryText = ((TextView) bindings[2]);
        this.galleryText.setTag(null);
        this.cameraText = ((TextView) bindings[1]);
        this.cameraText.setTag(null);
        this.errorView = ((UniformFrameErrorView) bindings[0]);
        this.errorView.setTag(null);
        this.addressIcon = ((ImageView) bindings[24]);
        this.mailIcon = ((ImageView) bindings[21]);
        this.phoneIcon = ((ImageView) bindings[22]);
        this.whatsappIcon = ((ImageView) bindings[23]);
        this.profileImage = ((CircleImageView) bindings[12]);
        this.secondaryImage = ((ImageView) bindings[19]);
        this.businessTypeLayout = ((LinearLayout) bindings[15]);
        this.contentScroll = ((ScrollView) bindings[11]);
        this.occupationLayout = ((LinearLayout) bindings[13]);
        this.positionLayout = ((LinearLayout) bindings[17]);
        this.aboutInput = ((InputEditTextView) bindings[5]);
        this.aboutInput.setTag(null);
        this.optionalAddressInput = ((InputEditTextView) bindings[10]);
        this.optionalAddressInput.setTag(null);
        this.businessTypeSpinner = ((InputSpinnerView) bindings[16]);
        this.fullNameInput = ((InputEditTextView) bindings[3]);
        this.fullNameInput.setTag(null);
        this.contactText = ((TextView) bindings[20]);
        this.emailInput = ((InputEditTextView) bindings[7]);
        this.emailInput.setTag(null);
        this.locationInput = ((InputTextView) bindings[6]);
        this.locationInput.setTag(null);
        this.occupationSpinner = ((InputSpinnerView) bindings[14]);
        this.phoneInput = ((InputEditTextView) bindings[8]);
        this.phoneInput.setTag(null);
        this.positionSpinner = ((InputSpinnerView) bindings[18]);
        this.domicileInput = ((InputEditTextView) bindings[4]);
        this.domicileInput.setTag(null);
        this.whatsappInput = ((InputEditTextView) bindings[9]);
        this.whatsappInput.setTag(null);
        this.setRootTag(root);
        this.invalidateAll();
    }

    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Slot numbers match the updateRegistration() calls in setUser() and executeBindings();
        // any other slot reports no change.
        switch (localFieldId) {
            case 0:
                return this.onChangeProfile((UserProfileModel) object, fieldId);
            case 1:
                return this.onChangeModel((UserModel) object, fieldId);
            case 2:
                return this.onChangeVendor((UserVendorModel) object, fieldId);
            default:
                return false;
        }
    }

    public void invalidateAll() {
        // 0x800 alone is enough because every mask tested in executeBindings() includes it. It replaces any
        // pending bits rather than adding to them.
        synchronized (this) {
            this.dirtyFlags = 0x800L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    /**
     * Profile field ids map to bits: 0 to 0x1 (whole profile), 1 to 0x10 (about), 79 to 0x20
     * (phone), 108 to 0x40 (whatsapp), as the masks in executeBindings() show. Unlisted ids return
     * false.
     */
    private boolean onChangeProfile(final UserProfileModel profile, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        if (fieldId == 1) {
            synchronized (this) {
                this.dirtyFlags |= 0x10L;
            }
            return true;
        }
        if (fieldId == 79) {
            synchronized (this) {
                this.dirtyFlags |= 0x20L;
            }
            return true;
        }
        if (fieldId == 108) {
            synchronized (this) {
                this.dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    /**
     * User field ids: 0 to 0x2, the user itself; 42 to 0x80 (full name); 25 to 0x100 (location
     * label); 29 to 0x200 (email). 83 sets 0x1 and 102 sets 0x4, the same bits a profile or vendor
     * object change sets, so that sub-model is fetched again and re-registered.
     */
    private boolean onChangeModel(final UserModel model, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x2L;
            }
            return true;
        }
        if (fieldId == 42) {
            synchronized (this) {
                this.dirtyFlags |= 0x80L;
            }
            return true;
        }
        if (fieldId == 83) {
            synchronized (this) {
                this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        if (fieldId == 25) {
            synchronized (this) {
                this.dirtyFlags |= 0x100L;
            }
            return true;
        }
        if (fieldId == 29) {
            synchronized (this) {
                this.dirtyFlags |= 0x200L;
            }
            return true;
        }
        if (fieldId == 102) {
            synchronized (this) {
                this.dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Field id 0 sets the vendor-object bit 0x4; 75 sets 0x400, which only the optional address
     * mask 0xC06 contains.
     */
    private boolean onChangeVendor(final UserVendorModel vendor, final int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 0x4L;
            }
            return true;
        }
        if (fieldId == 75) {
            synchronized (this) {
                this.dirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    public void setHandler(final CommandHandler Handler) {
        // Only the handler bit 0x8 is set, so executeBindings() rewires click listeners and writes no text.
        this.handler = Handler;
        synchronized (this) {
            this.dirtyFlags |= 0x8L;
        }
        this.notifyPropertyChanged(16);
        super.requestRebind();
    }

    public void setUser(final UserModel User) {
        // Slot 1 is registered before the field is stored. Bit 0x2 is in every text mask, so the
        // next pass re-fetches both sub-models and rewrites all seven bound text inputs.
        this.updateRegistration(1, User);
        this.user = User;
        synchronized (this) {
            this.dirtyFlags |= 0x2L;
        }
        this.notifyPropertyChanged(100);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        final long dirtyFlags;
        synchronized (this) {
            // Copying and clearing under the lock keeps a change that arrives mid-pass for the
            // next pass instead of losing it.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        final CommandHandler handler = this.handler;
        final UserModel user = this.user;
        String about = null;
        String optionalAddress = null;
        String fullName = null;
        String email = null;
        String locationLabel = null;
        String phone = null;
        String whatsapp = null;
        View.OnClickListener handlerOnClickAndroidViewViewOnClickListener = null;
        // 0x808 is the handler bit plus the full-pass bit. A null handler leaves the listener
        // null, so the four views below lose theirs.
        if ((dirtyFlags & 0x808L) != 0x0L && handler != null) {
            if (this.clickListener == null) {
                this.clickListener = new ClickListener();
            }
            handlerOnClickAndroidViewViewOnClickListener = this.clickListener.setHandler(handler);
        }
        // 0xFF7 is every bit except the handler bit 0x8, so a handler-only change skips all model
        // reads.
        if ((dirtyFlags & 0xFF7L) != 0x0L) {
            if ((dirtyFlags & 0x873L) != 0x0L) {
                // The profile is taken afresh from the user and re-registered in slot 0 whenever a
                // profile-related bit is set, so slot 0 follows the user's current profile; a null
                // user or profile passes null and leaves about, phone and whatsapp null.
                final UserProfileModel profile = (user != null) ? user.getProfile() : null;
                this.updateRegistration(0, profile);
                // Example: profile field 79 sets 0x20. 0x20 is in 0x873, so the profile is
                // fetched, but of the three inner masks only 0x823 contains it, so just the phone
                // is read and only phoneInput is rewritten below.
                if ((dirtyFlags & 0x813L) != 0x0L && profile != null) {
                    about = profile.getAbout();
                }
                if ((dirtyFlags & 0x843L) != 0x0L && profile != null) {
                    whatsapp = profile.getWhatsappNumber();
                }
                if ((dirtyFlags & 0x823L) != 0x0L && profile != null) {
                    phone = profile.getPhone();
                }
            }
            if ((dirtyFlags & 0xA02L) != 0x0L && user != null) {
                email = user.getEmail();
            }
            if ((dirtyFlags & 0x882L) != 0x0L && user != null) {
                fullName = user.getFullName();
            }
            if ((dirtyFlags & 0xC06L) != 0x0L) {
                // The vendor profile is re-fetched and re-registered in slot 2 when the user, the
                // vendor object or its optional address changes; the optional address is its only
                // value bound here.
                final UserVendorModel vendorProfile = (user != null) ? user.getVendorProfile() : null;
                this.updateRegistration(2, vendorProfile);
                if (vendorProfile != null) {
                    optionalAddress = vendorProfile.getOptionalAddress();
                }
            }
            if ((dirtyFlags & 0x902L) != 0x0L && user != null) {
                locationLabel = user.getLocationLabel();
            }
        }
        // All four views share one ClickListener, and the handler receives the clicked view.
        // domicileInput gets a click listener but no text binding or watcher; locationInput gets
        // text and clicks but no watcher.
        if ((dirtyFlags & 0x808L) != 0x0L) {
            this.galleryText.setOnClickListener(handlerOnClickAndroidViewViewOnClickListener);
            this.cameraText.setOnClickListener(handlerOnClickAndroidViewViewOnClickListener);
            this.locationInput.setOnClickListener(handlerOnClickAndroidViewViewOnClickListener);
            this.domicileInput.setOnClickListener(handlerOnClickAndroidViewViewOnClickListener);
        }
        // Static drawables and the six text watchers are applied only when invalidateAll() has set
        // 0x800.
        if ((dirtyFlags & 0x800L) != 0x0L) {
            GlideModule.setBackgroundDrawable(this.galleryText, R.drawable.btn_ripple_transparent);
            GlideModule.setStartDrawable(this.galleryText, R.drawable.ic_gallery_primary);
            GlideModule.setBackgroundDrawable(this.cameraText, R.drawable.btn_ripple_transparent);
            GlideModule.setStartDrawable(this.cameraText, R.drawable.ic_camera_primary);
            InputTextView.setTextWatcher(this.aboutInput, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, this.aboutWatcher);
            InputTextView.setTextWatcher(this.optionalAddressInput, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, this.optionalAddressWatcher);
            InputTextView.setTextWatcher(this.fullNameInput, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, this.fullNameWatcher);
            InputTextView.setTextWatcher(this.emailInput, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, this.emailWatcher);
            InputTextView.setTextWatcher(this.phoneInput, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, this.phoneWatcher);
            InputTextView.setTextWatcher(this.whatsappInput, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged) null, this.whatsappWatcher);
        }
        // Each write uses the same mask that computed its value, so null is written only when its
        // source model is null, never because the read was skipped.
        if ((dirtyFlags & 0x813L) != 0x0L) {
            InputTextView.setTextBinding(this.aboutInput, about);
        }
        if ((dirtyFlags & 0xC06L) != 0x0L) {
            InputTextView.setTextBinding(this.optionalAddressInput, optionalAddress);
        }
        if ((dirtyFlags & 0x882L) != 0x0L) {
            InputTextView.setTextBinding(this.fullNameInput, fullName);
        }
        if ((dirtyFlags & 0xA02L) != 0x0L) {
            InputTextView.setTextBinding(this.emailInput, email);
        }
        if ((dirtyFlags & 0x902L) != 0x0L) {
            InputTextView.setTextBinding(this.locationInput, locationLabel);
        }
        if ((dirtyFlags & 0x823L) != 0x0L) {
            InputTextView.setTextBinding(this.phoneInput, phone);
        }
        if ((dirtyFlags & 0x843L) != 0x0L) {
            InputTextView.setTextBinding(this.whatsappInput, whatsapp);
        }
    }

    /**
     * Edits go to the profile of the user current at edit time; if the user or its profile is null
     * the text is dropped.
     */
    private android.databinding.InverseBindingListener aboutWatcher = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            final String textString = aboutInput.getText();
            final UserModel model = user;
            if ((model != null)) {
                final UserProfileModel userModelProfile = model.getProfile();
                if ((userModelProfile != null)) {
                    userModelProfile.setAbout(textString);
                }
            }
        }
    };
    /**
     * Writes through the vendor profile instead of the profile; skipped when the user or the
     * vendor profile is null.
     */
    private android.databinding.InverseBindingListener optionalAddressWatcher = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            final String textString = optionalAddressInput.getText();
            final UserModel model = user;
            if ((model != null)) {
                final UserVendorModel userModelVendorProfile = model.getVendorProfile();
                if ((userModelVendorProfile != null)) {
                    userModelVendorProfile.setOptionalAddress(textString);
                }
            }
        }
    };
    /**
     * Full name and email are set directly on the user, with no sub-model in between.
     */
    private android.databinding.InverseBindingListener fullNameWatcher = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            final String textString = fullNameInput.getText();
            final UserModel model = user;
            if ((model != null)) {
                model.setFullName(textString);
            }
        }
    };
    private android.databinding.InverseBindingListener emailWatcher = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            final String textString = emailInput.getText();
            final UserModel model = user;
            if ((model != null)) {
                model.setEmail(textString);
            }
        }
    };
    private android.databinding.InverseBindingListener phoneWatcher = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            final String textString = phoneInput.getText();
            final UserModel model = user;
            if ((model != null)) {
                final UserProfileModel userModelProfile = model.getProfile();
                if ((userModelProfile != null)) {
                    userModelProfile.setPhone(textString);
                }
            }
        }
    };
    private android.databinding.InverseBindingListener whatsappWatcher = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            final String textString = whatsappInput.getText();
            final UserModel model = user;
            if ((model != null)) {
                final UserProfileModel userModelProfile = model.getProfile();
                if ((userModelProfile != null)) {
                    userModelProfile.setWhatsappNumber(textString);
                }
            }
        }
    };

    public static class ClickListener implements View.OnClickListener {

        private CommandHandler handler;

        /**
         * Returns null for a null handler so the views get no listener. executeBindings() only attaches this
         * instance when the handler is non-null.
         */
        public ClickListener setHandler(final CommandHandler Handler) {
            this.handler = Handler;
            if (Handler == null) {
                return null;
            }
            return this;
        }

        @Override
        public void onClick(final View view) {
            // The views sharing this listener are distinguished only by the view argument passed
            // to the handler.
            this.handler.onCommandExecuted(view);
        }
    }
}
