/*
 * Vendor account data that adds business type, vendor position, company, address and a domicile
 * country to the account request. It is built from server JSON, edited through setters and sent
 * back through toJsonObject. It is also carried between components as a Parcel, whose read order
 * follows the write order after the account fields.
 */
package id.code.onta.android.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.CountryModel;
import id.code.onta.android.model.NamedModel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserVendorModel extends UserAccountModel implements Parcelable {

    private NamedModel businessType;
    private NamedModel vendorPosition;
    private CountryModel domicileCountry;
    /**
     * Boxed, so it can be null and then be dropped from the request JSON; the JSON constructor
     * sets it with optLong, which gives 0 rather than null when the key is missing.
     */
    private Long vendorPositionId;
    /**
     * Primitive, so toJsonObject always sends it, as 0 when never set.
     */
    private long businessTypeId;
    private String companyName;
    private String locationUrl;
    private String optionalAddress;
    private UserPrivacyModel privacy;

    public String getCompanyName() {
        return companyName;
    }

    public String getOptionalAddress() {
        return optionalAddress;
    }

    public UserVendorModel() {
    }

    /**
     * Creates a vendor with only the business type set; every other field stays null until it is
     * set.
     */
    public UserVendorModel(long businessTypeId) {
        this.businessTypeId = businessTypeId;
    }

    private UserVendorModel(Parcel in) {
        super(in);
        // readValue restores the boxed values that writeValue wrote, a null vendorPositionId
        // included; businessTypeId is cast back to Long and unboxed into the primitive.
        vendorPositionId = (Long) in.readValue(Long.class.getClassLoader());
        businessTypeId = (Long) in.readValue(Long.class.getClassLoader());
        vendorPosition = in.readParcelable(NamedModel.class.getClassLoader());
        businessType = in.readParcelable(NamedModel.class.getClassLoader());
        domicileCountry = in.readParcelable(CountryModel.class.getClassLoader());
        companyName = in.readString();
        locationUrl = in.readString();
        optionalAddress = in.readString();
        privacy = in.readParcelable(UserPrivacyModel.class.getClassLoader());
    }

    /**
     * Delegates with updated set to true.
     */
    public UserVendorModel(JSONObject jsonObject) {
        this(jsonObject, true);
    }

    public UserVendorModel(JSONObject jsonObject, Boolean updated) {
        super(jsonObject);
        vendorPositionId = jsonObject.optLong("vendorPositionId");
        businessTypeId = jsonObject.optLong("businessTypeId");
        // isNull is true both for a missing key and for a JSON null, so these fields become null
        // in either case instead of being parsed; nested objects use snake_case keys while scalar
        // fields use camelCase.
        businessType = jsonObject.isNull("business_type") ? null : new NamedModel(ApiResponse.getObject(jsonObject, "business_type"));
        vendorPosition = jsonObject.isNull("vendor_position") ? null : new NamedModel(ApiResponse.getObject(jsonObject, "vendor_position"));
        // The isNull check keeps a JSON null from turning into text through optString;
        // optionalAddress has no such check and becomes an empty string when the key is missing.
        companyName = jsonObject.isNull("companyName") ? null : jsonObject.optString("companyName");
        locationUrl = jsonObject.isNull("locationURL") ? null :  jsonObject.optString("locationURL");
        optionalAddress = jsonObject.optString("optionalAddress");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base account fields are written first, matching super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeValue(vendorPositionId);
        dest.writeValue(businessTypeId);
        dest.writeParcelable(vendorPosition, flags);
        dest.writeParcelable(businessType, flags);
        dest.writeValue(domicileCountry);
        dest.writeString(companyName);
        dest.writeString(locationUrl);
        dest.writeString(optionalAddress);
        dest.writeParcelable(privacy, flags);
    }

    public NamedModel getVendorPosition() {
        return vendorPosition;
    }

    public NamedModel getBusinessType() {
        return businessType;
    }

    /**
     * Gives the domicile country, which toJsonObject splits into city and country code.
     */
    public CountryModel getLocation() {
        return domicileCountry;
    }

    public Long getVendorPositionId() {
        return vendorPositionId;
    }

    public long getBusinessTypeId() {
        return businessTypeId;
    }

    public void setVendorPosition(NamedModel vendorPosition) {
        this.vendorPosition = vendorPosition;
    }

    public void setVendorPositionId(Long vendorPositionId) {
        this.vendorPositionId = vendorPositionId;
    }

    public void setBusinessTypeId(long businessTypeId) {
        this.businessTypeId = businessTypeId;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setLocationUrl(String locationUrl) {
        this.locationUrl = locationUrl;
    }

    public void setOptionalAddress(String optionalAddress) {
        this.optionalAddress = optionalAddress;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = super.toJsonObject();
        // A null vendorPositionId removes the key, while businessTypeId is always written, 0
        // included.
        json.put("vendorPositionId", vendorPositionId);
        json.put("businessTypeId", businessTypeId);
        // City and country code are sent only when a domicile country is set; otherwise both keys
        // are absent.
        if (domicileCountry != null) {
            json.put("domicileCity", domicileCountry.getCity());
            json.put("domicileCountryCode", domicileCountry.getCountryCode());
        }
        json.put("companyName", companyName);
        json.put("locationURL", locationUrl);
        json.put("optionalAddress", optionalAddress);
        return json;
    }

    /**
     * Rebuilds vendors through the private Parcel constructor.
     */
    public static final Parcelable.Creator<UserVendorModel> CREATOR = new Parcelable.Creator<UserVendorModel>() {
        @Override
        public UserVendorModel createFromParcel(Parcel source) {
            return new UserVendorModel(source);
        }

        @Override
        public UserVendorModel[] newArray(int size) {
            return new UserVendorModel[size];
        }
    };

}
