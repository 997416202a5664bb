/*
 * Holds one inbox notification, built from an API JSON object or from a Parcel, and exposes
 * read-only values for display plus a bindable unread flag. The JSON constructor derives two
 * values the server does not send directly: a formatted date string and a placeholder message.
 * Because a Parcel is read back by position, writeToParcel and the Parcel constructor must keep
 * the same field order. toJsonObject writes the scalar fields under the same keys the JSON
 * constructor reads.
 */
package id.code.onta.android.model.inbox;

import android.os.Parcel;
import android.os.Parcelable;

import id.code.commons.android.util.StringUtils;
import id.code.onta.android.component.notification.DateFormatHelper;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.SelectableModel;
import id.code.onta.android.model.user.UserModel;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class InboxModel extends SelectableModel implements Parcelable {

	private boolean unread;
	private UserModel actorUser;
	private int actorUserId;
	private long dateCreated;
	private int type;
	private int userId;
	private int referenceId;
	private String message;
	private String formattedDate;

	public InboxModel(JSONObject jsonObject) {
		super(jsonObject);
		actorUser = new UserModel(ApiResponse.getObject(jsonObject, "actor_user"));
		actorUserId = jsonObject.optInt("actorUserId");
		dateCreated = jsonObject.optLong("dateCreated");
		// Any nonzero integer counts as unread, and a missing key yields 0, so the item then
		// starts as read.
		unread = jsonObject.optInt("unread") != 0;
		type = jsonObject.optInt("type");
		userId = jsonObject.optInt("userId");
		referenceId = jsonObject.optInt("referenceId");
		message = super.optString(jsonObject, "message");
		// dateCreated is multiplied by 1000 because Date takes milliseconds, so the stored value
		// is treated as seconds; for example, 60 becomes 60000 ms. The string is fixed here and is
		// not recomputed later.
		formattedDate = DateFormatHelper.dateTimeFormat.format(new Date(dateCreated * 1000));

		// A blank or missing message is replaced by "-", so the view always has text to show.
		message = StringUtils.isBlank(message) ? "-" : message;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
		// data-binding id of this property
		super.notifyPropertyChanged(97);
	}

	public int getType() {
		return type;
	}

	public int getReferenceId() {
		return referenceId;
	}

	public String getFormattedDate() {
		return formattedDate;
	}

	public String getMessage() {
		return message;
	}

	public UserModel getActorUser() {
		return actorUser;
	}

	@Override public void writeToParcel(Parcel parcel, int i) {
		super.writeToParcel(parcel, i);
		parcel.writeInt(actorUserId);
		parcel.writeLong(dateCreated);
		parcel.writeByte((byte) (unread ? 1 : 0));
		parcel.writeInt(type);
		parcel.writeInt(userId);
		parcel.writeInt(referenceId);
		parcel.writeString(message);
		// actorUser is written nested, after message, and the Parcel constructor must read it at
		// that same position.
		parcel.writeParcelable(actorUser, i);
		parcel.writeString(formattedDate);
	}

	protected InboxModel(Parcel parcel) {
		super(parcel);
		this.actorUserId = parcel.readInt();
		this.dateCreated = parcel.readLong();
		this.unread = parcel.readByte() != 0;
		this.type = parcel.readInt();
		this.userId = parcel.readInt();
		this.referenceId = parcel.readInt();
		this.message = parcel.readString();
		this.actorUser = parcel.readParcelable(UserModel.class.getClassLoader());
		this.formattedDate = parcel.readString();
	}

	/**
	 * Leaves every field at its default, so the strings and actorUser are null.
	 */
	public InboxModel() {
	}

	@Override
	public JSONObject toJsonObject () throws JSONException {
		JSONObject object = super.toJsonObject();
		object.put("actorUserId",actorUserId);
		object.put("dateCreated",dateCreated);
		object.put("unread",unread);
		object.put("type",type);
		object.put("userId",userId);
		object.put("referenceId",referenceId);
		object.put("message",message);
		return object;
	}

	public static final Parcelable.Creator<InboxModel> CREATOR
			= new Parcelable.Creator<InboxModel>() {
		@Override
		public InboxModel createFromParcel(Parcel in) {
			return new InboxModel(in);
		}

		@Override
		public InboxModel[] newArray(int size) {
			return new InboxModel[size];
		}
	};
}
