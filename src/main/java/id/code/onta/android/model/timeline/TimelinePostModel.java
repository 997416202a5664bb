/*
 * Represents a timeline post that is built from server JSON, rebuilt from an Android Parcel, and
 * written back to JSON for requests. The JSON constructor merges top-level fields with an optional
 * nested "user" object, picks a pinned comment and a latest comment out of "shadow_comments", and
 * wraps each "medias" and "votes" entry in its own model. writeToParcel and the Parcel constructor
 * must keep exactly the same field order after the RequestModel part that super handles. The
 * count, active and voted setters notify data binding, and getUser lazily builds a UserModel from
 * the author fields.
 */
package id.code.onta.android.model.timeline;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalravex.onta.android.model.VoteModelImpl;

import id.code.commons.android.util.StringUtils;
import id.code.onta.android.component.notification.DateFormatHelper;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.RequestModel;
import id.code.onta.android.model.user.UserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimelinePostModel extends RequestModel implements Parcelable {

    private String nickName;
    private String fullName;
    private String profilePhoto;

    private long groupId;
    private long userId;

    private String message;
    private int commentCount;
    private int voteCount;

    /**
     * Starts true for posts built from JSON or with no arguments; only setActive or a Parcel
     * changes it.
     */
    private boolean active = true;
    private boolean voted;
    private long dateCreated;
    private String formattedDate;
    private TimelinePostCommentModel latestComment;
    private TimelinePostCommentModel pinnedComment;

    private String groupName;
    private String locationId;
    private String locationCountryCode;
    private String locationName;
    private Double locationLat;
    private Double locationLng;
    private ArrayList<TimelineMediaModel> medias;
    private String url;
    private String cityName;
    /**
     * qa, followed and removed are boxed. The JSON constructor always sets them, but the
     * no-argument constructor leaves them null, and setQa or setRemoved can set null. A null qa
     * reads as false, and a null followed or removed is skipped in getUser and toJsonObject.
     */
    private Boolean qa;
    /**
     * Initialised here so that a post without a "votes" array still returns an empty list from
     * getVotes.
     */
    private ArrayList<VoteModelImpl> votes = new ArrayList<>();
    private int memberType;
    private Boolean followed;
    private Boolean removed;
    /**
     * Cache filled on the first getUser call; it is null until then and is not written to the
     * Parcel.
     */
    private UserModel user;

    public TimelinePostModel() {
    }

    public TimelinePostModel(JSONObject jsonpost) {
        super(jsonpost);
        this.url = super.optString(jsonpost, "url");
        this.message = super.optString(jsonpost, "message");
        this.nickName = super.optString(jsonpost, "nickName");
        this.fullName = super.optString(jsonpost, "fullName");
        this.groupName = super.optString(jsonpost, "groupName");
        this.profilePhoto = ApiResponse.toAbsoluteUrl(optString(jsonpost, "profilePhoto"));
        this.locationName = super.optString(jsonpost, "locationName");
        this.memberType = jsonpost.optInt("memberType");

        this.userId = jsonpost.optLong("userId");
        this.groupId = jsonpost.optLong("groupId");
        this.voteCount = jsonpost.optInt("voteCount");
        this.commentCount = jsonpost.optInt("commentCount");
        this.locationId = super.optString(jsonpost, "locationId");
        this.locationCountryCode = super.optString(jsonpost, "locationCountryCode");
        // The coordinates stay null, not 0.0, when the key is missing or JSON null, so a real 0.0
        // position can be told apart from no position.
        this.locationLat = jsonpost.isNull("locationLat") ? null : jsonpost.optDouble("locationLat");
        this.locationLng = jsonpost.isNull("locationLng") ? null : jsonpost.optDouble("locationLng");
        // These flags arrive as numbers, and any non-zero value counts as true: "vote": 1 gives
        // voted = true, while a missing key gives 0 and so false.
        this.voted = jsonpost.optLong("vote") != 0;
        // This reads through org.json directly, so a missing cityName becomes an empty string.
        this.cityName = jsonpost.optString("cityName");
        this.qa = jsonpost.optLong("isQa") != 0;
        this.followed = jsonpost.optLong("isFollowed") != 0;
        this.removed = jsonpost.optLong("removed") != 0;
        JSONArray altVotes = jsonpost.optJSONArray("votes");
        if (altVotes != null && altVotes.length() > 0) {
            for (int i = 0; i < altVotes.length(); i++) {
                this.votes.add(new VoteModelImpl(altVotes.optJSONObject(i)));
            }
        }

        // Values from the nested user object replace the top-level ones only when they are present
        // and non-null there. Example: top-level nickName "a" with user.nickName "b" gives "b",
        // while a null user.nickName keeps "a".
        if (!jsonpost.isNull("user")) {
            JSONObject jsonUser = ApiResponse.getObject(jsonpost, "user");
            this.nickName = jsonUser.isNull("nickName") ? this.nickName : jsonUser.optString("nickName", this.nickName);
            this.fullName = jsonUser.isNull("fullName") ? this.fullName : jsonUser.optString("fullName", this.fullName);
            // The photo goes through toAbsoluteUrl again here, whether it came from the user
            // object or from the top level.
            this.profilePhoto = ApiResponse.toAbsoluteUrl(jsonUser.isNull("profilePhoto") ? this.profilePhoto : jsonUser.optString("profilePhoto", this.profilePhoto));
            // A blank full name falls back to the merged nick name, which is what getFullName and
            // getUser then return.
            if (StringUtils.isBlank(this.fullName)) {
                this.fullName = this.nickName;
            }
            // The user's memberType is used only when the post itself carries 0. Post 0 with user
            // 3 gives 3; post 2 with user 3 keeps 2.
            if (memberType == 0 && jsonUser.optInt("memberType") != 0) {
                memberType = jsonUser.optInt("memberType");
            }
        }

        // When dateCreated is missing or null, dateCreated stays 0 and formattedDate stays null.
        if (!jsonpost.isNull("dateCreated")) {
            this.dateCreated = jsonpost.optLong("dateCreated");
            this.formattedDate = DateFormatHelper.formatRelativeTimeSeconds(dateCreated);
        }

        JSONArray jsonComments = ApiResponse.getArray(jsonpost, "shadow_comments");
        // This runs after the user merge, so the lowercase "nickname" key is tried only when
        // neither the top level nor the user object gave a non-blank nickName. fullName is not
        // refilled from this value.
        if (StringUtils.isBlank(nickName)) {
            this.nickName = jsonpost.optString("nickname");
        }
        // Each comment flagged as beginning replaces pinnedComment, so the last such entry wins.
        // Among the rest, the one with the greatest getDateCreated becomes latestComment, and ties
        // keep the earlier one. Example: non-pinned dates 100, 300, 200 select the comment dated
        // 300.
        for (int i = 0; i < jsonComments.length(); ++i) {
            JSONObject jsonComment = jsonComments.optJSONObject(i);
            TimelinePostCommentModel comment = new TimelinePostCommentModel(jsonComment, true);
            if (comment.isBeginning()) {
                this.pinnedComment = comment;
            } else {
                if (this.latestComment == null) {
                    this.latestComment = comment;
                } else if (this.latestComment.getDateCreated() < comment.getDateCreated()) {
                    this.latestComment = comment;
                }
            }
        }

        JSONArray mediaAry = ApiResponse.getArray(jsonpost, "medias");
        // Presized to the array length, so medias is non-null once this constructor completes,
        // even for an empty array.
        this.medias = new ArrayList<>(mediaAry.length());
        for (int i = 0; i < mediaAry.length(); i++) {
            this.medias.add(new TimelineMediaModel(mediaAry.optJSONObject(i)));
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on one side only shifts every later read.
     */
    protected TimelinePostModel(Parcel in) {
        super(in);
        this.nickName = in.readString();
        this.fullName = in.readString();
        this.profilePhoto = in.readString();

        this.commentCount = in.readInt();
        this.voteCount = in.readInt();
        this.groupId = in.readLong();
        this.userId = in.readLong();

        this.message = in.readString();
        this.url = in.readString();

        this.locationCountryCode = in.readString();
        this.locationId = in.readString();
        this.locationName = in.readString();
        this.locationLat = (Double) in.readValue(Double.class.getClassLoader());
        this.locationLng = (Double) in.readValue(Double.class.getClassLoader());
        this.dateCreated = in.readLong();
        this.voted = in.readByte() != 0;
        this.medias = in.createTypedArrayList(TimelineMediaModel.CREATOR);
        this.formattedDate = in.readString();
        this.pinnedComment = in.readParcelable(TimelinePostCommentModel.class.getClassLoader());
        this.latestComment = in.readParcelable(TimelinePostCommentModel.class.getClassLoader());
        this.groupName = in.readString();
        this.cityName = in.readString();
        // Nulls were written as 0, so after a Parcel round trip qa, followed and removed are never
        // null, only false.
        this.qa = in.readByte() != 0;
        this.followed = in.readByte() != 0;
        this.removed = in.readByte() != 0;
        this.memberType = in.readInt();
        this.votes = in.createTypedArrayList(VoteModelImpl.CREATOR);
        this.active = in.readByte() != 0;
    }

    public TimelinePostCommentModel getPinnedComment() {
        return pinnedComment;
    }

    public TimelinePostCommentModel getLatestComment() {
        return latestComment;
    }

    public String getFormattedDate() {
        return formattedDate;
    }


    public String getProfilePhoto() {
        return profilePhoto;
    }


    public String getLocationCountryCode() {
        return this.locationCountryCode;
    }

    public String getLocationName() {
        return this.locationName;
    }

    public Double getLocationLat() {
        return this.locationLat;
    }

    public Double getLocationLng() {
        return this.locationLng;
    }

    public String getFullName() {
        return this.fullName;
    }

    public String getMessage() {
        return this.message;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getVoteCount() {
        return this.voteCount;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isVoted() {
        return this.voted;
    }

    public String getCityName() {
        return cityName;
    }

    public boolean isQa() {
        // Null counts as false.
        return Boolean.TRUE.equals(qa);
    }

    public ArrayList<VoteModelImpl> getVotes() {
        return votes;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public ArrayList<TimelineMediaModel> getMedias() {
        return medias;
    }

    public String getLocationId() {
        return locationId;
    }

    /**
     * Notifies observers after the field is written, so bound views read the new value; the same
     * pattern holds for the other three notifying setters.
     */
    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
        notifyPropertyChanged(18); // generated data-binding property id
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
        notifyPropertyChanged(104); // generated data-binding property id
    }

    public void setActive(boolean active) {
        this.active = active;
        notifyPropertyChanged(32); // generated data-binding property id
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
        notifyPropertyChanged(105); // generated data-binding property id
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setQa(Boolean qa) {
        this.qa = qa;
    }

    public void setRemoved(Boolean removed) {
        this.removed = removed;
    }


    public void setLocationCountryCode(String locationCountryCode) {
        this.locationCountryCode = locationCountryCode;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setLocationLat(Double locationLat) {
        this.locationLat = locationLat;
    }

    public void setLocationLng(Double locationLng) {
        this.locationLng = locationLng;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    /**
     * Built once, from userId, fullName, nickName, memberType, profilePhoto and followed. The same
     * instance is returned on later calls, so changes made to it are seen by every caller.
     * followed is copied only when it is non-null.
     */
    public UserModel getUser() {

        if (this.user == null) {
            this.user = new UserModel();
            user.setId(this.userId);
            user.setFullName(this.fullName);
            user.setNickName(this.nickName);
            user.setMemberType(this.memberType);
            user.setProfilePhoto(this.profilePhoto);
            if (this.followed != null)
                user.setFollowed(this.followed);
        }
        return this.user;
    }

    /**
     * Adds the editable post fields to the RequestModel JSON. org.json put with a null value
     * removes the key, so the request leaves out a groupId of 0, a message for which trimToNull
     * returns null, and any null location field.
     */
    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject post = super.toJsonObject();
        post.put("groupId", groupId == 0 ? null : groupId);
        post.put("locationCountryCode", locationCountryCode);
        post.put("message", StringUtils.trimToNull(message));
        post.put("locationId", locationId);
        post.put("locationName", locationName);
        post.put("locationLat", locationLat);
        post.put("locationLng", locationLng);
        post.put("cityName", cityName);
        // Booleans go out as 1 or 0 to match the numeric flags parsed in the JSON constructor. A
        // null qa is sent as 0, while a null followed or removed is left out.
        post.put("isQa", Boolean.TRUE.equals(qa) ? 1 : 0);
        post.put("userId", this.userId);
        if (this.followed != null)
            post.put("isFollowed", this.followed ? 1 : 0);
        if (this.removed != null)
            post.put("removed", this.removed ? 1 : 0);

        return post;
    }

    /**
     * The field order must mirror the Parcel constructor. The cached user is not written, so
     * getUser rebuilds it after unparcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.nickName);
        dest.writeString(this.fullName);
        dest.writeString(this.profilePhoto);

        dest.writeInt(this.commentCount);
        dest.writeInt(this.voteCount);
        dest.writeLong(this.groupId);
        dest.writeLong(this.userId);

        dest.writeString(this.message);
        dest.writeString(this.url);

        dest.writeString(this.locationCountryCode);
        dest.writeString(this.locationId);
        dest.writeString(this.locationName);
        dest.writeValue(this.locationLat);
        dest.writeValue(this.locationLng);
        dest.writeLong(this.dateCreated);
        dest.writeByte((byte) (this.voted ? 1 : 0));
        dest.writeTypedList(this.medias);
        dest.writeString(this.formattedDate);
        dest.writeParcelable(this.pinnedComment, flags);
        dest.writeParcelable(this.latestComment, flags);
        dest.writeString(this.groupName);
        dest.writeString(this.cityName);
        // Null flags are written as 0 because a byte has no null state.
        if (this.qa == null) {
            dest.writeByte((byte) 0);
        } else
            dest.writeByte((byte) (this.qa ? 1 : 0));

        if (this.followed == null) {
            dest.writeByte((byte) 0);
        } else
            dest.writeByte((byte) (this.followed ? 1 : 0));

        if (this.removed == null) {
            dest.writeByte((byte) 0);
        } else
            dest.writeByte((byte) (this.removed ? 1 : 0));
        dest.writeInt(this.memberType);
        dest.writeTypedList(this.votes);
        dest.writeByte((byte) (this.active ? 1 : 0));
    }

    /**
     * Lets Android recreate posts from a Parcel through the protected constructor, for example
     * when a post travels in an Intent or Bundle.
     */
    public static final Creator<TimelinePostModel> CREATOR = new Creator<TimelinePostModel>() {
        @Override
        public TimelinePostModel createFromParcel(Parcel source) {
            return new TimelinePostModel(source);
        }

        @Override
        public TimelinePostModel[] newArray(int size) {
            return new TimelinePostModel[size];
        }
    };
}
