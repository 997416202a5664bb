/*
 * A named model with a country code, readable from JSON and passable through a Parcel.
 */
package id.code.onta.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CityModel extends NamedModel
{
    public static final Parcelable.Creator<CityModel> CREATOR = new Parcelable.Creator<CityModel>()
    {
        @Override
        public CityModel createFromParcel(Parcel source) {
            return new CityModel(source);
        }

        @Override
        public CityModel[] newArray(int size) {
            return new CityModel[size];
        }
    };


    private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public CityModel() {
        super();
    }

    public CityModel(JSONObject json)
    {
        super(json);

        // The code comes from the key "countriesCode"; a missing key gives an empty string, not
        // null.
        this.countryCode = json.optString("countriesCode");
    }

    private CityModel(Parcel parcel) {
        super(parcel);
        // Must read in the order writeToParcel writes: the parent's fields first, then the country
        // code.
        countryCode = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(countryCode);
    }

}
