/*
 * Base model that adds a requestId to Model and carries it through both the JSON and the Parcel
 * form; its constructors are protected, so only subclasses create it.
 */
package id.code.onta.android.model;

import android.os.Parcel;

import id.code.commons.android.model.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestModel extends Model {
    public static final String _REQUEST_ID = "requestId";

    private long requestId;


    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    protected RequestModel() {
    }

    protected RequestModel(long id) {
        super(id);
    }

    protected RequestModel(JSONObject jsonObject) {
        super(jsonObject);
        // optLong yields 0 when the key is absent or not numeric, so requestId then defaults to 0.
        requestId = jsonObject.optLong(_REQUEST_ID);
    }

    protected RequestModel(Parcel in) {
        super(in);
        // This is read right after the superclass fields, the same slot writeToParcel writes it
        // to.
        requestId = in.readLong();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(requestId);
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject object = super.toJsonObject();
        object.put(_REQUEST_ID, requestId);
        return object;
    }
}
