/*
 * Models a reply to a comment by reusing the parent's parsing on the reply object and adding the
 * id of the comment it answers. The input is either the reply itself or a wrapper holding it under
 * "comment_replies".
 */
package id.code.onta.android.model.timeline;

import android.os.Parcel;
import android.os.Parcelable;

import id.code.onta.android.model.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class TimelinePostCommentReplyModel extends TimelinePostCommentModel {

	private long postCommentId;

	public TimelinePostCommentReplyModel() {
	}

	private TimelinePostCommentReplyModel(Parcel in) {
		super(in);
		postCommentId = in.readLong();
	}

	public TimelinePostCommentReplyModel(
			JSONObject jsonObject,
			boolean isFromCommentReply
	) {
		// The parent receives the unwrapped reply together with false, so it reads every field
		// from that inner object and never sees the wrapper.
		super(
				isFromCommentReply ?
						ApiResponse.getObject(jsonObject, "comment_replies") :
						jsonObject,
				false
		);
		JSONObject jsonObjectCommentReplyFromComments;
		if(isFromCommentReply) {
			jsonObjectCommentReplyFromComments = ApiResponse.getObject(jsonObject, "comment_replies");
		} else {
			jsonObjectCommentReplyFromComments = jsonObject;
		}
		// Computed again because the parent saw only the inner object; without this, a wrapper
		// carrying "beginning":1 would be ignored.
		super.setBeginning(
				jsonObject.optBoolean("beginning") || jsonObject.optInt("beginning") != 0
						|| jsonObjectCommentReplyFromComments.optBoolean("beginning")
						|| jsonObjectCommentReplyFromComments.optInt("beginning") != 0
		);
		postCommentId = jsonObjectCommentReplyFromComments.optLong("postCommentId");
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// postCommentId comes after all parent fields, which matches the private Parcel
		// constructor: it calls super(in) first and then reads this long.
		super.writeToParcel(parcel, flags);
		parcel.writeLong(postCommentId);
	}

	public void setPostCommentId(long postCommentId) {
		this.postCommentId = postCommentId;
	}

	public long getPostCommentId() {
		return postCommentId;
	}

	@Override
	public JSONObject toJsonObject() throws JSONException {
		JSONObject jsonObject = super.toJsonObject();
		jsonObject.put("postCommentId", postCommentId);
		return jsonObject;
	}

	public static final Parcelable.Creator<TimelinePostCommentReplyModel> CREATOR
			= new Parcelable.Creator<TimelinePostCommentReplyModel>() {
		@Override
		public TimelinePostCommentReplyModel createFromParcel(Parcel in) {
			return new TimelinePostCommentReplyModel(in);
		}

		@Override
		public TimelinePostCommentReplyModel[] newArray(int size) {
			return new TimelinePostCommentReplyModel[size];
		}
	};
}
