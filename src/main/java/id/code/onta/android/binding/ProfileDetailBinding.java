/*
 * Binds a user's profile onto a fixed profile page. The constructor collects 58 views by binding
 * tag or by id, setUser and setCommandHandler store the two inputs, and executeBindings later
 * writes texts, images, visibility and click listeners. Each input and each observed nested model
 * (profile, domicile country, vendor, its business type and position, and the occupation) owns
 * bits in dirtyFlags. Changes arrive through onFieldChange, which routes the local field id to a
 * handler that sets the bit for the changed property. executeBindings takes and clears the flags
 * under the object's lock, then recomputes and writes only the values whose bit mask is hit.
 */
package id.code.onta.android.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import id.code.commons.android.CommandHandler;
import id.code.commons.android.util.StringUtils;
import id.code.onta.android.R;
import id.code.onta.android.component.GlideModule;
import id.code.onta.android.component.view.UniformFrameErrorView;
import id.code.onta.android.model.CountryModel;
import id.code.onta.android.model.NamedModel;
import id.code.onta.android.model.user.UserModel;
import id.code.onta.android.model.user.UserProfileModel;
import id.code.onta.android.model.user.UserVendorModel;

import org.apmem.tools.layouts.FlowLayout;

public class ProfileDetailBinding extends ViewDataBinding {
  /**
   * No included layouts, so mapBindings resolves only the views of this layout itself.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Maps a view id to its slot in the array that mapBindings returns, so views without a binding
   * tag land at a fixed index.
   */
  private static final SparseIntArray sViewsWithIds;
  static {
    // Indices 28 to 57 are reached by id only and carry no expressions, so their tags are left
    // alone. The tagged views 0 to 27 have their binding tag cleared in the constructor.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.profileDetailScrollView, 28);
    sViewsWithIds.put(R.id.layoutUser, 29);
    sViewsWithIds.put(R.id.imageView_sex, 30);
    sViewsWithIds.put(R.id.layoutDomicile, 31);
    sViewsWithIds.put(R.id.layoutLastLocation, 32);
    sViewsWithIds.put(R.id.layoutFollow, 33);
    sViewsWithIds.put(R.id.ratingbar_profile, 34);
    sViewsWithIds.put(R.id.textView_rating, 35);
    sViewsWithIds.put(R.id.txtAboutMe, 36);
    sViewsWithIds.put(R.id.layoutBirthday, 37);
    sViewsWithIds.put(R.id.layoutOccupation, 38);
    sViewsWithIds.put(R.id.layoutBusinessType, 39);
    sViewsWithIds.put(R.id.layoutPosition, 40);
    sViewsWithIds.put(R.id.layoutLanguages, 41);
    sViewsWithIds.put(R.id.flowLanguages, 42);
    sViewsWithIds.put(R.id.layoutCountries, 43);
    sViewsWithIds.put(R.id.flowCountries, 44);
    sViewsWithIds.put(R.id.layoutInterest, 45);
    sViewsWithIds.put(R.id.flowInterest, 46);
    sViewsWithIds.put(R.id.layoutContact, 47);
    sViewsWithIds.put(R.id.layoutGroupsInCommon, 48);
    sViewsWithIds.put(R.id.flowGroupsInCommon, 49);
    // 50 to 57: rows and labels the profile page shows or hides by itself.
    sViewsWithIds.put(R.id.layoutContent, 50);
    sViewsWithIds.put(R.id.layoutVisitorActions, 51);
    sViewsWithIds.put(R.id.layoutVisitorButtons, 52);
    sViewsWithIds.put(R.id.layoutOwnerButtons, 53);
    sViewsWithIds.put(R.id.layoutOwnerExtra, 54);
    sViewsWithIds.put(R.id.textAboutTitle, 55);
    sViewsWithIds.put(R.id.layoutVendorCategory, 56);
    sViewsWithIds.put(R.id.layoutVendorLocation, 57);
  }
  public final TextView btnEditName;
  public final TextView btnEditAbout;
  public final TextView btnEditLocation;
  public final TextView btnEditBirthday;
  public final CircleImageView imageAvatar;
  public final TextView btnEditLanguages;
  public final UniformFrameErrorView errorView;
  public final FlowLayout flowCountries;
  public final FlowLayout flowGroups;
  public final FlowLayout flowInterests;
  public final FlowLayout flowLanguages;
  public final ImageView imageSex;
  public final LinearLayout layoutBirthDate;
  public final LinearLayout layoutBusinessType;
  public final LinearLayout layoutContact;
  public final LinearLayout layoutCountries;
  public final LinearLayout layoutDomicile;
  public final LinearLayout layoutEmail;
  public final LinearLayout layoutFollow;
  public final LinearLayout layoutGroups;
  public final LinearLayout layoutInterests;
  public final LinearLayout layoutLanguages;
  public final LinearLayout layoutLastLocation;
  public final LinearLayout layoutOccupation;
  public final LinearLayout layoutPhone;
  public final LinearLayout layoutPosition;
  public final LinearLayout layoutUser;
  public final LinearLayout layoutWhatsApp;
  public final LinearLayout layoutEditLocation;
  public final LinearLayout layoutEditOccupation;
  private final TextView textFollowerCount;
  private final TextView textFollowingCount;
  private final TextView textLastSeen;
  private final TextView textLastLocation;
  private final TextView textDomicileName;
  private final TextView textBusinessType;
  private final ImageView imageVerified;
  private final LinearLayout layoutSeparator;
  private final TextView textBusinessName;
  private final TextView textVendorNote;
  private final TextView textPosition;
  private final TextView textInterests;
  private final TextView textOccupation;
  private final TextView textDomicile;
  private final TextView textLivesIn;
  private final TextView textLastIn;
  public final ScrollView scrollView;
  public final RatingBar ratingBar;
  public final TextView textRating;
  public final TextView textAboutMe;
  public final LinearLayout layoutContent;
  public final LinearLayout layoutVisitorActions;
  public final LinearLayout layoutVisitorButtons;
  public final LinearLayout layoutOwnerButtons;
  public final LinearLayout layoutOwnerExtra;
  public final TextView textAboutTitle;
  public final LinearLayout layoutVendorCategory;
  public final LinearLayout layoutVendorLocation;
  
  /**
   * Starts with every bit set, so hasPendingBindings reports true even before the constructor's
   * invalidateAll narrows the flags to 0x800000.
   */
  private long dirtyFlags = -1;
  public ProfileDetailBinding(DataBindingComponent bindingComponent, View root) {
    // The 7 is the number of local observable slots, ids 0 to 6, which executeBindings registers
    // and onFieldChange dispatches on.
    super(bindingComponent, root, 7);
    // 58 is the total number of mapped views; every index cast below must stay under it.
    final Object[] bindings = mapBindings(bindingComponent, root, 58, sIncludes, sViewsWithIds);
    // Each slot number must match the sViewsWithIds map and the layout's binding tags; a mismatch
    // makes the cast throw ClassCastException at construction.
    this.btnEditName = (TextView) bindings[9];
    this.btnEditName.setTag(null);
    this.btnEditAbout = (TextView) bindings[8];
    this.btnEditAbout.setTag(null);
    this.btnEditLocation = (TextView) bindings[7];
    this.btnEditLocation.setTag(null);
    this.btnEditBirthday = (TextView) bindings[10];
    this.btnEditBirthday.setTag(null);
    this.imageAvatar = (CircleImageView) bindings[1];
    this.imageAvatar.setTag(null);
    this.btnEditLanguages = (TextView) bindings[11];
    this.btnEditLanguages.setTag(null);
    this.errorView = (UniformFrameErrorView) bindings[0];
    this.errorView.setTag(null);
    this.flowCountries = (FlowLayout) bindings[44];
    this.flowGroups = (FlowLayout) bindings[49];
    this.flowInterests = (FlowLayout) bindings[46];
    this.flowLanguages = (FlowLayout) bindings[42];
    this.imageSex = (ImageView) bindings[30];
    this.layoutBirthDate = (LinearLayout) bindings[37];
    this.layoutBusinessType = (LinearLayout) bindings[39];
    this.layoutContact = (LinearLayout) bindings[47];
    this.layoutCountries = (LinearLayout) bindings[43];
    this.layoutDomicile = (LinearLayout) bindings[31];
    this.layoutEmail = (LinearLayout) bindings[22];
    this.layoutEmail.setTag(null);
    this.layoutFollow = (LinearLayout) bindings[33];
    this.layoutGroups = (LinearLayout) bindings[48];
    this.layoutInterests = (LinearLayout) bindings[45];
    this.layoutLanguages = (LinearLayout) bindings[41];
    this.layoutLastLocation = (LinearLayout) bindings[32];
    this.layoutOccupation = (LinearLayout) bindings[38];
    this.layoutPhone = (LinearLayout) bindings[24];
    this.layoutPhone.setTag(null);
    this.layoutPosition = (LinearLayout) bindings[40];
    this.layoutUser = (LinearLayout) bindings[29];
    this.layoutWhatsApp = (LinearLayout) bindings[26];
    this.layoutWhatsApp.setTag(null);
    this.layoutEditLocation = (LinearLayout) bindings[12];
    this.layoutEditLocation.setTag(null);
    this.layoutEditOccupation = (LinearLayout) bindings[14];
    this.layoutEditOccupation.setTag(null);
    this.textFollowerCount = (TextView) bindings[13];
    this.textFollowerCount.setTag(null);
    this.textFollowingCount = (TextView) bindings[15];
    this.textFollowingCount.setTag(null);
    this.textLastSeen = (TextView) bindings[16];
    this.textLastSeen.setTag(null);
    this.textLastLocation = (TextView) bindings[17];
    this.textLastLocation.setTag(null);
    this.textDomicileName = (TextView) bindings[18];
    this.textDomicileName.setTag(null);
    this.textBusinessType = (TextView) bindings[19];
    this.textBusinessType.setTag(null);
    this.imageVerified = (ImageView) bindings[2];
    this.imageVerified.setTag(null);
    this.layoutSeparator = (LinearLayout) bindings[20];
    this.layoutSeparator.setTag(null);
    this.textBusinessName = (TextView) bindings[21];
    this.textBusinessName.setTag(null);
    this.textVendorNote = (TextView) bindings[23];
    this.textVendorNote.setTag(null);
    this.textPosition = (TextView) bindings[25];
    this.textPosition.setTag(null);
    this.textInterests = (TextView) bindings[27];
    this.textInterests.setTag(null);
    this.textOccupation = (TextView) bindings[3];
    this.textOccupation.setTag(null);
    this.textDomicile = (TextView) bindings[4];
    this.textDomicile.setTag(null);
    this.textLivesIn = (TextView) bindings[5];
    this.textLivesIn.setTag(null);
    this.textLastIn = (TextView) bindings[6];
    this.textLastIn.setTag(null);
    this.scrollView = (ScrollView) bindings[28];
    this.ratingBar = (RatingBar) bindings[34];
    this.textRating = (TextView) bindings[35];
    this.textAboutMe = (TextView) bindings[36];
    this.layoutContent = (LinearLayout) bindings[50];
    this.layoutVisitorActions = (LinearLayout) bindings[51];
    this.layoutVisitorButtons = (LinearLayout) bindings[52];
    this.layoutOwnerButtons = (LinearLayout) bindings[53];
    this.layoutOwnerExtra = (LinearLayout) bindings[54];
    this.textAboutTitle = (TextView) bindings[55];
    this.layoutVendorCategory = (LinearLayout) bindings[56];
    this.layoutVendorLocation = (LinearLayout) bindings[57];
    // Stores this binding on the root view so it can be looked up from that view later.
    setRootTag(root);
    // Ensures the first pass fills every view and applies the backgrounds.
    invalidateAll();
  }
  
  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Replaces the flags rather than adding to them: 0x800000 alone matches every mask tested
        // in executeBindings, so any specific bits still pending are covered by the full pass.
        dirtyFlags = 0x800000L;
    }
    // Schedules executeBindings rather than running it now.
    requestRebind();
  }
  
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any bit still set means a pass is owed.
        if(dirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // No variable id is accepted, so data can only be supplied through setUser and
        // setCommandHandler; the generic setter always returns false.
        return false;
    }
  
  public void setCommandHandler(CommandHandler commandHandler) {
    this.commandHandler = commandHandler;
    synchronized(this) {
        // Bit 0x80 drives only the click listeners; the outer mask 0xffff7f in executeBindings
        // leaves it out, so a handler change alone skips every read of the user.
        dirtyFlags |= 0x80L;
    }
    notifyPropertyChanged(16);
    super.requestRebind();
  }
  
  public void setUser(UserModel user) {
    // Observes the user as local field 3 so its property changes reach onChangeUser; bit 0x8 is
    // part of every user-derived mask, so all user values are recomputed.
    updateRegistration(3, user);
    this.user = user;
    synchronized(this) {
        dirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(100);
    super.requestRebind();
  }
  
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The local id is the slot given to updateRegistration: 0 profile, 1 domicile country, 2
    // vendor business type, 3 user, 4 vendor, 5 occupation, 6 vendor position. Any other id
    // returns false, so nothing is rebound.
    switch (localFieldId) {
        case 0 :
            return onChangeProfile((UserProfileModel) object, fieldId);
        case 1 :
            return onChangeCountry((CountryModel) object, fieldId);
        case 2 :
            return onChangeNamed((NamedModel) object, fieldId);
        case 3 :
            return onChangeUser((UserModel) object, fieldId);
        case 4 :
            return onChangeVendor((UserVendorModel) object, fieldId);
        case 5 :
            return onChangeInterest((NamedModel) object, fieldId);
        case 6 :
            return onChangeGroup((NamedModel) object, fieldId);
    }
    return false;
  }
  /**
   * Id 0 sets 0x1, which every profile mask contains, so all profile values refresh. Each other id
   * sets one bit tested by one value: 54 sets 0x100 for the last-in text, 1 sets 0x200 for the
   * about text, 41 sets 0x400 for the birth date text, 79 sets 0x800 for the phone and 108 sets
   * 0x1000 for textInterests.
   */
  private boolean onChangeProfile(UserProfileModel ProfileModel, int fieldId) {
    if (fieldId == 0) {
        synchronized(this) {
                dirtyFlags |= 0x1L;
            return true;
        }
    }
    else if (fieldId == 54) {
        synchronized(this) {
                dirtyFlags |= 0x100L;
            return true;
        }
    }
    else if (fieldId == 1) {
        synchronized(this) {
                dirtyFlags |= 0x200L;
            return true;
        }
    }
    else if (fieldId == 41) {
        synchronized(this) {
                dirtyFlags |= 0x400L;
            return true;
        }
    }
    else if (fieldId == 79) {
        synchronized(this) {
                dirtyFlags |= 0x800L;
            return true;
        }
    }
    else if (fieldId == 108) {
        synchronized(this) {
                dirtyFlags |= 0x1000L;
            return true;
        }
    }
    return false;
  }
  /**
   * Only a whole-object change is tracked; it sets 0x2, the bit the lives-in text tests. User
   * field 27 sets the same bit.
   */
  private boolean onChangeCountry(CountryModel CountryModel, int fieldId) {
    if (fieldId == 0) {
        synchronized(this) {
                dirtyFlags |= 0x2L;
            return true;
        }
    }
    return false;
  }
  /**
   * Slot 2 holds the vendor's business type; both 0x4 and 0x2000 lead only to the business type
   * name being read again and written.
   */
  private boolean onChangeNamed(NamedModel NamedModel, int fieldId) {
    if (fieldId == 0) {
        synchronized(this) {
                dirtyFlags |= 0x4L;
            return true;
        }
    }
    else if (fieldId == 70) {
        synchronized(this) {
                dirtyFlags |= 0x2000L;
            return true;
        }
    }
    return false;
  }
  /**
   * Each id sets the bit of one user-derived value. For example, 84 sets 0x4000 for the photo and
   * 38 sets 0x40000 for the follower count. 83, 27 and 102 reuse the profile bit 0x1, the country
   * bit 0x2 and the vendor bit 0x10, because those values are reached through the user.
   */
  private boolean onChangeUser(UserModel UserModel, int fieldId) {
    if (fieldId == 0) {
        synchronized(this) {
                dirtyFlags |= 0x8L;
            return true;
        }
    }
    else if (fieldId == 84) {
        synchronized(this) {
                dirtyFlags |= 0x4000L;
            return true;
        }
    }
    else if (fieldId == 42) {
        synchronized(this) {
                dirtyFlags |= 0x8000L;
            return true;
        }
    }
    else if (fieldId == 26) {
        synchronized(this) {
                dirtyFlags |= 0x10000L;
            return true;
        }
    }
    else if (fieldId == 27) {
        synchronized(this) {
                dirtyFlags |= 0x2L;
            return true;
        }
    }
    else if (fieldId == 83) {
        synchronized(this) {
                dirtyFlags |= 0x1L;
            return true;
        }
    }
    else if (fieldId == 39) {
        synchronized(this) {
                dirtyFlags |= 0x20000L;
            return true;
        }
    }
    else if (fieldId == 38) {
        synchronized(this) {
                dirtyFlags |= 0x40000L;
            return true;
        }
    }
    else if (fieldId == 40) {
        synchronized(this) {
                dirtyFlags |= 0x80000L;
            return true;
        }
    }
    else if (fieldId == 102) {
        synchronized(this) {
                dirtyFlags |= 0x10L;
            return true;
        }
    }
    else if (fieldId == 29) {
        synchronized(this) {
                dirtyFlags |= 0x100000L;
            return true;
        }
    }
    return false;
  }
  /**
   * Slot 4 is the vendor; a whole change sets 0x10, which both the business type mask and the
   * position mask test.
   */
  private boolean onChangeVendor(UserVendorModel UserVendorModel, int fieldId) {
    if (fieldId == 0) {
        synchronized(this) {
                dirtyFlags |= 0x10L;
            return true;
        }
    }
    return false;
  }
  /**
   * Slot 5 is the occupation registered from the profile in executeBindings; 0x20 and 0x200000
   * both cause its name to be read again.
   */
  private boolean onChangeInterest(NamedModel NamedModel, int fieldId) {
    if (fieldId == 0) {
        synchronized(this) {
                dirtyFlags |= 0x20L;
            return true;
        }
    }
    else if (fieldId == 70) {
        synchronized(this) {
                dirtyFlags |= 0x200000L;
            return true;
        }
    }
    return false;
  }
  /**
   * Slot 6 is the vendor position; 0x40 and 0x400000 both cause its name to be read again.
   */
  private boolean onChangeGroup(NamedModel NamedModel, int fieldId) {
    if (fieldId == 0) {
        synchronized(this) {
                dirtyFlags |= 0x40L;
            return true;
        }
    }
    else if (fieldId == 70) {
        synchronized(this) {
                dirtyFlags |= 0x400000L;
            return true;
        }
    }
    return false;
  }
  
  @Override
  protected void executeBindings() {
    long dirtyFlags;
    // The flags are copied and cleared under the lock, so changes that arrive during this pass set
    // fresh bits and schedule another pass instead of being lost.
    synchronized(this) {
        dirtyFlags = this.dirtyFlags;
        this.dirtyFlags = 0;
    }
    CommandHandler commandHandler = this.commandHandler;
    UserModel user = this.user;
    CommandClickListener clickListener;
    // A listener is built only when the handler bit or a full refresh is pending and a handler
    // exists. With a null handler the views later receive null, which removes their click
    // handling.
    if ((dirtyFlags & 0x800080L) != 0 && commandHandler != null) {
        CommandClickListener listener;
        // One listener instance is kept and reused across passes; withHandler only swaps its
        // handler.
        if (commandClickListener == null) {
            listener = new CommandClickListener();
            commandClickListener = listener;
        } else {
            listener = commandClickListener;
        }
        clickListener = listener.withHandler(commandHandler);
    } else {
        clickListener = null;
    }
    int visibleWhenNotFollowing;
    int visibleWhenFollowing;
    String followerCountText;
    String followingCountText;
    String profileBirthday;
    String userPhoto;
    String vendorTypeName;
    String profileOccupationName;
    boolean aboutMeEmpty;
    String profilePhone;
    String profileWebsite;
    String userFullName;
    String userCode;
    String livesInText;
    String lastInText;
    String userEmail;
    String profileAboutMe;
    String vendorPositionName;
    // The outer mask is every bit up to 0x800000 except 0x80.
    if ((dirtyFlags & 0xffff7fL) != 0) {
        userPhoto = (dirtyFlags & 0x804008L) != 0 && user != null ? user.getProfilePhoto() : null;
        if ((dirtyFlags & 0x840008L) != 0) {
            // With no user the count reads as 0, so the text becomes "0" rather than empty.
            followerCountText = Integer.toString(user != null ? user.getFollowersCount() : 0);
        } else {
            followerCountText = null;
        }
        // Covers every profile-derived value, including the occupation bits 0x20 and 0x200000,
        // since the occupation is reached through the profile.
        if ((dirtyFlags & 0xa01f29L) != 0) {
            UserProfileModel profile;
            if (user != null) {
                profile = user.getProfile();
            } else {
                profile = null;
            }
            // Moves observation of slot 0 to the current profile on every matching pass, so a
            // replaced profile object is watched; a null profile leaves the slot with nothing.
            updateRegistration(0, profile);
            long aboutMeFlags = dirtyFlags & 0x800209L;
            if (aboutMeFlags != 0) {
                if (profile != null) {
                    profileAboutMe = profile.getAbout();
                } else {
                    profileAboutMe = null;
                }
                // The result is kept in aboutMeEmpty so that the dash is substituted after this
                // block.
                aboutMeEmpty = StringUtils.isEmpty(profileAboutMe);
                if (aboutMeFlags != 0) {
                    dirtyFlags = aboutMeEmpty ? dirtyFlags | 0x2000000L : dirtyFlags | 0x1000000L;
                }
            } else {
                profileAboutMe = null;
                aboutMeEmpty = false;
            }
            // No profile field holds a website, so that text stays empty.
            profileWebsite = null;
            // The profile page writes the long-format birth date into the profile's name (as the
            // profile form's binding reads it); birthDate itself is in milliseconds.
            if ((dirtyFlags & 0x800409L) != 0 && profile != null && profile.getBirthDate() != null) {
                profileBirthday = profile.getName();
            } else {
                // A missing profile or birth date clears the text.
                profileBirthday = null;
            }
            if ((dirtyFlags & 0xa00029L) != 0) {
                NamedModel occupation;
                if (profile != null) {
                    occupation = profile.getOccupation();
                } else {
                    occupation = null;
                }
                // Slot 5 follows the current occupation object, so a rename of it arrives through
                // onChangeInterest.
                updateRegistration(5, occupation);
                if (occupation != null) {
                    profileOccupationName = occupation.getName();
                } else {
                    profileOccupationName = null;
                }
            } else {
                profileOccupationName = null;
            }
            if ((dirtyFlags & 0x800109L) != 0) {
                String lastLocation = profile != null ? profile.getLastLocationName() : null;
                // The string is built even when the profile or its last location is null; the null
                // is then passed as the format argument.
                lastInText = textLastIn.getResources().getString(R.string.lastInFormat, lastLocation);
            } else {
                lastInText = null;
            }
            if ((dirtyFlags & 0x800809L) != 0 && profile != null) {
                profilePhone = profile.getPhone();
            } else {
                profilePhone = null;
            }
        } else {
            lastInText = null;
            profilePhone = null;
            profileAboutMe = null;
            profileOccupationName = null;
            profileWebsite = null;
            profileBirthday = null;
            aboutMeEmpty = false;
        }
        if ((dirtyFlags & 0x80000aL) != 0) {
            CountryModel country;
            if (user != null) {
                country = user.getDomicileCountry();
            } else {
                country = null;
            }
            updateRegistration(1, country);
            // The country object itself, not a name taken from it, is passed as the format
            // argument.
            livesInText = textLivesIn.getResources().getString(R.string.livesInFormat, country);
        } else {
            livesInText = null;
        }
        if ((dirtyFlags & 0x900008L) != 0 && user != null) {
            userEmail = user.getEmail();
        } else {
            userEmail = null;
        }
        if ((dirtyFlags & 0x808008L) != 0 && user != null) {
            userFullName = user.getFullName();
        } else {
            userFullName = null;
        }
        if ((dirtyFlags & 0xc0205cL) != 0) {
            UserVendorModel vendor;
            if (user != null) {
                vendor = user.getVendorProfile();
            } else {
                vendor = null;
            }
            // Slot 4 follows the current vendor; the two nested reads below register slots 2 and 6
            // beneath it.
            updateRegistration(4, vendor);
            if ((dirtyFlags & 0x80201cL) != 0) {
                NamedModel businessType;
                if (vendor != null) {
                    businessType = vendor.getBusinessType();
                } else {
                    businessType = null;
                }
                updateRegistration(2, businessType);
                if (businessType != null) {
                    vendorTypeName = businessType.getName();
                } else {
                    vendorTypeName = null;
                }
            } else {
                vendorTypeName = null;
            }
            if ((dirtyFlags & 0xc00058L) != 0) {
                NamedModel position;
                if (vendor != null) {
                    position = vendor.getVendorPosition();
                } else {
                    position = null;
                }
                updateRegistration(6, position);
                if (position != null) {
                    vendorPositionName = position.getName();
                } else {
                    vendorPositionName = null;
                }
            } else {
                vendorPositionName = null;
            }
        } else {
            vendorTypeName = null;
            vendorPositionName = null;
        }
        if ((dirtyFlags & 0x810008L) != 0 && user != null) {
            userCode = user.getDomicileCountryCode();
        } else {
            userCode = null;
        }
        if ((dirtyFlags & 0x880008L) != 0) {
            int followingCount;
            if (user != null) {
                followingCount = user.getFollowingsCount();
            } else {
                followingCount = 0;
            }
            followingCountText = Integer.toString(followingCount);
        } else {
            followingCountText = null;
        }
        long followingFlags = dirtyFlags & 0x820008L;
        if (followingFlags != 0) {
            boolean following;
            if (user != null) {
                following = user.isFollowing();
            } else {
                following = false;
            }
            if (followingFlags != 0) {
                dirtyFlags = following ? dirtyFlags | 0x8000000L | 0x20000000L : dirtyFlags | 0x4000000L | 0x10000000L;
            }
            // Example: isFollowing() true gives GONE for btnEditBirthday and VISIBLE for
            // btnEditLanguages; a null user counts as not following and gives the reverse.
            visibleWhenNotFollowing = following ? View.GONE : View.VISIBLE;
            visibleWhenFollowing = following ? View.VISIBLE : View.GONE;
        } else {
            visibleWhenFollowing = 0;
            visibleWhenNotFollowing = 0;
        }
    } else {
        // Only the handler bit, or no bit, was set. None of these defaults reach a view, because
        // every write below that would use them tests a mask this case cannot match.
        visibleWhenNotFollowing = 0;
        visibleWhenFollowing = 0;
        followerCountText = null;
        followingCountText = null;
        profileBirthday = null;
        userPhoto = null;
        vendorTypeName = null;
        userEmail = null;
        profileOccupationName = null;
        vendorPositionName = null;
        aboutMeEmpty = false;
        profileAboutMe = null;
        profilePhone = null;
        profileWebsite = null;
        userFullName = null;
        userCode = null;
        livesInText = null;
        lastInText = null;
    }
    // Whenever StringUtils.isEmpty reports the about text empty and this mask is hit, textLastSeen
    // shows a single dash instead.
    long aboutMeTextFlags = dirtyFlags & 0x800209L;
    if (aboutMeTextFlags != 0) {
        // an empty about text is shown as a dash
        if (aboutMeEmpty) {
            profileAboutMe = String.valueOf('-');
        }
    } else {
        profileAboutMe = null;
    }
    // All eleven views share one listener, so the handler gets clicks from every one of them and
    // must tell them apart by the view passed in.
    if ((dirtyFlags & 0x800080L) != 0) {
        this.btnEditName.setOnClickListener(clickListener);
        this.btnEditAbout.setOnClickListener(clickListener);
        this.btnEditLocation.setOnClickListener(clickListener);
        this.btnEditBirthday.setOnClickListener(clickListener);
        this.imageAvatar.setOnClickListener(clickListener);
        this.btnEditLanguages.setOnClickListener(clickListener);
        this.layoutEmail.setOnClickListener(clickListener);
        this.layoutPhone.setOnClickListener(clickListener);
        this.layoutWhatsApp.setOnClickListener(clickListener);
        this.layoutEditLocation.setOnClickListener(clickListener);
        this.layoutEditOccupation.setOnClickListener(clickListener);
    }
    // These backgrounds depend on no data and are applied only on a full refresh, normally once
    // after construction.
    if ((dirtyFlags & 0x800000L) != 0) {
        GlideModule.setBackgroundDrawable((View) this.btnEditName, R.drawable.btn_group_edit);
        GlideModule.setBackgroundDrawable((View) this.btnEditAbout, R.drawable.btn_group_edit);
        GlideModule.setBackgroundDrawable((View) this.btnEditLocation, R.drawable.btn_group_edit);
        GlideModule.setBackgroundDrawable((View) this.btnEditBirthday, R.drawable.btn_group_edit);
        GlideModule.setBackgroundDrawable((View) this.btnEditLanguages, R.drawable.btn_group_edit);
        GlideModule.setBackgroundDrawable(this.layoutEditLocation, R.drawable.btn_group_edit);
        GlideModule.setBackgroundDrawable(this.layoutEditOccupation, R.drawable.btn_group_edit);
        GlideModule.setBackgroundDrawable(this.layoutSeparator, R.drawable.bg_profile_separator);
    }
    if ((dirtyFlags & 0x820008L) != 0) {
        this.btnEditBirthday.setVisibility(visibleWhenNotFollowing);
        this.btnEditLanguages.setVisibility(visibleWhenFollowing);
    }
    if ((dirtyFlags & 0x804008L) != 0) {
        // The photo string is passed on even when it is null.
        GlideModule.loadImageOrPlaceholder(this.imageAvatar, userPhoto);
    }
    if ((dirtyFlags & 0x840008L) != 0) {
        TextViewBindingAdapter.setText(this.textFollowerCount, followerCountText);
    }
    if ((dirtyFlags & 0x880008L) != 0) {
        TextViewBindingAdapter.setText(this.textFollowingCount, followingCountText);
    }
    if (aboutMeTextFlags != 0) {
        // textLastSeen shows the about text or its dash.
        TextViewBindingAdapter.setText(this.textLastSeen, profileAboutMe);
    }
    if ((dirtyFlags & 0x800409L) != 0) {
        // textLastLocation shows the birth date text taken from the profile's name.
        TextViewBindingAdapter.setText(this.textLastLocation, profileBirthday);
    }
    if ((dirtyFlags & 0xa00029L) != 0) {
        // textDomicileName shows the occupation name.
        TextViewBindingAdapter.setText(this.textDomicileName, profileOccupationName);
    }
    if ((dirtyFlags & 0x80201cL) != 0) {
        TextViewBindingAdapter.setText(this.textBusinessType, vendorTypeName);
    }
    if ((dirtyFlags & 0x800008L) != 0) {
        // Reloaded from the whole user only when the user is set or changes as a whole, not when a
        // single user property changes.
        GlideModule.loadUserAvatar(this.imageVerified, user);
    }
    if ((dirtyFlags & 0xc00058L) != 0) {
        // textBusinessName shows the vendor position name.
        TextViewBindingAdapter.setText(this.textBusinessName, vendorPositionName);
    }
    if ((dirtyFlags & 0x900008L) != 0) {
        // textVendorNote shows the user's email.
        TextViewBindingAdapter.setText(this.textVendorNote, userEmail);
    }
    if ((dirtyFlags & 0x800809L) != 0) {
        // textPosition shows the profile phone.
        TextViewBindingAdapter.setText(this.textPosition, profilePhone);
    }
    if ((dirtyFlags & 0x801009L) != 0) {
        TextViewBindingAdapter.setText(this.textInterests, profileWebsite);
    }
    if ((dirtyFlags & 0x808008L) != 0) {
        // textOccupation shows the user's full name.
        TextViewBindingAdapter.setText(this.textOccupation, userFullName);
    }
    if ((dirtyFlags & 0x810008L) != 0) {
        // textDomicile shows the domicile country code.
        TextViewBindingAdapter.setText(this.textDomicile, userCode);
    }
    if ((dirtyFlags & 0x80000aL) != 0) {
        TextViewBindingAdapter.setText(this.textLivesIn, livesInText);
    }
    if ((dirtyFlags & 0x800109L) != 0) {
        TextViewBindingAdapter.setText(this.textLastIn, lastInText);
    }
  }
    /**
     * Forwards each click to the current handler together with the clicked view. withHandler
     * returns null for a null handler, so a view gets no listener rather than one that would call
     * a null handler.
     */
    public static class CommandClickListener implements android.view.View.OnClickListener {
        private CommandHandler commandHandler;
        public CommandClickListener withHandler(CommandHandler commandHandler) {
            this.commandHandler = commandHandler;
            return commandHandler == null ? null : this;
        }

        @Override
        public void onClick(android.view.View arg0) {
            this.commandHandler.onCommandExecuted(arg0);
        }
    }

  
  /**
   * Created on the first pass that has a handler and reused after that.
   */
  private CommandClickListener commandClickListener;
  /**
   * Both inputs are read without the lock in executeBindings; the setters store them before
   * setting their dirty bits.
   */
  private CommandHandler commandHandler;
  private UserModel user;
}
