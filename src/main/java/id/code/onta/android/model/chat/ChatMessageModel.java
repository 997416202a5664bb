/*
 * Represents one chat message built from server JSON, from direct values or from a Parcel, and
 * turns it back into JSON for requests. setMessageDate is the one place that derives the display
 * date and time strings from the timestamp, so both the JSON and the Parcel constructor send the
 * timestamp through it. Only part of the state crosses a Parcel. toJsonObject adds just the
 * message, partner and media fields to what RequestModel writes.
 */
package id.code.onta.android.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import id.code.commons.android.util.StringUtils;
import id.code.onta.android.component.notification.DateFormatHelper;
import id.code.onta.android.model.RequestModel;
import id.code.onta.android.model.timeline.TimelineMediaModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageModel extends RequestModel implements Parcelable {

    private long partnerUserId;
    private String date;

    private long messageDate;
    private String time;

    private String message;
    private String label;

    private boolean seen;

    private String subtitle;
    private int notificationId;
    private long userId;
    private int status;
    private long messageId;
    private Integer mediaType;
    private TimelineMediaModel media;

    /**
     * messageDate is assigned directly rather than through setMessageDate, so date and time stay
     * null for objects built here.
     */
    public ChatMessageModel(long id, long userId, long partnerUserId, long messageDate, int status, String message, String subtitle) {
        super(id);
        this.userId = userId;
        this.partnerUserId = partnerUserId;
        this.messageDate = messageDate;
        this.status = status;
        this.message = message;
        this.subtitle = subtitle;
    }

    public ChatMessageModel() {
    }

    public ChatMessageModel(JSONObject jsonObject) {
        super(jsonObject);
        this.partnerUserId = jsonObject.optLong("partnerUserId");
        // Going through the setter fills date and time as well; a missing key gives 0, which is
        // still formatted.
        this.setMessageDate(jsonObject.optLong("messageDate"));
        this.message = jsonObject.optString("message");
        this.userId = jsonObject.optLong("userId");
        this.status = jsonObject.optInt("status");
        // The JSON "id" is also kept here as messageId, in addition to whatever the superclass
        // constructor takes from the object.
        this.messageId = jsonObject.optLong("id");
        // optInt returns 0 for a missing key, so objects built from JSON never have a null
        // mediaType.
        this.mediaType = jsonObject.optInt("mediaType");

        // Only the first element of the media array is kept; if it cannot be parsed, the exception
        // is swallowed and media stays null.
        JSONArray mediaArray = jsonObject.optJSONArray("media");
        if (mediaArray != null && mediaArray.length() > 0) {
            try {
                media = new TimelineMediaModel(mediaArray.getJSONObject(0));
            } catch (Exception ignored) {
            }
        }
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getLabel() {
        return label;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public long getPartnerUserId() {
        return partnerUserId;
    }

    public long getMessageDate() {
        return messageDate;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSeen() {
        return seen;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public long getUserId() {
        return userId;
    }

    public int getStatus() {
        return status;
    }

    public long getMessageId() {
        return messageId;
    }

    public Integer getMediaType() {
        return mediaType;
    }

    public TimelineMediaModel getMedia() {
        return media;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setPartnerUserId(long partnerUserId) {
        this.partnerUserId = partnerUserId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setMedia(TimelineMediaModel media) {
        this.media = media;
    }

    /**
     * Set the timestamp through this method rather than on the field, so date and time stay in
     * step with it.
     */
    public void setMessageDate(long messageDate) {
        this.messageDate = messageDate;
        this.date = DateFormatHelper.formatDate(this.messageDate);
        this.time = DateFormatHelper.formatTime(this.messageDate);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The Parcel constructor must read these fields in exactly this order; label, seen,
        // subtitle, notificationId and messageId are not written, so they come back at their
        // defaults.
        dest.writeLong(partnerUserId);
        dest.writeLong(messageDate);
        dest.writeString(message);
        dest.writeLong(userId);
        dest.writeInt(status);
        // A null mediaType is written as Integer.MAX_VALUE, so
        // it reads back as MAX_VALUE, not null.
        dest.writeInt(mediaType == null ? Integer.MAX_VALUE : mediaType);
        dest.writeValue(media);
    }

    @SuppressWarnings("WeakerAccess")
    protected ChatMessageModel(Parcel in) {
        super(in);
        partnerUserId = in.readLong();
        // date and time are not in the Parcel; the setter rebuilds them here from the timestamp.
        setMessageDate(in.readLong());
        message = in.readString();
        userId = in.readLong();
        status = in.readInt();
        mediaType = in.readInt();
        media = (TimelineMediaModel) in.readValue(TimelineMediaModel.class.getClassLoader());
    }

    public static final Creator<ChatMessageModel> CREATOR = new Creator<ChatMessageModel>() {
        @Override
        public ChatMessageModel createFromParcel(Parcel in) {
            return new ChatMessageModel(in);
        }

        @Override
        public ChatMessageModel[] newArray(int size) {
            return new ChatMessageModel[size];
        }
    };

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject object = super.toJsonObject();
        // JSONObject.put drops the key when the value is null, so a null message result or a null
        // mediaType below is left out of the output.
        object.put("message", StringUtils.trimToNull(message));
        object.put("partnerUserId", partnerUserId);
        // The partner id goes out under two keys, partnerUserId and partnerId, both with the same
        // value.
        object.put("partnerId", partnerUserId);
        object.put("mediaType", mediaType);
        object.put("media", media);
        return object;
    }
}
