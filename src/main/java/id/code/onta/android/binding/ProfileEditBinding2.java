/*
 * Keeps a profile edit form in step with a UserModel, the UserProfileModel it holds and a
 * CityModel, in both directions. Typed text flows back through inverse listeners, and model
 * changes flow in through property-change callbacks that set dirty bits. The profile is never set
 * from outside. executeBindings() rereads it from the user on each relevant pass and registers it
 * as local field 0, so swapping the user or its profile moves the observation along. Taps on the
 * photo source texts and the picker-style fields go through one reused listener to the handler,
 * and the city's string form fills the hometown field.
 */
package id.code.onta.android.binding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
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
import id.code.onta.android.model.CityModel;
import id.code.onta.android.model.user.UserModel;
import id.code.onta.android.model.user.UserProfileModel;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Binds the profile edit layout to a UserModel, its UserProfileModel and a CityModel. Each bit of
 * dirtyFlags marks one changed source, and executeBindings() refreshes only the views whose mask hits a set bit.
 * The bits are: 0x1 profile, 0x2 user, 0x4 city, 0x8 handler, 0x10/0x20/0x40/0x80 profile fields
 * 41/1/79/108, 0x100/0x200/0x400 user fields 42/26/29, and 0x800 full rebind.
 */
public class ProfileEditBinding2 extends ViewDataBinding {

    private CommandHandler handler;
    /**
     * This is the only route to the profile: the watchers and executeBindings() call getProfile()
     * on it each time rather than keeping their own reference.
     */
    private UserModel user;
    private CityModel city;
    /**
     * Created on the first bind that has a handler and reused afterwards; later rebinds only
     * replace its handler.
     */
    private ProfileEditClickListener clickListener;
    /**
     * Writes the edited text back into the user's profile ("about"). The edit is dropped while no
     * user or no profile is set.
     */
    private android.databinding.InverseBindingListener aboutWatcher = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            String text = txtAbout.getText();
            final UserModel user = ProfileEditBinding2.this.user;
            if (user != null) {
                UserProfileModel profile = user.getProfile();
                if (profile != null) {
                    profile.setAbout(text);
                }
            }
        }
    };
    /**
     * Nick name, email and full name go straight onto the user and are dropped only when no user is
     * set.
     */
    private android.databinding.InverseBindingListener nickNameWatcher = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            String text = txtNickName.getText();
            final UserModel user = ProfileEditBinding2.this.user;
            if (user != null) {
                user.setNickName(text);
            }
        }
    };
    private android.databinding.InverseBindingListener emailWatcher = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            String text = emailInput.getText();
            final UserModel user = ProfileEditBinding2.this.user;
            if (user != null) {
                user.setEmail(text);
            }
        }
    };
    private android.databinding.InverseBindingListener fullNameWatcher = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            String text = txtFullName.getText();
            final UserModel user = ProfileEditBinding2.this.user;
            if (user != null) {
                user.setFullName(text);
            }
        }
    };
    /**
     * Phone and WhatsApp number go through the profile, like "about", so they need both a user and
     * a profile.
     */
    private android.databinding.InverseBindingListener phoneWatcher = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            String text = txtPhone.getText();
            final UserModel user = ProfileEditBinding2.this.user;
            if (user != null) {
                UserProfileModel profile = user.getProfile();
                if (profile != null) {
                    profile.setPhone(text);
                }
            }
        }
    };
    private android.databinding.InverseBindingListener whatsappWatcher = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            String text = txtWhatsapp.getText();
            final UserModel user = ProfileEditBinding2.this.user;
            if (user != null) {
                UserProfileModel profile = user.getProfile();
                if (profile != null) {
                    profile.setWhatsappNumber(text);
                }
            }
        }
    };

    /**
     * The field starts as all ones but is replaced by 0x800 in the constructor's invalidateAll().
     * Bits 0x1000 and 0x2000 are set only on the local copy inside executeBindings(), never on
     * this field.
     */
    private long dirtyFlags = -1L;
    // views
    public final TextView galleryText;
    public final TextView cameraText;
    public final Button submitButton;
    public final UniformFrameErrorView frameError;
    public final ImageView iconMail;
    public final ImageView iconPhone;
    public final ImageView iconWhatsapp;
    public final CircleImageView imgPhoto;
    public final ImageView secondaryImage;
    public final LinearLayout layoutBusiness;
    public final ScrollView layoutContent;
    public final FlowLayout layoutCountries;
    public final FlowLayout layoutInterests;
    public final FlowLayout layoutLanguages;
    public final LinearLayout layoutPersonal;
    public final LinearLayout layoutVendor;
    public final InputEditTextView txtAbout;
    public final InputTextView txtBirthday;
    public final InputSpinnerView txtBusinessType;
    public final TextView contactText;
    public final InputTextView txtCountry;
    public final InputEditTextView txtNickName;
    public final InputEditTextView emailInput;
    public final InputEditTextView txtFullName;
    public final InputTextView txtHometown;
    public final InputTextView txtInterest;
    public final InputTextView txtLanguage;
    public final InputSpinnerView txtOccupation;
    public final InputEditTextView txtPhone;
    public final InputSpinnerView txtPosition;
    public final InputSpinnerView txtSex;
    public final InputEditTextView txtWhatsapp;

    public ProfileEditBinding2(android.databinding.DataBindingComponent bindingComponent, View root) {
        // 3 matches the local field ids 0, 1 and 2 (profile, user, city) dispatched in onFieldChange(int,
        // Object, int).
        super(bindingComponent, root, 3);
        // Fills 32 slots, indices 0 to 31. Views with a binding tag, 0 to 14, have their tag
        // cleared below. Views 15 to 31 are reached by id through sViewsWithIds and keep their
        // tags.
        final Object[] bindings = mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds);
        this.galleryText = ((TextView) bindings[2]);
        this.galleryText.setTag(null);
        this.cameraText = ((TextView) bindings[1]);
        this.cameraText.setTag(null);
        this.submitButton = ((Button) bindings[31]);
        this.frameError = ((UniformFrameErrorView) bindings[0]);
        this.frameError.setTag(null);
        this.iconMail = ((ImageView) bindings[28]);
        this.iconPhone = ((ImageView) bindings[29]);
        this.iconWhatsapp = ((ImageView) bindings[30]);
        this.imgPhoto = ((CircleImageView) bindings[16]);
        this.secondaryImage = ((ImageView) bindings[23]);
        this.layoutBusiness = ((LinearLayout) bindings[19]);
        this.layoutContent = ((ScrollView) bindings[15]);
        this.layoutCountries = ((FlowLayout) bindings[25]);
        this.layoutInterests = ((FlowLayout) bindings[26]);
        this.layoutLanguages = ((FlowLayout) bindings[24]);
        this.layoutPersonal = ((LinearLayout) bindings[17]);
        this.layoutVendor = ((LinearLayout) bindings[21]);
        this.txtAbout = ((InputEditTextView) bindings[7]);
        this.txtAbout.setTag(null);
        this.txtBirthday = ((InputTextView) bindings[6]);
        this.txtBirthday.setTag(null);
        this.txtBusinessType = ((InputSpinnerView) bindings[20]);
        this.contactText = ((TextView) bindings[27]);
        this.txtCountry = ((InputTextView) bindings[10]);
        this.txtCountry.setTag(null);
        this.txtNickName = ((InputEditTextView) bindings[4]);
        this.txtNickName.setTag(null);
        this.emailInput = ((InputEditTextView) bindings[12]);
        this.emailInput.setTag(null);
        this.txtFullName = ((InputEditTextView) bindings[3]);
        this.txtFullName.setTag(null);
        this.txtHometown = ((InputTextView) bindings[8]);
        this.txtHometown.setTag(null);
        this.txtInterest = ((InputTextView) bindings[11]);
        this.txtInterest.setTag(null);
        this.txtLanguage = ((InputTextView) bindings[9]);
        this.txtLanguage.setTag(null);
        this.txtOccupation = ((InputSpinnerView) bindings[18]);
        this.txtPhone = ((InputEditTextView) bindings[13]);
        this.txtPhone.setTag(null);
        this.txtPosition = ((InputSpinnerView) bindings[22]);
        this.txtSex = ((InputSpinnerView) bindings[5]);
        this.txtSex.setTag(null);
        this.txtWhatsapp = ((InputEditTextView) bindings[14]);
        this.txtWhatsapp.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs. 0x800 is part of every mask in executeBindings(), so it alone forces
            // every view to refresh.
            dirtyFlags = 0x800L;
        }
        // Only schedules executeBindings(); nothing is redrawn here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the constructor's 0x800, means a bind is still owed.
            return dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Accepts no variable id; data comes in only through setHandler, setUser and setCity.
        return false;
    }

    /**
     * Only click listeners depend on the handler (mask 0x808), so this bit causes no text to be
     * reread.
     */
    public void setHandler(CommandHandler commandHandler) {
        this.handler = commandHandler;
        synchronized (this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    public void setUser(UserModel user) {
        // Registers the user as local field 1. The profile is not registered here; that happens in
        // the next executeBindings(), because 0x2 is part of the 0x8f3 profile mask.
        updateRegistration(1, user);
        this.user = user;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(100);
        super.requestRebind();
    }

    public void setCity(CityModel city) {
        // A city change reaches only the hometown text, through mask 0x804.
        updateRegistration(2, city);
        this.city = city;
        synchronized (this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids 0, 1 and 2 match the updateRegistration() calls for profile, user and city.
        switch (localFieldId) {
            case 0:
                return onChangeProfile((UserProfileModel) object, fieldId);
            case 1:
                return onChangeUser((UserModel) object, fieldId);
            case 2:
                return onChangeCity((CityModel) object, fieldId);
        }
        return false;
    }

    /**
     * Maps a profile property id to its bit. Id 0 is a whole-object change and rereads all four
     * profile-backed texts through 0x1. Unknown ids return false and cause no rebind.
     */
    private boolean onChangeProfile(UserProfileModel profile, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 41) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        } else if (fieldId == 1) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        } else if (fieldId == 79) {
            synchronized (this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        } else if (fieldId == 108) {
            synchronized (this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    /**
     * Maps a user property id to its bit. Property 83 sets the profile bit 0x1, so that change
     * rereads getProfile() and refreshes the four profile texts, and the profile registration
     * moves with it.
     */
    private boolean onChangeUser(UserModel user, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 42) {
            synchronized (this) {
                dirtyFlags |= 0x100L;
            }
            return true;
        } else if (fieldId == 26) {
            synchronized (this) {
                dirtyFlags |= 0x200L;
            }
            return true;
        } else if (fieldId == 83) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 29) {
            synchronized (this) {
                dirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    /**
     * Only a whole-object change (id 0) counts, because only the city's string form is shown;
     * other ids return false.
     */
    private boolean onChangeCity(CityModel city, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshot and clear under the lock, so a change made during this pass sets fresh bits
            // for another rebind instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        CommandHandler handler = this.handler;
        UserModel user = this.user;
        CityModel city = this.city;
        ProfileEditClickListener listener;
        // 0x808 means a handler swap or a full rebind. Without a handler the listener stays null,
        // and that null is what gets applied to the clickable views below.
        if ((dirtyFlags & 0x808L) != 0L && handler != null) {
            ProfileEditClickListener reusedListener;
            if (clickListener == null) {
                reusedListener = new ProfileEditClickListener();
                clickListener = reusedListener;
            } else {
                reusedListener = clickListener;
            }
            listener = reusedListener.setHandler(handler);
        } else {
            listener = null;
        }
        String profileAbout;
        String userNickName;
        String profileBirthDate;
        String userEmail;
        String userFullName;
        String profilePhone;
        String profileWhatsapp;
        // 0xff3 covers every profile and user bit plus the full rebind, so a pass for only the
        // handler or the city skips all text reads.
        if ((dirtyFlags & 0xff3L) != 0L) {
            // 0x8f3 is full rebind, the four profile field bits, user and profile; the user field
            // bits 0x100 to 0x400 need no profile lookup.
            if ((dirtyFlags & 0x8f3L) != 0L) {
                UserProfileModel profile;
                // A null user gives a null profile, which drops the field-0 registration and makes
                // every profile-backed text null.
                if (user != null) {
                    profile = user.getProfile();
                } else {
                    profile = null;
                }
                // Points local field 0 at whatever profile the user now holds, or drops the
                // registration when there is none; this is how a new user's profile starts being
                // observed.
                updateRegistration(0, profile);
                // Example: 0x823 = 0x800 | 0x20 | 0x2 | 0x1. "About" refreshes on a full rebind, a
                // change of that field, a user swap or a profile swap. The birth date text is the
                // profile's name field (property 41), set by the date picker.
                if ((dirtyFlags & 0x823L) != 0L && profile != null) {
                    profileAbout = profile.getAbout();
                } else {
                    profileAbout = null;
                }
                // Example: a property-108 change sets 0x80, which matches 0x883 but none of the
                // other profile masks, so only the WhatsApp number is reread.
                if ((dirtyFlags & 0x883L) != 0L && profile != null) {
                    profileWhatsapp = profile.getWhatsappNumber();
                } else {
                    profileWhatsapp = null;
                }
                if ((dirtyFlags & 0x813L) != 0L && profile != null) {
                    profileBirthDate = profile.getName();
                } else {
                    profileBirthDate = null;
                }
                if ((dirtyFlags & 0x843L) != 0L && profile != null) {
                    profilePhone = profile.getPhone();
                } else {
                    profilePhone = null;
                }
            } else {
                // These nulls are never applied: each profile setTextBinding mask is a subset of
                // 0x8f3, so those writes miss as well.
                profilePhone = null;
                profileAbout = null;
                profileWhatsapp = null;
                profileBirthDate = null;
            }
            // User fields: 0xc02 is email (property 29), 0x902 is full name (42) and 0xa02 is nick
            // name (26), each also hit by the user bit and a full rebind. With no user, a matching
            // mask writes null into the field.
            if ((dirtyFlags & 0xc02L) != 0L && user != null) {
                userEmail = user.getEmail();
            } else {
                userEmail = null;
            }
            if ((dirtyFlags & 0x902L) != 0L && user != null) {
                userFullName = user.getFullName();
            } else {
                userFullName = null;
            }
            if ((dirtyFlags & 0xa02L) != 0L && user != null) {
                userNickName = user.getNickName();
            } else {
                userNickName = null;
            }
        } else {
            profileAbout = null;
            userNickName = null;
            profileBirthDate = null;
            userEmail = null;
            userFullName = null;
            profilePhone = null;
            profileWhatsapp = null;
        }
        // 0x804 means a city swap or a full rebind. The local bit 0x2000 records a missing city
        // and 0x1000 a present one, and only 0x1000 lets the city text be computed.
        long cityFlags = dirtyFlags & 0x804L;
        boolean cityMissing;
        if (cityFlags != 0L) {
            cityMissing = city == null;
            if (cityFlags != 0L) {
                if (cityMissing) {
                    dirtyFlags |= 0x2000L;
                } else {
                    dirtyFlags |= 0x1000L;
                }
            }
        } else {
            cityMissing = false;
        }
        // String.valueOf gives the city's toString() text; it is reached only when 0x1000 marks a
        // non-null city.
        String cityText = (dirtyFlags & 0x1000L) != 0L ? String.valueOf(city) : null;
        long cityBindingFlags = dirtyFlags & 0x804L;
        // the city text is only shown when a city is set
        if (cityBindingFlags == 0L || cityMissing) {
            cityText = null;
        }
        // UI
        if ((dirtyFlags & 0x808L) != 0L) {
            this.galleryText.setOnClickListener(listener);
            this.cameraText.setOnClickListener(listener);
            this.txtBirthday.setOnClickListener(listener);
            this.txtCountry.setOnClickListener(listener);
            this.txtHometown.setOnClickListener(listener);
            this.txtInterest.setOnClickListener(listener);
            this.txtLanguage.setOnClickListener(listener);
        }
        // On a full rebind only, the drawables and the inverse text watchers are attached; data
        // changes never reattach them. The null AfterTextChanged adds no extra callback beside
        // each watcher.
        if ((dirtyFlags & 0x800L) != 0L) {
            GlideModule.setBackgroundDrawable(this.galleryText, R.drawable.btn_ripple_transparent);
            GlideModule.setStartDrawable(this.galleryText, R.drawable.ic_gallery_primary);
            GlideModule.setBackgroundDrawable(this.cameraText, R.drawable.btn_ripple_transparent);
            GlideModule.setStartDrawable(this.cameraText, R.drawable.ic_camera_primary);
            android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged textChangedListener = null;
            InputTextView.setTextWatcher(this.txtAbout, textChangedListener, aboutWatcher);
            GlideModule.setBackgroundDrawable(this.txtBirthday, R.drawable.btn_ripple_transparent);
            GlideModule.setBackgroundDrawable(this.txtNickName, R.drawable.btn_ripple_transparent);
            InputTextView.setTextWatcher(this.txtNickName, textChangedListener, nickNameWatcher);
            InputTextView.setTextWatcher(this.emailInput, textChangedListener, emailWatcher);
            GlideModule.setBackgroundDrawable(this.txtFullName, R.drawable.btn_ripple_transparent);
            InputTextView.setTextWatcher(this.txtFullName, textChangedListener, fullNameWatcher);
            InputTextView.setTextWatcher(this.txtPhone, textChangedListener, phoneWatcher);
            GlideModule.setBackgroundDrawable(this.txtSex, R.drawable.btn_ripple_transparent);
            InputTextView.setTextWatcher(this.txtWhatsapp, textChangedListener, whatsappWatcher);
        }
        // Each text is written only when its own mask matched, so a value left null because its
        // mask missed is never applied.
        if ((dirtyFlags & 0x823L) != 0L)
            InputTextView.setTextBinding(this.txtAbout, profileAbout);
        if ((dirtyFlags & 0x813L) != 0L)
            InputTextView.setTextBinding(this.txtBirthday, profileBirthDate);
        if ((dirtyFlags & 0xa02L) != 0L)
            InputTextView.setTextBinding(this.txtNickName, userNickName);
        if ((dirtyFlags & 0xc02L) != 0L)
            InputTextView.setTextBinding(this.emailInput, userEmail);
        if ((dirtyFlags & 0x902L) != 0L)
            InputTextView.setTextBinding(this.txtFullName, userFullName);
        // Uses the same 0x804 mask as the city read above, so the hometown text changes only on a
        // city swap or a full rebind.
        if (cityBindingFlags != 0L)
            InputTextView.setTextBinding(this.txtHometown, cityText);
        if ((dirtyFlags & 0x843L) != 0L)
            InputTextView.setTextBinding(this.txtPhone, profilePhone);
        if ((dirtyFlags & 0x883L) != 0L)
            InputTextView.setTextBinding(this.txtWhatsapp, profileWhatsapp);
    }

    /**
     * setHandler returns null for a null handler. onClick needs a non-null handler, which executeBindings()
     * ensures by only attaching the listener after setting one.
     */
    public static class ProfileEditClickListener implements View.OnClickListener {
        private CommandHandler handler;

        public ProfileEditClickListener setHandler(CommandHandler handler) {
            this.handler = handler;
            return (handler == null) ? null : this;
        }

        @Override
        public void onClick(View view) {
            // Passes the tapped view on unchanged; all seven clickable views share this one
            // listener, so the view is what tells them apart.
            this.handler.onCommandExecuted(view);
        }
    }

    /**
     * There are no included layouts; the id map lists views 15 to 31, which are found by id and
     * have no data bound to them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.layoutContent, 15);
        sViewsWithIds.put(R.id.imageView, 16);
        sViewsWithIds.put(R.id.layoutOccupation, 17);
        sViewsWithIds.put(R.id.txtOccupation, 18);
        sViewsWithIds.put(R.id.layoutBusinessType, 19);
        sViewsWithIds.put(R.id.txtBusinessType, 20);
        sViewsWithIds.put(R.id.layoutPosition, 21);
        sViewsWithIds.put(R.id.txtPosition, 22);
        sViewsWithIds.put(R.id.imageView2, 23);
        sViewsWithIds.put(R.id.layoutLanguage, 24);
        sViewsWithIds.put(R.id.layoutCountries, 25);
        sViewsWithIds.put(R.id.layoutInterest, 26);
        sViewsWithIds.put(R.id.txtContact, 27);
        sViewsWithIds.put(R.id.iconMail, 28);
        sViewsWithIds.put(R.id.iconPhone, 29);
        sViewsWithIds.put(R.id.iconWhatsapp, 30);
        sViewsWithIds.put(R.id.button_submit, 31);
    }
}
