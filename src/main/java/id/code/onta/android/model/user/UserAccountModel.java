/*
 * Request body for account operations that adds an FCM token, a password and an email to the base
 * request fields, and can be sent as JSON or passed between Android components as a Parcel.
 */
package id.code.onta.android.model.user;

import android.os.Parcel;

import id.code.commons.android.util.StringUtils;
import id.code.onta.android.model.RequestModel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAccountModel extends RequestModel {

    private String fcmToken;

    private String password;

    private String email;

    public String getPassword() {
        return password;
    }

    public String getEmail() {
        return email;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public UserAccountModel() {
    }

    public UserAccountModel(long id) {
        super(id);
    }

    /**
     * Only email is read back from JSON; the token and password are set through setters before
     * sending.
     */
    UserAccountModel(JSONObject jsonObject) {
        super(jsonObject);
        this.email = super.optString(jsonObject, "email");
    }

    /**
     * Reads in exactly the order writeToParcel writes, after the base fields; changing one order
     * without the other shifts every value.
     */
    UserAccountModel(Parcel parcel) {
        super(parcel);
        fcmToken = parcel.readString();
        password = parcel.readString();
        email = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(fcmToken);
        dest.writeString(password);
        dest.writeString(email);
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = super.toJsonObject();
        json.put("fcmToken", StringUtils.trimToNull(fcmToken));
        json.put("password", StringUtils.trimToNull(password));
        json.put("email", StringUtils.trimToNull(email));

        return json;
    }

}
