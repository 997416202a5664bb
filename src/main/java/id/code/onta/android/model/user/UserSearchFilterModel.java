/*
 * Collects user-search criteria and turns them into a JSON filter that leaves out every unset
 * criterion. Setters fill the fields, and toJsonObject, or toJsonFields on an existing object,
 * writes them. The two private helpers turn null or empty arrays into null so their keys are
 * dropped. The same fields travel between screens as a Parcel, written and read in one fixed
 * order.
 */
package id.code.onta.android.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import id.code.commons.android.model.Model;
import id.code.commons.android.util.CollectionUtils;
import id.code.commons.android.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSearchFilterModel extends Model implements Parcelable {

    /**
     * Boxed so that "no member type chosen" can be null and be left out of the JSON and the
     * Parcel.
     */
    private Integer memberType;
    private String[] domicileCountryCodes;
    private long[] businessTypes;
    private String[] visitedCountries;
    private long[] spokenLanguages;
    private long[] interests;
    private String domicileCity;
    private String nickName;
    private String name;
    /**
     * 0 means no sex filter; see toJsonFields.
     */
    private int sex;

    public UserSearchFilterModel() {
    }

    private UserSearchFilterModel(Parcel in) {
        // readValue with the Integer class loader restores a null memberType written by
        // writeValue, and the create*Array calls likewise return null for arrays written as null.
        memberType = (Integer) in.readValue(Integer.class.getClassLoader());
        domicileCountryCodes = in.createStringArray();
        businessTypes = in.createLongArray();
        visitedCountries = in.createStringArray();
        spokenLanguages = in.createLongArray();
        interests = in.createLongArray();
        domicileCity = in.readString();
        nickName = in.readString();
        name = in.readString();
        sex = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(memberType);
        dest.writeStringArray(domicileCountryCodes);
        dest.writeLongArray(businessTypes);
        dest.writeStringArray(visitedCountries);
        dest.writeLongArray(spokenLanguages);
        dest.writeLongArray(interests);
        dest.writeString(domicileCity);
        dest.writeString(nickName);
        dest.writeString(name);
        dest.writeInt(sex);
    }

    public String getNickName() {
        return nickName;
    }

    public String getName() {
        return name;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
        // The field is set before the notification so observers reading it see the new value.
        super.notifyPropertyChanged(72);
    }

    public void setName(String name) {
        this.name = name;
        super.notifyPropertyChanged(42);
    }

    public void setMemberType(Integer memberType) {
        this.memberType = memberType;
    }

    public void setDomicileCountryCodes(String[] domicileCountryCodes) {
        this.domicileCountryCodes = domicileCountryCodes;
    }

    public void setVisitedCountries(String[] visitedCountries) {
        this.visitedCountries = visitedCountries;
    }

    public void setSpokenLanguages(long[] spokenLanguages) {
        this.spokenLanguages = spokenLanguages;
    }

    public void setDomicileCity(String domicileCity) {
        this.domicileCity = domicileCity;
    }

    public void setBusinessTypes(long[] businessTypes) {
        this.businessTypes = businessTypes;
    }

    public void setInterests(long[] interests) {
        this.interests = interests;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        return toJsonFields(new JSONObject());
    }

    /**
     * Fills the given object rather than a new one, so callers can add these filter keys to JSON
     * they already built; putting null removes a key, so a blank name, a zero sex and empty arrays
     * leave no entry.
     */
    public JSONObject toJsonFields(final JSONObject jsonObject) throws JSONException {
        jsonObject.put("name", StringUtils.isBlank(name) ? null : name.trim());
        // A single sex is sent as a one-element array, e.g. sex 2 gives [2], while 0 gives null.
        jsonObject.put("sex", sex != 0 ? toJsonLongArray(new long[]{sex}) : null);
        // The JSON key is singular although the value is an array of codes.
        jsonObject.put("domicileCountryCode", toJsonStringArray(domicileCountryCodes));
        jsonObject.put("visitedCountries", toJsonStringArray(visitedCountries));
        jsonObject.put("spokenLanguages", toJsonLongArray(spokenLanguages));
        jsonObject.put("interests", toJsonLongArray(interests));
        // These three are put as they are, without trimming or blank checks, so a whitespace-only
        // city or nickname is still sent.
        jsonObject.put("domicileCity", domicileCity);
        jsonObject.put("nickName", nickName);
        jsonObject.put("memberType", memberType);
        jsonObject.put("businessTypes", toJsonLongArray(businessTypes));

        return jsonObject;
    }

    /**
     * Returns null for null or empty input so the caller's put removes the key; {3, 5} becomes
     * [3,5].
     */
    private JSONArray toJsonLongArray(long[] longs) {
        if (longs == null || longs.length == 0) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (long l : longs) {
            jsonArray.put(l);
        }

        return jsonArray;
    }

    /**
     * Same rule as toJsonLongArray, with emptiness checked by CollectionUtils.isEmpty.
     */
    private JSONArray toJsonStringArray(String[] strings) {
        if (CollectionUtils.isEmpty(strings)) {
            return null;
        }

        JSONArray jsonArray = new JSONArray();
        for (String s : strings) {
            jsonArray.put(s);
        }

        return jsonArray;
    }

    /**
     * Rebuilds filters through the private Parcel constructor when they are passed in an Intent or
     * Bundle.
     */
    public static final Parcelable.Creator<UserSearchFilterModel> CREATOR = new Parcelable.Creator<UserSearchFilterModel>() {
        @Override
        public UserSearchFilterModel createFromParcel(Parcel source) {
            return new UserSearchFilterModel(source);
        }

        @Override
        public UserSearchFilterModel[] newArray(int size) {
            return new UserSearchFilterModel[size];
        }
    };

}
