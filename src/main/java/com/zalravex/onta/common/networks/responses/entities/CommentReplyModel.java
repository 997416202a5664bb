package com.zalravex.onta.common.networks.responses.entities;

import com.zalravex.onta.common.models.BaseEntity;
import com.zalravex.onta.common.models.Room;

/**
 * A reply to a service comment: the reply itself (its text in name, its author's id in floor, the
 * comment's id in buildingId), who wrote it and when.
 */
public class CommentReplyModel extends BaseEntity {
    private Room commentReply;
    private String username;
    private String userImgUrl;
    private String date;

    public final Room getCommentReply() {
        return commentReply;
    }

    public final void setCommentReply(Room commentReply) {
        this.commentReply = commentReply;
    }

    public final String getUsername() {
        return username;
    }

    public final void setUsername(String username) {
        this.username = username;
    }

    public final String getUserImgUrl() {
        return userImgUrl;
    }

    public final void setUserImgUrl(String userImgUrl) {
        this.userImgUrl = userImgUrl;
    }

    public final String getDate() {
        return date;
    }

    public final void setDate(String date) {
        this.date = date;
    }
}
