/*
 * Describes a group as returned by the server: whether it is public or locked, the caller's member
 * and admin flags, the owner, the member count, the picture and the last update time. The JSON
 * constructor turns integer flags into booleans and resolves the picture path through
 * ApiResponse.toAbsoluteUrl. It also computes a relative "time ago" text once. The Parcel form
 * carries all of these fields, that text included, after the NamedModel fields. The setters for
 * picture, visibility, member count and active state call notifyPropertyChanged; setMember and
 * setAdmin do not.
 */
package id.code.onta.android.model.group;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.NamedModel;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupModel extends NamedModel implements Parcelable {
    private static final String _MEMBER = "member";
    private static final String _PROFILE_PICTURE = "profilePicturePath";
    private static final String _ADMIN = "isAdmin";
    private static final String _PUBLIC_GROUP = "public";
    private static final String _OWNER_USER_ID = "ownerUserId";
    private static final String _IS_LOCK = "isLock";
    private static final String _IS_MEMBER = "isMember";

    private boolean publicGroup;
    private boolean member;
    /**
     * Starts true, so a group made with the no-argument constructor counts as admin and
     * isLeaveable returns false; the JSON and Parcel constructors overwrite it.
     */
    private boolean admin = true;

    private String dateUpdatedRelative;
    private String profilePicture;
    private long ownerUserId;
    private long dateUpdated;
    private int memberCount;
    private boolean active;

    public GroupModel() {
    }

    private GroupModel(Parcel in) {
        super(in);
        publicGroup = in.readByte() != 0;
        member = in.readByte() != 0;
        admin = in.readByte() != 0;
        dateUpdatedRelative = in.readString();
        profilePicture = in.readString();
        ownerUserId = in.readLong();
        dateUpdated = in.readLong();
        memberCount = in.readInt();
        active = in.readByte() != 0;
    }

    public GroupModel(JSONObject jsonObject) {
        super(jsonObject);
        admin = jsonObject.optInt(_ADMIN) != 0;
        member = jsonObject.optInt(_MEMBER) != 0;
        // active is the inverse of the lock flag: isLock 1 gives active false, and a missing key,
        // read as 0, gives active true.
        active = jsonObject.optInt(_IS_LOCK) == 0;
        memberCount = jsonObject.optInt("memberCount");
        dateUpdated = jsonObject.optLong("dateUpdated");
        ownerUserId = jsonObject.optLong(_OWNER_USER_ID);
        publicGroup = (jsonObject.optInt(_PUBLIC_GROUP) != 0);
        // Membership is true if the integer "member" is non-zero or the boolean "isMember" is
        // true.
        member |= jsonObject.optBoolean(_IS_MEMBER);
        profilePicture = ApiResponse.toAbsoluteUrl(jsonObject.optString(_PROFILE_PICTURE));
        // dateUpdated is in seconds, so it is scaled to milliseconds: 1000 becomes 1,000,000. The
        // text is measured against the time of construction and is never refreshed afterwards.
        dateUpdatedRelative = DateUtils.getRelativeTimeSpanString(dateUpdated * 1000L, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS).toString();
    }

    public String getDateUpdatedRelative() {
        return dateUpdatedRelative;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public boolean isPublicGroup() {
        return publicGroup;
    }

    /**
     * Only a member who is not an admin can leave: member true with admin false gives true, and
     * any admin gives false.
     */
    public boolean isLeaveable() {
        return member && !admin;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public boolean isMember() {
        return member;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isAdmin() {
        return admin;
    }

    public long getOwnerUserId() {
        return ownerUserId;
    }

    public long getDateUpdated() {
        return dateUpdated;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
        super.notifyPropertyChanged(85);
    }

    public void setPublicGroup(boolean publicGroup) {
        this.publicGroup = publicGroup;
        super.notifyPropertyChanged(86);
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
        super.notifyPropertyChanged(66);
    }

    public void setActive(boolean active) {
        this.active = active;
        super.notifyPropertyChanged(2);
    }

    public void setMember(boolean member) {
        this.member = member;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    /**
     * Builds the group from the response's data object through the JSON constructor.
     */
    public GroupModel(ApiResponse response) {
        this(response.getDataObject());
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject object = super.toJsonObject();
        object.put(_PUBLIC_GROUP, publicGroup);
        // active is sent inverted under the lock key, so an active group goes out with isLock
        // false.
        object.put(_IS_LOCK, !active);
        return object;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The Parcel constructor reads these values in exactly this order; each boolean travels as
        // a single byte, 1 for true.
        dest.writeByte((byte) (publicGroup ? 1 : 0));
        dest.writeByte((byte) (member ? 1 : 0));
        dest.writeByte((byte) (admin ? 1 : 0));
        dest.writeString(dateUpdatedRelative);
        dest.writeString(profilePicture);
        dest.writeLong(ownerUserId);
        dest.writeLong(dateUpdated);
        dest.writeInt(memberCount);
        dest.writeByte((byte) (active ? 1 : 0));
    }

    public static Creator<GroupModel> CREATOR = new Creator<GroupModel>() {
        @Override
        public GroupModel createFromParcel(Parcel source) {
            return new GroupModel(source);
        }

        @Override
        public GroupModel[] newArray(int size) {
            return new GroupModel[size];
        }
    };

}
