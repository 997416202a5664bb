/*
 * A named model with a country code and city, built from JSON or a Parcel and shown as "city,
 * name" when a city is known.
 */
package id.code.onta.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import id.code.commons.android.util.StringUtils;

import org.json.JSONObject;

public class CountryModel extends NamedModel
{
	public static final Parcelable.Creator<CountryModel> CREATOR = new Parcelable.Creator<CountryModel>()
	{
		@Override
		public CountryModel createFromParcel(Parcel source) {
			return new CountryModel(source);
		}

		@Override
		public CountryModel[] newArray(int size) {
			return new CountryModel[size];
		}
	};
	
	
	private String countryCode;

	public String getCountryCode() {
		return countryCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	private String city;

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public CountryModel() {
		super();
	}

	public CountryModel(JSONObject json) {
		super(json);
		
		// optString gives an empty string for a missing "code" or "city".
		this.countryCode = json.optString("code");
		this.city = json.optString("city");
	}

	private CountryModel(Parcel parcel)
	{
		super(parcel);
		// Read order matches writeToParcel: parent fields, then country code, then city; changing
		// one side alone would shift every later field.
		countryCode = parcel.readString();
		city = parcel.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeString(countryCode);
		dest.writeString(city);
	}

	@Override
	public String toString()
	{
		// City "Paris" with name "France" gives "Paris, France"; a blank city gives just the name.
		if (StringUtils.isBlank(city)) {
			return super.toString();
		}
		else {
			return city + ", " + super.toString();
		}
	}
}
