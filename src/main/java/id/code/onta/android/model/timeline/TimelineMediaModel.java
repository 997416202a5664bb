/*
 * Represents one media attachment of a timeline post or conversation, built from API JSON, from a
 * Parcel, or locally from a type and a path. The JSON constructor passes mediaPath through
 * ApiResponse.toAbsoluteUrl, while the (int, String) constructor stores the path as given. The
 * Parcel constructor reads fields in the same order writeToParcel writes them, and mediaType comes
 * after message, not in declaration order.
 */
package id.code.onta.android.model.timeline;

import android.os.Parcel;
import android.os.Parcelable;

import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.RequestModel;

import org.json.JSONObject;

public class TimelineMediaModel extends RequestModel implements Parcelable {

	private String mediaPath;
	private int mediaType;
	private String message;
	private boolean flagged;
	private long postId;
	private long conversationId;

	public TimelineMediaModel() {
	}

	public TimelineMediaModel(JSONObject jsonObject) {
		super(jsonObject);
		mediaPath = ApiResponse.toAbsoluteUrl(super.optString(jsonObject, "mediaPath"));
		mediaType = jsonObject.optInt("mediaType");
		// JSONObject.optString returns an empty string for a missing key.
		message = jsonObject.optString("message");
		postId = jsonObject.optLong("postId");
		conversationId = jsonObject.optLong("conversationId");
	}

	private TimelineMediaModel(Parcel in) {
		super(in);
		mediaPath = in.readString();
		message = in.readString();
		mediaType = in.readInt();
		postId = in.readLong();
		conversationId = in.readLong();
	}

	@Override public void writeToParcel(Parcel parcel, int i) {
		super.writeToParcel(parcel, i);
		parcel.writeString(mediaPath);
		parcel.writeString(message);
		parcel.writeInt(mediaType);
		parcel.writeLong(postId);
		parcel.writeLong(conversationId);
	}

	public String getMediaPath() {
		return mediaPath;
	}

	public int getMediaType() {
		return mediaType;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public String getMessage() {
		return message;
	}

	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}

	/**
	 * flagged is set only through this setter; the JSON constructor does not read it.
	 */
	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public TimelineMediaModel(int mediaType, String mediaPath) {
		this.mediaType = mediaType;
		this.mediaPath = mediaPath;
	}

	public static final Parcelable.Creator<TimelineMediaModel> CREATOR
			= new Parcelable.Creator<TimelineMediaModel>() {
		@Override
		public TimelineMediaModel createFromParcel(Parcel in) {
			return new TimelineMediaModel(in);
		}

		@Override
		public TimelineMediaModel[] newArray(int size) {
			return new TimelineMediaModel[size];
		}
	};
}
