/*
 * Carries a status change for a set of conversations with one partner. It is serialised to JSON
 * for a request or passed between components as a Parcel. Both forms add partnerId, the
 * conversation id array and the status after the RequestModel fields.
 */
package id.code.onta.android.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import id.code.onta.android.model.RequestModel;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatUpdateModel extends RequestModel implements Parcelable {
    private long partnerId;
    private Integer[] conversationIds;
    private int status;

    public ChatUpdateModel() {
    }

    public ChatUpdateModel(long partnerId, Integer[] conversationIds, int status) {
        this.partnerId = partnerId;
        this.conversationIds = conversationIds;
        this.status = status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(partnerId);
        // writeArray accepts a null array, and readArray in the Parcel constructor returns it as
        // null.
        dest.writeArray(conversationIds);
        dest.writeInt(status);
    }

    @SuppressWarnings("deprecation")
    protected ChatUpdateModel(Parcel in) {
        super(in);
        partnerId = in.readLong();
        // Reading with the Integer class loader, in the same order writeToParcel uses, keeps the
        // fields aligned.
        Object[] objects = in.readArray(Integer.class.getClassLoader());
        // readArray always yields an Object[], so copy it into an Integer[]
        conversationIds = objects == null ? null : Arrays.copyOf(objects, objects.length, Integer[].class);
        status = in.readInt();
    }

    public static final Creator<ChatUpdateModel> CREATOR = new Creator<ChatUpdateModel>() {
        @Override
        public ChatUpdateModel createFromParcel(Parcel in) {
            return new ChatUpdateModel(in);
        }

        @Override
        public ChatUpdateModel[] newArray(int size) {
            return new ChatUpdateModel[size];
        }
    };

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject object = super.toJsonObject();
        object.put("partnerId", partnerId);
        object.put("conversationIds", conversationIdsToJson());
        object.put("status", status);
        return object;
    }

    /**
     * Copies each id into a JSONArray in array order, so the request lists them exactly as held;
     * an empty array gives [].
     */
    private JSONArray conversationIdsToJson() {
        JSONArray array = new JSONArray();
        for (Integer id :
                conversationIds) {
            array.put(id);
        }
        return array;
    }
}
