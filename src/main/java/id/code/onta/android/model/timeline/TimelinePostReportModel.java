/*
 * Builds the JSON body for reporting a post, a comment or a comment reply. The reporter id and
 * reason come from the constructor, and the target id is set through one of the setters before
 * toJsonObject is called.
 */
package id.code.onta.android.model.timeline;

import id.code.commons.android.model.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class TimelinePostReportModel extends Model {

    private long postId;
    private long postCommentRepliesId;
    private long postCommentId;
    private long userId;
    private String reason;

    public TimelinePostReportModel(long userId, String reason) {
        this.userId = userId;
        this.reason = reason;
    }


    public void setPostId(long postId) {
        this.postId = postId;
    }

    public void setPostCommentRepliesId(long postCommentRepliesId) {
        this.postCommentRepliesId = postCommentRepliesId;
    }

    public void setPostCommentId(long postCommentId) {
        this.postCommentId = postCommentId;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("userId", this.userId);
        jsonObject.put("reason", this.reason);

        // An id left at 0 is omitted, so only the targets that were set appear; if several were
        // set, all of them are sent.
        if (this.postId != 0)
            jsonObject.put("postId", this.postId);

        if (this.postCommentRepliesId != 0)
            jsonObject.put("postCommentRepliesId",  this.postCommentRepliesId);

        if (this.postCommentId != 0)
            jsonObject.put("postCommentId", this.postCommentId);
        return jsonObject;
    }
}
