/*
 * A named item with an icon URL, built from JSON or from an id and name, written to and read from
 * a Parcel, and sent to the server only as its id under the "categoriesId" key.
 */
package id.code.onta.android.model.youneed;

import android.os.Parcel;
import android.os.Parcelable;

import id.code.commons.android.model.Model;
import id.code.onta.android.model.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class YouNeedModel extends Model implements Parcelable {

    protected String name;
    protected String iconPath;

    public YouNeedModel(long id, String name) {
        super(id);
        this.name = name;
    }

    public YouNeedModel(JSONObject jsonObject) {
        super(jsonObject);

        name = jsonObject.optString("name");
        // Converts a relative icon path into an absolute URL; when the key is missing, optString
        // passes an empty string.
        iconPath = ApiResponse.toAbsoluteUrl(jsonObject.optString("iconPath"));
    }

    public String getName() {
        return name;
    }

    public String getIconPath() {
        return iconPath;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Only the id is sent; the name and icon are not included.
        jsonObject.put("categoriesId", super.getId());
        return jsonObject;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeString(iconPath);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Protected so subclasses can build from a Parcel; it reads base fields, then name, then icon,
     * the same order writeToParcel uses.
     */
    protected YouNeedModel(Parcel in) {
        super(in);
        name = in.readString();
        iconPath = in.readString();
    }

    public static final Parcelable.Creator<YouNeedModel> CREATOR = new Parcelable.Creator<YouNeedModel>() {

        @Override
        public YouNeedModel createFromParcel(Parcel in) {
            return new YouNeedModel(in);
        }

        @Override
        public YouNeedModel[] newArray(int size) {
            return new YouNeedModel[size];
        }
    };

}
