/*
 * Extends the user model with a PivotChat that describes a conversation with this user: its id,
 * the partner, the last message, and the unread and deleted counters. Objects come from three
 * sources. From server JSON, the pivot sits in a nested "pivot" object. From raw values, only the
 * conversation id, partner, name and photo are set. From a Parcel, the pivot is written after all
 * UserModel fields as a nested Parcelable.
 */
package id.code.onta.android.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalravex.onta.android.dialog.JsonReader;

import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.user.UserModel;

import org.json.JSONObject;

public class UserChatModel extends UserModel {
    private PivotChat pivot;

    public PivotChat getPivot() {
        return pivot;
    }

    public void setPivot(PivotChat pivot) {
        this.pivot = pivot;
    }

    public UserChatModel() {
    }

    public UserChatModel(JSONObject jsonObject) {
        super(jsonObject);
        JSONObject pivotObj = JsonReader.Companion.getInstance().getJsonObjectAttribute(jsonObject, "pivot");
        // A response without a pivot object leaves pivot null, so callers of getPivot must handle
        // null.
        if (pivotObj != null) {
            this.pivot = new PivotChat(pivotObj);
        }
    }

    /**
     * The superclass receives no JSON here, so only the photo and the name are set on it, and the
     * photo path goes through ApiResponse.toAbsoluteUrl first. The pivot gets only its two ids;
     * its last-message fields and counters stay at zero or null.
     */
    public UserChatModel(long pivotId, long userId, String fullname, String profilePhoto) {

        this.pivot = new PivotChat(pivotId, userId);
        super.setProfilePhoto(ApiResponse.toAbsoluteUrl(profilePhoto));
        super.setFullName(fullname);
    }

    /**
     * Holds the data for one conversation with a chat partner; the field pivotId is what
     * getConversationId returns.
     */
    public static class PivotChat implements Parcelable {

        private long pivotId;
        private long partnerUserId;
        private long lastMessageDate;
        private String lastMessage;

        private int unreadCount;
        private int deleted;
        private int deletedPartner;

        public PivotChat(long pivotId, long userId) {
            this.pivotId = pivotId;
            this.partnerUserId = userId;
        }

        /**
         * Every value comes through the shared JsonReader. The JSON key "id" becomes the
         * conversation id, and the "isDeleted" and "isDeletedPartner" flags are kept as ints.
         */
        public PivotChat(JSONObject object) {
            JsonReader reader = JsonReader.Companion.getInstance();
            pivotId = reader.getIntAttribute(object, "id");
            partnerUserId = reader.getIntAttribute(object, "partnerUserId");
            lastMessageDate = reader.getLongAttribute(object, "lastMessageDate");
            lastMessage = reader.getStringAttribute(object, "lastMessage");
            unreadCount = reader.getIntAttribute(object, "unreadCount");
            deleted = reader.getIntAttribute(object, "isDeleted");
            deletedPartner = reader.getIntAttribute(object, "isDeletedPartner");
        }

        public long getConversationId() {
            return pivotId;
        }

        public long getPartnerUserId() {
            return partnerUserId;
        }

        public long getLastMessageDate() {
            return lastMessageDate;
        }

        public String getLastMessage() {
            return lastMessage;
        }

        public int getUnreadCount() {
            return unreadCount;
        }

        /**
         * Returns the raw int flag read from "isDeleted", not a boolean, so callers make the
         * comparison themselves.
         */
        public int isDeleted() {
            return deleted;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The private Parcel constructor reads these seven fields back in exactly this order.
            dest.writeLong(pivotId);
            dest.writeLong(partnerUserId);
            dest.writeLong(lastMessageDate);
            dest.writeString(lastMessage);
            dest.writeInt(unreadCount);
            dest.writeInt(deleted);
            dest.writeInt(deletedPartner);
        }

        private PivotChat(Parcel in) {
            pivotId = in.readLong();
            partnerUserId = in.readLong();
            lastMessageDate = in.readLong();
            lastMessage = in.readString();
            unreadCount = in.readInt();
            deleted = in.readInt();
            deletedPartner = in.readInt();
        }

        public static final Creator<PivotChat> CREATOR = new Creator<PivotChat>() {
            @Override
            public PivotChat createFromParcel(Parcel in) {
                return new PivotChat(in);
            }

            @Override
            public PivotChat[] newArray(int size) {
                return new PivotChat[size];
            }
        };
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable also records the class name and accepts a null pivot, which
        // readParcelable then returns as null.
        dest.writeParcelable(this.pivot, flags);
    }

    private UserChatModel(Parcel in) {
        super(in);
        // This must follow super(in), so the pivot is read from where writeToParcel put it, after
        // the UserModel fields.
        this.pivot = in.readParcelable(PivotChat.class.getClassLoader());
    }

    public static final Creator<UserChatModel> CREATOR = new Creator<UserChatModel>() {
        @Override
        public UserChatModel createFromParcel(Parcel source) {
            return new UserChatModel(source);
        }

        @Override
        public UserChatModel[] newArray(int size) {
            return new UserChatModel[size];
        }
    };
}
