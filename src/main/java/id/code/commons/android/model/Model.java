/*
 * Base observable model that carries only a long id, with constructors that read it from a parcel
 * or JSON and methods that write it back. Subclasses are expected to call these constructors and
 * writeToParcel to handle the id before their own fields.
 */
package id.code.commons.android.model;

import android.databinding.BaseObservable;
import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

public class Model extends BaseObservable {

    public static final String _ID = "id";
    public static final String _ID_UPPER = "ID";

    private long id;

    public long getId() {
        return id;
    }

    public Model setId(long id) {
        this.id = id;
        return this;
    }

    public Model() {
    }

    protected Model(long id) {
        this.id = id;
    }

    protected Model(Parcel src) {
        // Reads the single long that writeToParcel writes, so subclasses must keep the same order.
        this.id = src.readLong();
    }

    protected Model(JSONObject jsonObject) {
        // Null JSON gives 0. If "id" is missing or null, "ID" is read instead, and optLong gives 0
        // when that is absent too.
        id = jsonObject == null ? 0 : jsonObject.optLong(jsonObject.isNull(_ID) ? _ID_UPPER : _ID);
    }

    public void writeToParcel(Parcel dst, int flags) {
        dst.writeLong(this.id);
    }

    protected String optString(JSONObject jsonObject, String name){
        // Returns null for a missing or JSON-null key instead of optString's fallback text.
        return  jsonObject.isNull(name) ? null : jsonObject.optString(name);
    }
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(_ID, this.id);
        return jsonObject;
    }

    public int describeContents() {
        return 0;
    }
}
