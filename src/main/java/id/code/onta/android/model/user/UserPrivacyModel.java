/*
 * Holds a user's privacy choices: a location visibility type, limited to 0, 1 or 2 when parsed,
 * and five show/hide flags. The flags travel as 1/0 integers in JSON and as bytes in a Parcel,
 * whose field order the private Parcel constructor must match.
 */
package id.code.onta.android.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import id.code.commons.android.model.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPrivacyModel extends Model implements Parcelable {

	protected int locationVisibilityType;
	protected boolean birthDateVisible;
	protected boolean whatsappVisible;
	protected boolean originVisible;
	protected boolean emailVisible;
	protected boolean phoneVisible;

	/**
	 * A fresh instance shows everything, with location type 0, whereas the JSON constructor treats
	 * any missing flag as hidden.
	 */
	public UserPrivacyModel() {
		locationVisibilityType = 0;
		birthDateVisible = true;
		whatsappVisible = true;
		originVisible = true;
		emailVisible = true;
		phoneVisible = true;
	}
	public UserPrivacyModel(JSONObject json) {
		super(json);
		// Unknown values collapse through parseVisibilityType; for example, 5 and a missing key
		// both give 0.
		locationVisibilityType = parseVisibilityType(json.optInt("locationVisibilityType"));
		// Only exactly 1 means visible; 0, 2 or a missing key give false.
		whatsappVisible = json.optInt("whatsappVisible") == 1;
		originVisible = json.optInt("originVisible") == 1;
		emailVisible = json.optInt("emailVisible") == 1;
		phoneVisible = json.optInt("phoneVisible") == 1;
		birthDateVisible = json.optInt("birthDateVisible") == 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here, birth date first, differs from the JSON order but must match the Parcel
		// constructor below.
		super.writeToParcel(dest, flags);
		dest.writeInt(locationVisibilityType);
		dest.writeByte((byte) (birthDateVisible ? 1 : 0));
		dest.writeByte((byte) (whatsappVisible ? 1 : 0));
		dest.writeByte((byte) (originVisible ? 1 : 0));
		dest.writeByte((byte) (emailVisible ? 1 : 0));
		dest.writeByte((byte) (phoneVisible ? 1 : 0));
	}

	@Override
	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = super.toJsonObject();
		// Written as stored; only the JSON constructor normalizes, so any value passed to
		// setLocationVisibilityType goes out unchanged.
		json.put("locationVisibilityType", locationVisibilityType);
		json.put("whatsappVisible", whatsappVisible ? 1 : 0);
		json.put("originVisible", originVisible ? 1 : 0);
		json.put("emailVisible", emailVisible ? 1 : 0);
		json.put("phoneVisible", phoneVisible ? 1 : 0);
		json.put("birthDateVisible", birthDateVisible ? 1 : 0);
		return json;
	}

	public void setLocationVisibilityType(int locationVisibilityType) {
		this.locationVisibilityType = locationVisibilityType;
	}

	public void setBirthDateVisible(boolean birthDateVisible) {
		this.birthDateVisible = birthDateVisible;
	}

	public void setWhatsappVisible(boolean whatsappVisible) {
		this.whatsappVisible = whatsappVisible;
	}

	public void setOriginVisible(boolean originVisible) {
		this.originVisible = originVisible;
	}

	public void setEmailVisible(boolean emailVisible) {
		this.emailVisible = emailVisible;
	}

	public void setPhoneVisible(boolean phoneVisible) {
		this.phoneVisible = phoneVisible;
	}

	public int getLocationVisibilityType() {
		return locationVisibilityType;
	}

	public boolean isBirthDateVisible() {
		return birthDateVisible;
	}

	public boolean isWhatsappVisible() {
		return whatsappVisible;
	}

	public boolean isOriginVisible() {
		return originVisible;
	}

	public boolean isEmailVisible() {
		return emailVisible;
	}

	public boolean isPhoneVisible() {
		return phoneVisible;
	}

	// types other than 1 and 2 fall back to 0
	protected int parseVisibilityType(int type) {
		if(type == 1)
			return 1;
		else if(type == 2)
			return 2;
		else
			return 0;
	}

	/**
	 * Private, so restoring from a Parcel goes through CREATOR; each flag reads back true for any
	 * non-zero byte.
	 */
	private UserPrivacyModel(Parcel in) {
		super(in);
		locationVisibilityType = in.readInt();
		birthDateVisible = in.readByte() != 0;
		whatsappVisible = in.readByte() != 0;
		originVisible = in.readByte() != 0;
		emailVisible = in.readByte() != 0;
		phoneVisible = in.readByte() != 0;
	}

	public static final Parcelable.Creator<UserPrivacyModel> CREATOR = new Parcelable.Creator<UserPrivacyModel>() {
		@Override
		public UserPrivacyModel createFromParcel(Parcel in) { return new UserPrivacyModel(in); }

		@Override
		public UserPrivacyModel[] newArray(int size) {
			return new UserPrivacyModel[size];
		}
	};

}
