/*
 * Describes a user group as returned by the API, including its membership link to a user, and
 * moves it between components as a Parcel. The two-argument constructor builds a minimal group
 * with only a name and a group id and leaves the other fields at their defaults. writeToParcel and
 * the Parcel constructor list the eleven fields in the same order, and the two must stay in step.
 */
package id.code.onta.android.model.map;

import android.os.Parcel;
import android.os.Parcelable;

import id.code.onta.android.model.SelectableModel;

import org.json.JSONObject;

public class UserGroupModel extends SelectableModel {

	private String   name;
	private long     dateUpdated;
	private long     ownerUserId;
	private String   description;
	private int      visibility;
	private long     dateCreated;
	private String   profilePicturePath;
	private int      lockFlag;
	private int      memberCount;
	private long     pivotUserId;
	private long     pivotGroupId;

	public UserGroupModel(String name, long pivotGroupId) {
		this.name = name;
		this.pivotGroupId = pivotGroupId;
	}

	public UserGroupModel(JSONObject jsonObject) {
		super(jsonObject);
		name = jsonObject.optString("name");
		dateUpdated = jsonObject.optLong("dateUpdated");
		ownerUserId = jsonObject.optLong("ownerUserId");
		description = jsonObject.optString("description");
		// The server sends this under the key "public"; it is stored as an int, and a missing key
		// gives 0.
		visibility = jsonObject.optInt("public");
		dateCreated = jsonObject.optLong("dateCreated");
		profilePicturePath = jsonObject.optString("profilePicturePath");
		// The lock state arrives under "isLock" and is kept as a raw int rather than converted to
		// a boolean.
		lockFlag = jsonObject.optInt("isLock");
		memberCount = jsonObject.optInt("memberCount");
		// The pivot object is optional; without it, both pivot ids stay 0.
		JSONObject jsonPivot = jsonObject.optJSONObject("pivot");
		if (jsonPivot != null) {
			pivotUserId = jsonPivot.optLong("userId");
			pivotGroupId = jsonPivot.optLong("groupId");
		}
	}

	public String getName() {
		return name;
	}

	/**
	 * Comes from the pivot's groupId in the JSON form, or from the constructor argument in the
	 * two-argument form.
	 */
	public long getPivotGroupId() {
		return pivotGroupId;
	}

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel parcel, int i) {
		super.writeToParcel(parcel, i);
		parcel.writeString(name);
		parcel.writeLong(dateUpdated);
		parcel.writeLong(ownerUserId);
		parcel.writeString(description);
		parcel.writeInt(visibility);
		parcel.writeLong(dateCreated);
		parcel.writeString(profilePicturePath);
		parcel.writeInt(lockFlag);
		parcel.writeInt(memberCount);
		parcel.writeLong(pivotUserId);
		parcel.writeLong(pivotGroupId);
	}

	protected UserGroupModel(Parcel parcel) {
		super(parcel);
		this.name = parcel.readString();
		this.dateUpdated = parcel.readLong();
		this.ownerUserId = parcel.readLong();
		this.description = parcel.readString();
		this.visibility = parcel.readInt();
		this.dateCreated = parcel.readLong();
		this.profilePicturePath = parcel.readString();
		this.lockFlag = parcel.readInt();
		this.memberCount = parcel.readInt();
		this.pivotUserId = parcel.readLong();
		this.pivotGroupId = parcel.readLong();
	}

	public static final Parcelable.Creator<UserGroupModel> CREATOR
			= new Parcelable.Creator<UserGroupModel>() {
		@Override
		public UserGroupModel createFromParcel(Parcel in) {
			return new UserGroupModel(in);
		}

		@Override
		public UserGroupModel[] newArray(int size) {
			return new UserGroupModel[size];
		}
	};
}
