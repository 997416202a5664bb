/*
 * Models a comment on a timeline post, parsed from API JSON that is either the comment itself or a
 * wrapper holding it under "comments". Besides the raw fields, parsing derives a relative date
 * string, a long-message flag and a removal text, and it picks two preview replies from the
 * "shadow_comment_replies" array. TimelinePostCommentReplyModel extends this class, reuses the
 * same parsing and parcel layout, and appends its own field. The read order in the Parcel
 * constructor must match writeToParcel.
 */
package id.code.onta.android.model.timeline;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import id.code.commons.android.util.StringUtils;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.RequestModel;
import id.code.onta.android.model.user.UserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimelinePostCommentModel extends RequestModel implements Parcelable {

	private boolean                    beginning;
	private long                       dateCreated;
	private boolean                    removed;
	private long                       postId;
	private long                       userId;
	private boolean                    longMessage;
	private String                     relativeDate;
	private String                     reasonRemoved;
	private String                     message;
	private int                        replyCount;
	private UserModel                  user;
	private TimelinePostModel          post;
	private TimelinePostCommentReplyModel beginningReply;
	private TimelinePostCommentReplyModel latestReply;

	public TimelinePostCommentModel() {
	}

	/**
	 * When isFromCommentReply is true, fields come from the nested "comments" object, but
	 * beginning is also checked on the outer wrapper.
	 */
	public TimelinePostCommentModel(JSONObject jsonObject, boolean isFromCommentReply) {
		super(jsonObject);
		JSONObject jsonObjectCommentsFromReplies;
		if(isFromCommentReply) {
			jsonObjectCommentsFromReplies = ApiResponse.getObject(jsonObject, "comments");
		} else {
			jsonObjectCommentsFromReplies = jsonObject;
		}
		// Overwrites the id set by the parent constructor, so the id comes from the same object
		// the other fields are read from.
		super.setId(jsonObjectCommentsFromReplies.optLong("id"));
		// Accepts the flag as a JSON boolean or as a nonzero int on either object; for example,
		// {"beginning":1} on the wrapper is enough even if the inner object has no such key.
		beginning = jsonObject.optBoolean("beginning") || jsonObject.optInt("beginning") != 0
				|| jsonObjectCommentsFromReplies.optBoolean("beginning")
				|| jsonObjectCommentsFromReplies.optInt("beginning") != 0;
		user = new UserModel(ApiResponse.getObject(jsonObjectCommentsFromReplies, "user"));
		reasonRemoved = super.optString(jsonObjectCommentsFromReplies, "reasonRemoved");
		message = super.optString(jsonObjectCommentsFromReplies, "message");
		removed = jsonObjectCommentsFromReplies.optInt("removed") != 0;
		postId = jsonObjectCommentsFromReplies.optLong("postId");
		userId = jsonObjectCommentsFromReplies.optLong("userId");
		replyCount = jsonObjectCommentsFromReplies.optInt("replyCount");
		// Measured on the original message, before a removed comment's text is swapped in below:
		// 301 characters sets it true, and 300 does not.
		longMessage = message != null && message.length() > 300;
		if (!jsonObjectCommentsFromReplies.isNull("dateCreated")) {
			dateCreated = jsonObjectCommentsFromReplies.optLong("dateCreated");
			// dateCreated is in seconds and is scaled to milliseconds; relativeDate stays null
			// when the key is missing or null.
			relativeDate = android.text.format.DateUtils.getRelativeTimeSpanString(
					dateCreated * 1000,
					(System.currentTimeMillis()),
					DateUtils.SECOND_IN_MILLIS
			).toString();
		}
		// A removed comment shows the removal reason in place of its text.
		if(removed)
			message = reasonRemoved;
		if (!jsonObjectCommentsFromReplies.isNull("shadow_comment_replies")) {
			JSONArray jsonShadowCommentsReplies = jsonObjectCommentsFromReplies.optJSONArray("shadow_comment_replies");
			if (jsonShadowCommentsReplies != null) {
				for (int i = 0; i < jsonShadowCommentsReplies.length(); i++) {
					// Each entry is a wrapper whose reply sits under "comment_replies", which is
					// why true is passed.
					final TimelinePostCommentReplyModel commentReply = new TimelinePostCommentReplyModel(jsonShadowCommentsReplies.optJSONObject(i), true);
					// A later beginning reply replaces an earlier one. Otherwise the reply with
					// the newest dateCreated wins, and on equal dates the first one seen is kept;
					// for example, dates 10, 30, 30 keep the first 30.
					if (commentReply.isBeginning()) {
						beginningReply = commentReply;
					} else if (latestReply == null || latestReply.getDateCreated() < commentReply.getDateCreated()) {
						latestReply = commentReply;
					}
				}
			}
		}
	}

	@Override public void writeToParcel(Parcel parcel, int i) {
		super.writeToParcel(parcel, i);
		parcel.writeByte((byte) (beginning ? 1 : 0));
		parcel.writeLong(dateCreated);
		parcel.writeByte((byte) (removed ? 1 : 0));
		parcel.writeLong(postId);
		parcel.writeLong(userId);
		parcel.writeString(relativeDate);
		parcel.writeString(reasonRemoved);
		parcel.writeString(message);
		parcel.writeInt(replyCount);
		parcel.writeParcelable(user, i);
	}

	protected TimelinePostCommentModel(Parcel parcel) {
		super(parcel);
		this.beginning = parcel.readByte() != 0;
		this.dateCreated = parcel.readLong();
		this.removed = parcel.readByte() != 0;
		this.postId = parcel.readLong();
		this.userId = parcel.readLong();
		this.relativeDate = parcel.readString();
		this.reasonRemoved = parcel.readString();
		this.message = parcel.readString();
		this.replyCount = parcel.readInt();
		this.user = parcel.readParcelable(UserModel.class.getClassLoader());
	}

	public void setUser(UserModel user) {
		this.user = user;
	}

	public void setPostId(long postId) {
		this.postId = postId;
	}

	/**
	 * Package-private so the reply subclass can set the flag again after its own parsing.
	 */
	void setBeginning(boolean beginning) {
		this.beginning = beginning;
	}

	public void setPost(TimelinePostModel post) {
		this.post = post;
	}

	public void setRemoved(boolean removed) {
		this.removed = removed;
	}

	public void setMessage(String message) {
		this.message = message;
		// A null message leaves longMessage at its previous value.
		if (this.message != null) {
			longMessage = this.message.length() > 300;
		}
		// data-binding id of this property
		super.notifyPropertyChanged(68);
	}

	public boolean isRemoved() {
		return removed;
	}

	boolean isBeginning() {
		return beginning;
	}

	public long getPostId() {
		return postId;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public long getDateCreated() {
		return dateCreated;
	}

	public TimelinePostModel getPost() {
		return post;
	}

	public CharSequence getRelativeDate() {
		return relativeDate;
	}

	public String getMessage() {
		return message;
	}

	public UserModel getUser() {
		return user;
	}

	public TimelinePostCommentReplyModel getBeginningReply() {
		return beginningReply;
	}

	public TimelinePostCommentReplyModel getLatestReply() {
		return latestReply;
	}

	public boolean isLongMessage() {
		return longMessage;
	}

	public void setLongMessage(boolean longMessage) {
		this.longMessage = longMessage;
	}

	/**
	 * Recomputes relativeDate against the current clock, so the text is relative to the moment of
	 * this call.
	 */
	public void setDateCreated(long dateCreated) {
		this.dateCreated = dateCreated;
		relativeDate = android.text.format.DateUtils.getRelativeTimeSpanString(
				this.dateCreated * 1000,
				(System.currentTimeMillis()),
				DateUtils.SECOND_IN_MILLIS
		).toString();
	}

	@Override
	public JSONObject toJsonObject() throws JSONException {
		JSONObject jsonObject = super.toJsonObject();
		// Only message and postId are added to the parent's JSON, and a postId of 0 is still sent.
		jsonObject.put("message", StringUtils.trimToNull(message));
		jsonObject.put("postId", postId);
		return jsonObject;
	}

	public static final Parcelable.Creator<TimelinePostCommentModel> CREATOR
			= new Parcelable.Creator<TimelinePostCommentModel>() {
		@Override
		public TimelinePostCommentModel createFromParcel(Parcel in) {
			return new TimelinePostCommentModel(in);
		}

		@Override
		public TimelinePostCommentModel[] newArray(int size) {
			return new TimelinePostCommentModel[size];
		}
	};

	/**
	 * Returns the message, which for a removed comment is the removal reason set during parsing.
	 */
	@Override
	public String toString() {
		return message;
	}
}
