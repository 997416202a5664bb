/*
 * Holds a user's personal profile: coordinates, birth date, contact numbers, occupation, sex,
 * domicile city and display strings. It is parsed from JSON, copied through Parcels and written
 * back to JSON. Boxed fields keep an absent value as null instead of 0, NaN or false, and
 * writeValue carries those nulls through the Parcel in an order the private Parcel constructor
 * mirrors. Sex is tri-state and is encoded as 1 for true, 2 for false, or null, in both the Parcel
 * and the JSON output.
 */
package id.code.onta.android.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import id.code.commons.android.model.Model;
import id.code.onta.android.model.NamedModel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileModel extends Model implements Parcelable {

	/**
	 * Not read from or written to JSON, but carried through Parcels, and change-notified by
	 * setName.
	 */
	private String name;
	private String lastLocationName;
	private Double locationLat;
	private Double locationLng;
	private Long occupationId;
	private Long birthDate;
	private String whatsappNumber;
	private String phone;
	private String about;
	private Boolean sex;
	private NamedModel occupation;
	private String domicileCity;
	private String position;

	public UserProfileModel() {}
	public UserProfileModel(JSONObject json) {
		super(json);
		occupation = json.isNull("occupation") ? null : new NamedModel(json.optJSONObject("occupation"));
		// Checking isNull first keeps a missing coordinate null instead of the NaN that optDouble
		// would return.
		locationLat = json.isNull("locationLat") ? null : json.optDouble("locationLat");
		locationLng = json.isNull("locationLng") ? null : json.optDouble("locationLng");
		// The capitalized key is also the one toJsonObject writes.
		occupationId = json.isNull("OccupationId") ? null : json.optLong("OccupationId");
		birthDate = json.isNull("birthDate") ? null : json.optLong("birthDate");
		lastLocationName = optString(json, "lastLocationName");
		whatsappNumber = optString(json, "whatsappNumber");
		phone = optString(json, "phone");
		about = optString(json, "about");
		domicileCity = optString(json, "domicileCity");
		// Any present numeric sex other than 1, such as 2 or 0, becomes false; a missing or null
		// key gives null.
		Integer gender = json.isNull("sex") ? null : json.optInt("sex");
		this.sex = gender == null ? null : gender == 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// writeValue records each value's type along with it, so nulls survive, and the Parcel
		// constructor must read and cast in the same order.
		dest.writeValue(locationLat);
		dest.writeValue(locationLng);
		dest.writeValue(occupationId);
		dest.writeValue(birthDate);
		dest.writeString(name);
		dest.writeString(lastLocationName);
		dest.writeString(whatsappNumber);
		dest.writeString(phone);
		dest.writeString(this.about);
		// Encodes sex as Integer 1 or 2, or null, matching the JSON encoding.
		dest.writeValue(this.sex == null ? null : sex == true ? 1 : 2);
		dest.writeString(domicileCity);
	}

	public String getName() {
		return name;
	}

	public String getLastLocationName() {
		return lastLocationName;
	}

	public String getWhatsappNumber() {
		return whatsappNumber;
	}

	public Long getBirthDate() {
		return birthDate;
	}

	public String getPhone() {
		return phone;
	}

	public String getAbout() {
		return about;
	}

	public Boolean getSex() {
		return sex;
	}

	public NamedModel getOccupation() { return occupation; }

	public void setOccupation(NamedModel occupation) {
		this.occupation = occupation;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public Long getOccupationId() {
		return occupationId;
	}

	public Double getLocationLng() {
		return locationLng;
	}

	public Double getLocationLat() {
		return locationLat;
	}

	public String getDomicileCity() {
		return domicileCity;
	}

	/**
	 * Requires both coordinates to be non-null and not NaN; 0.0, 0.0 still counts as a location.
	 */
	public boolean hasLocation() {
		return locationLng != null && locationLat != null
			&& !Double.isNaN(locationLat) && !Double.isNaN(locationLng);
	}

	public void setName(String name) {
		this.name = name;
		notifyPropertyChanged(41);
	}

	public void setLastLocationName(String lastLocationName) {
		this.lastLocationName = lastLocationName;
		notifyPropertyChanged(54);
	}

	public void setOccupationId(Long occupationId) {
		this.occupationId = occupationId;
	}

	public void setWhatsappNumber(String whatsappNumber) {
		this.whatsappNumber = whatsappNumber;
	}

	public void setBirthDate(Long birthDate) {
		this.birthDate = birthDate;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	/**
	 * Takes a primitive, so sex can only return to null through JSON or a Parcel.
	 */
	public void setSex(boolean sex) {
		this.sex = sex;
	}

	public void setDomicileCity(String domicileCity) {
		this.domicileCity = domicileCity;
	}

	@Override
	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = super.toJsonObject();
		json.put("OccupationId", occupationId);
		if(sex != null)
			json.put("sex", sex ? 1 : 2);
		else
			json.put("sex", null);
		json.put("whatsappNumber", whatsappNumber);
		json.put("birthDate", birthDate);
		json.put("phone", phone);
		json.put("about", about);
		json.put("domicileCity", domicileCity);
		return json;
	}

	/**
	 * Reads the fields in the exact order writeToParcel wrote them.
	 */
	private UserProfileModel(Parcel in) {
		super(in);
		locationLat = (Double) in.readValue(Double.class.getClassLoader());
		locationLng = (Double) in.readValue(Double.class.getClassLoader());
		occupationId = (Long) in.readValue(Long.class.getClassLoader());
		birthDate = (Long) in.readValue(Long.class.getClassLoader());
		name = in.readString();
		lastLocationName = in.readString();
		whatsappNumber = in.readString();
		phone = in.readString();
		about = in.readString();
		Integer gender = (Integer) in.readValue(Integer.class.getClassLoader());
		// Any stored value other than 1 restores false, matching the JSON constructor.
		this.sex = gender == null ? null : gender == 1 ? true : false;
		domicileCity = in.readString();
	}

	public static final Parcelable.Creator<UserProfileModel> CREATOR = new Parcelable.Creator<UserProfileModel>() {
		@Override
		public UserProfileModel createFromParcel(Parcel in) { return new UserProfileModel(in); }

		@Override
		public UserProfileModel[] newArray(int size) {
			return new UserProfileModel[size];
		}
	};

}
