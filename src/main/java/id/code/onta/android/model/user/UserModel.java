/*
 * Holds a user's account-level data: it is parsed from API JSON, copied through Parcels, written
 * back to JSON, and cached as a process-wide current user backed by SharedPreferences. The JSON
 * constructor lets the superclass parse first. It then fills the scalars and the nested profile,
 * vendor and country models, and finally takes a last location name from the domicile country when
 * the profile has none. writeToParcel and the Parcel constructor share one fixed field order after
 * the superclass's data. saveToPreferences and loadFromPreferences both set the static cached
 * user, which load returns before touching storage and clearPreferences resets.
 */
package id.code.onta.android.model.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import id.code.commons.android.util.StringUtils;
import id.code.onta.android.component.notification.JsonUtils;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.CountryModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserModel extends UserAccountModel implements Parcelable {

	private String fullName;

	private UserPrivacyModel privacy;
	private UserVendorModel vendorProfile;

	private String domicileCountryCode;
	private CountryModel domicileCountry;
	private String profilePhoto;
	private String nickName;
	private boolean admin;
	private boolean visible;
	private int memberType;
	private String facebookId;
	private String googleId;
	private String contactInfo;
	private String address;

	private int followersCount;
	private int followingsCount;
	private boolean following;
	private boolean followed;
	/**
	 * Boxed so setRating can store null, but the JSON and Parcel constructors both always set a
	 * non-null value.
	 */
	private Double rating;
	private ArrayList<String> tags;
	private UserProfileModel profile;

	/**
	 * These four arrays are filled only through their setters, for example by
	 * UserProfileDetailModel, and are written to both the Parcel and the JSON output.
	 */
	private String[] visitedCountries;
	private String[] groupsInCommon;
	private long[] spokenLanguages;
	private long[] interests;

	public UserPrivacyModel getPrivacy() {
		return privacy;
	}

	public UserProfileModel getProfile() {
		return profile;
	}

	public CountryModel getDomicileCountry() {
		return domicileCountry;
	}

	public UserVendorModel getVendorProfile() {
		return vendorProfile;
	}

	public String getDomicileCountryCode() {
		return domicileCountryCode;
	}

	public String getProfilePhoto() {
		return profilePhoto;
	}

	public String getNickName() {
		return nickName;
	}

	public String getFacebookId() {
		return facebookId;
	}

	public int getMemberType() {
		return memberType;
	}

	public String getGoogleId() {
		return googleId;
	}

	public String getFullName() {
		return fullName;
	}

	public boolean isAdmin() {
		return admin;
	}

	public boolean isVisible() {
		return visible;
	}
	/**
	 * Returns an empty string unless the profile, the domicile country object and the profile's
	 * domicile city are all present. The text uses the country code string, not the country
	 * object; for example, city Bandung with code ID gives "Bandung, ID".
	 */
	public String getLocationLabel() {
		return profile == null || domicileCountry == null || profile.getDomicileCity() == null
			? "" : profile.getDomicileCity() + ", " + getDomicileCountryCode();
	}
	public int getFollowersCount() {
		return followersCount;
	}

	public int getFollowingsCount() {
		return followingsCount;
	}

	public boolean isFollowing() {
		return following;
	}

	public boolean isFollowed() {
		return followed;
	}

	public Double getRating() {
		return rating;
	}

	/**
	 * Returns null when there is no profile, which lets the JSON constructor treat a missing
	 * profile like a blank name before filling it from the domicile country.
	 */
	public String getLastLocationName() {
		return profile == null ? null : profile.getLastLocationName();
	}

	public ArrayList<String> getTags() {
		return tags;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getContactInfo() {
		return contactInfo;
	}

	public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}

	/**
	 * Also calls the inherited notifyPropertyChanged, as setProfilePhoto does; the other setters
	 * here only assign.
	 */
	public void setProfile(UserProfileModel profile) {
		this.profile = profile;
		notifyPropertyChanged(83);
	}
	public void setPrivacy(UserPrivacyModel privacy) {
		this.privacy = privacy;
	}
	public void setVendorProfile(UserVendorModel vendorProfile) {
		this.vendorProfile = vendorProfile;
	}

	public void setDomicileCountryCode(String domicileCountryCode) {
		this.domicileCountryCode = domicileCountryCode;
	}

	public void setMemberType(int memberType) {
		this.memberType = memberType;
	}

	public void setProfilePhoto(String profilePhoto) {
		this.profilePhoto = profilePhoto;
		notifyPropertyChanged(84);
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setContactInfo(String contactInfo) {
		this.contactInfo = contactInfo;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public void setGoogleId(String googleId) {
		this.googleId = googleId;
	}

	public void setVisitedCountries(String[] visitedCountries) {
		this.visitedCountries = visitedCountries;
	}

	public void setGroupsInCommon(String[] groupsInCommon) {
		this.groupsInCommon = groupsInCommon;
	}

	public void setSpokenLanguages(long[] spokenLanguages) {
		this.spokenLanguages = spokenLanguages;
	}

	public void setInterests(long[] interests) {
		this.interests = interests;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setDomicileCountry(CountryModel domicileCountry) {
		this.domicileCountry = domicileCountry;
	}

	public void setFollowersCount(int followersCount) {
		this.followersCount = followersCount;
	}

	public void setFollowing(boolean following) {
		this.following = following;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}

	public void setRating(Double rating) {
		this.rating = rating;
	}

	public UserModel() {}
	public UserModel(long id) { super(id); }
	/**
	 * Defaults parseImages to true, so the profile photo is turned into an absolute URL.
	 */
	public UserModel(JSONObject json) {
		this(json, true);
	}
	/**
	 * Parses the data object carried by the API response, with image paths made absolute.
	 */
	public UserModel(ApiResponse json) {
		this(json.getDataObject(), true);
	}
	/**
	 * Reads the scalar fields first and then the nested objects. The profile must be resolved
	 * before the last-location fallback at the end, because that fallback depends on
	 * getLastLocationName.
	 */
	public UserModel(JSONObject json, boolean parseImages) {
		super(json);

		fullName = optString(json, "fullName");
		domicileCountryCode = optString(json, "domicileCountryCode");
		// With parseImages false, the photo path is kept exactly as received.
		profilePhoto = parseImages ? ApiResponse.toAbsoluteUrl(optString(json, "profilePhoto")) : optString(json, "profilePhoto");
		nickName = optString(json, "nickName");
		facebookId = optString(json, "facebookId");
		googleId = optString(json, "googleId");
		memberType = json.optInt("memberType");
		// Read as an integer flag: any non-zero value, such as 1 or 2, marks an admin, and a
		// missing key gives 0 and so false.
		admin = json.optInt("isAdmin") != 0;

		// The keys mix snake_case and camelCase. A key that does not match leaves its field at the
		// optInt or optBoolean default of 0 or false.
		followersCount = json.optInt("followers_count");
		followingsCount = json.optInt("followings_count");
		following = json.optBoolean("is_following");
		followed = json.optBoolean("isFollowed");

		// optDouble yields NaN for a missing or non-numeric value, so after parsing, rating is NaN
		// rather than null.
		rating = json.optDouble("rating");
		// isNull is true both for a missing key and for an explicit JSON null, so either case
		// leaves the nested model null.
		profile = json.isNull("user_profiles") ? null : new UserProfileModel(ApiResponse.getObject(json, "user_profiles"));
		vendorProfile = json.isNull("profile_vendor") ? null : new UserVendorModel(ApiResponse.getObject(json, "profile_vendor"));
		domicileCountry = json.isNull("domicile_country") ? null : new CountryModel(ApiResponse.getObject(json, "domicile_country"));
		// Second source for the profile, used only when "user_profiles" gave none.
		if(profile == null && !json.isNull("profiles"))
			profile = new UserProfileModel(ApiResponse.getObject(json, "profiles"));
		// Fills a blank last location from the domicile country, creating an empty profile if
		// needed. For example, no profile object and a domicile country named Indonesia give a new
		// profile whose last location name is Indonesia.
		if(StringUtils.isBlank(getLastLocationName()) && domicileCountry != null) {
			if (profile == null)
				profile = new UserProfileModel();
			profile.setLastLocationName(domicileCountry.getName());
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Superclass data goes first, and the Parcel constructor must read each later field back
		// in exactly this order. A new field has to be added at the same position in both methods.
		super.writeToParcel(dest, flags);
		// writeParcelable accepts null and readParcelable then returns null, so absent nested
		// models survive the round trip.
		dest.writeParcelable(domicileCountry, flags);
		dest.writeParcelable(profile, flags);
		dest.writeParcelable(privacy, flags);
		dest.writeParcelable(vendorProfile, flags);
		// Null arrays are allowed here and come back as null from createStringArray and
		// createLongArray.
		dest.writeStringArray(visitedCountries);
		dest.writeStringArray(groupsInCommon);
		dest.writeLongArray(spokenLanguages);
		dest.writeLongArray(interests);
		dest.writeInt(memberType);
		dest.writeString(domicileCountryCode);
		dest.writeString(profilePhoto);
		dest.writeString(nickName);
		dest.writeString(facebookId);
		dest.writeString(fullName);
		dest.writeString(googleId);
		dest.writeByte(admin ? (byte)1 : 0);
		dest.writeInt(followersCount);
		dest.writeInt(followingsCount);
		dest.writeByte(following ? (byte)1 : 0);
		dest.writeByte(followed ? (byte)1 : 0);
		// A null rating is written as 0, so it is read back as 0.0 rather than null; NaN passes
		// through unchanged.
		dest.writeDouble(rating != null ? rating : 0);
	}

	/**
	 * Mirrors writeToParcel field by field; each boolean comes back true for any non-zero byte.
	 */
	protected UserModel(Parcel in) {
		super(in);
		domicileCountry = in.readParcelable(CountryModel.class.getClassLoader());
		profile = in.readParcelable(UserProfileModel.class.getClassLoader());
		privacy = in.readParcelable(UserPrivacyModel.class.getClassLoader());
		vendorProfile = in.readParcelable(UserVendorModel.class.getClassLoader());
		visitedCountries = in.createStringArray();
		groupsInCommon = in.createStringArray();
		spokenLanguages = in.createLongArray();
		interests = in.createLongArray();
		memberType = in.readInt();
		domicileCountryCode = in.readString();
		profilePhoto = in.readString();
		nickName = in.readString();
		facebookId = in.readString();
		fullName = in.readString();
		googleId = in.readString();
		admin = in.readByte() != 0;
		followersCount = in.readInt();
		followingsCount = in.readInt();
		following = in.readByte() != 0;
		followed = in.readByte() != 0;
		rating = in.readDouble();
	}

	/**
	 * Adds this level's fields to the superclass JSON. org.json drops a key whose value is null,
	 * so absent nested models and values that StringUtils.trimToNull turns into null are left out.
	 */
	@Override
	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = super.toJsonObject();
		json.put("fullName", fullName);
		json.put("domicileCountryCode", StringUtils.trimToNull(domicileCountryCode));
		json.put("nickName", StringUtils.trimToNull(nickName));
		json.put("facebookId", StringUtils.trimToNull(facebookId));
		json.put("googleId", StringUtils.trimToNull(googleId));
		json.put("memberType", memberType);
		json.put("visitedCountries", JsonUtils.toJsonArray(visitedCountries));
		json.put("groupsInCommon", JsonUtils.toJsonArray(groupsInCommon));
		json.put("spokenLanguages", JsonUtils.toJsonArray(spokenLanguages));
		json.put("interests", JsonUtils.toJsonArray(interests));
		json.put("user_profiles", profile == null ? null : profile.toJsonObject());
		json.put("privacy_settings", privacy == null ? null : privacy.toJsonObject());
		json.put("vendor_profiles", vendorProfile == null ? null : vendorProfile.toJsonObject());
		return json;
	}

	/**
	 * Stores only the id, photo, last location name and the two names, in a preferences file named
	 * after UserModel whatever the runtime subclass is; apply writes in the background. The
	 * instance itself becomes the cached current user, so later loads return it with all of its
	 * fields, not just the stored ones.
	 */
	public void saveToPreferences(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(UserModel.class.getSimpleName(), Context.MODE_PRIVATE);

		preferences.edit()
			.putLong("id", getId())
			.putString("profilePhoto", profilePhoto)
			.putString("lastLocationName", getLastLocationName())
			.putString("fullName", StringUtils.trimToNull(fullName))
			.putString("nickName", StringUtils.trimToNull(nickName))
			.apply();

		currentUser = this;
	}

	/**
	 * Returns the cached user if there is one. Otherwise it rebuilds a user from preferences, with
	 * id 0 and null strings when nothing was saved, and caches it, so the result is never null.
	 */
	public static UserModel loadFromPreferences(Context context) {
		if(currentUser != null)
			return currentUser;

		SharedPreferences preferences = context.getSharedPreferences(UserModel.class.getSimpleName(), Context.MODE_PRIVATE);
		UserModel user = new UserModel();
		// The profile is created first because getProfile() is dereferenced below to restore the
		// last location name.
		user.setProfile(new UserProfileModel());
		user.setId(preferences.getLong("id", 0));
		// The fields are assigned directly, so unlike setProfilePhoto, no change notification is
		// sent for the photo.
		user.fullName = preferences.getString("fullName", null);
		user.profilePhoto = preferences.getString("profilePhoto", null);
		user.nickName = preferences.getString("nickName", null);
		user.getProfile().setLastLocationName(preferences.getString("lastLocationName", null));

		return currentUser = user;
	}

	/**
	 * Clears every stored key and the cache, so the next load builds a user with id 0.
	 */
	public static void clearPreferences(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(UserModel.class.getSimpleName(), Context.MODE_PRIVATE);
		preferences.edit().clear().apply();
		currentUser = null;
	}


	/**
	 * Process-wide cache shared by the three preference methods; it stays null until a save or
	 * load sets it.
	 */
	private static UserModel currentUser;

	public static final Parcelable.Creator<UserModel> CREATOR = new Parcelable.Creator<UserModel>() {
		@Override
		public UserModel createFromParcel(Parcel in) { return new UserModel(in); }

		@Override
		public UserModel[] newArray(int size) {
			return new UserModel[size];
		}
	};

}
