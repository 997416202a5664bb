/*
 * Holds the signed-in user's profile, built from an API response or JSON and kept as one shared
 * cached instance. getInstance loads that instance lazily from a private SharedPreferences file
 * the first time it is asked for. save writes the scalar fields back to the same file and makes
 * the saved object the cached one. Changes made through the setters last past a restart only after
 * save is called.
 */
package id.code.onta.android.model.user;

import android.content.Context;
import android.content.SharedPreferences;

import id.code.commons.android.model.Model;
import id.code.commons.android.util.StringUtils;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.NamedModel;

import org.json.JSONObject;

public class CurrentUserModel extends Model {

    private String email;
    private String fullName;
    private String nickName;
    private int inboxUnreadCount;
    private String profilePhoto;
    private String lastLocationName;
    private NamedModel lastLocation;

    /**
     * Process-wide cache; it stays null until getInstance first runs or save is called, and after
     * that both of them return or replace this same object.
     */
    private static CurrentUserModel instance;

    /**
     * Used only by getInstance, which fills the fields from stored preferences instead of JSON.
     */
    private CurrentUserModel() {
    }

    public CurrentUserModel(ApiResponse response) {
        this(response.getDataObject());
    }

    public CurrentUserModel(JSONObject jsonObject) {
        super(jsonObject);

        email = super.optString(jsonObject, "email");
        fullName = super.optString(jsonObject, "fullName");
        nickName = super.optString(jsonObject, "nickName");
        inboxUnreadCount = jsonObject.optInt("inboxUnreadCount");
        lastLocationName = super.optString(jsonObject, "lastLocationName");
        // lastLocation stays null when the key is missing or not an object, and the name fallback
        // below depends on that.
        JSONObject lastLocationObject = jsonObject.optJSONObject("lastLocation");
        if (lastLocationObject != null) {
            lastLocation = new NamedModel(lastLocationObject);
        }
        // Relative photo paths from the server become absolute URLs here and in setProfilePhoto,
        // so both entry points store the converted form.
        profilePhoto = ApiResponse.toAbsoluteUrl(super.optString(jsonObject, "profilePhoto"));

        // The explicit name wins; only when it is blank and a location object came with the data
        // is that object's name used, e.g. lastLocationName "" with a location named "Jakarta"
        // gives "Jakarta".
        if (StringUtils.isBlank(lastLocationName) && lastLocation != null) {
            lastLocationName = lastLocation.getName();
        }
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setLastLocationName(String lastLocationName) {
        this.lastLocationName = lastLocationName;
    }

    public void setProfilePhoto(String profilePhoto) {
        this.profilePhoto = ApiResponse.toAbsoluteUrl(profilePhoto);
    }

    public String getEmail() {
        return email;
    }

    public String getFullName() {
        return fullName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getProfilePhoto() {
        return profilePhoto;
    }

    public int getInboxUnreadCount() {
        return inboxUnreadCount;
    }

    public String getLastLocationName() {
        return lastLocationName;
    }

    public static CurrentUserModel getInstance(Context context) {
        if (instance == null) {
            // The file name is this class's simple name, the same one save uses; missing keys fall
            // back to id 0, null strings and an unread count of 0.
            SharedPreferences settings = context.getSharedPreferences(CurrentUserModel.class.getSimpleName(), Context.MODE_PRIVATE);
            instance = new CurrentUserModel();
            instance.setId(settings.getLong("id", 0));
            instance.email = settings.getString("email", null);
            instance.fullName = settings.getString("fullName", null);
            instance.nickName = settings.getString("nickName", null);
            instance.inboxUnreadCount = settings.getInt("inboxUnreadCount", 0);
            instance.lastLocationName = settings.getString("lastLocationName", null);
        }

        return instance;
    }

    /**
     * Stores id, email, both names, the unread count and the last location name; the photo URL and
     * the location object are kept only in memory.
     */
    public void save(Context context) {
        SharedPreferences settings = context.getSharedPreferences(CurrentUserModel.class.getSimpleName(), Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        settings.edit()
                .putLong("id", super.getId())
                .putString("email", email)
                .putString("fullName", fullName)
                .putString("nickName", nickName)
                .putInt("inboxUnreadCount", inboxUnreadCount)
                .putString("lastLocationName", lastLocationName)
                .apply();

        // Replacing the cache means later getInstance calls return this object, including fields
        // that were not written to preferences.
        instance = this;
    }

}
