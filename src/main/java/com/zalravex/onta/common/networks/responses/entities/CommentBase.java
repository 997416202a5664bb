package com.zalravex.onta.common.networks.responses.entities;

import com.zalravex.onta.common.models.BaseEntity;
import com.zalravex.onta.common.models.Invoice;

import java.util.List;

/**
 * A service comment as the service detail lists it: the comment itself (its text in number, its
 * author's id in total, the service id in balance), who wrote it, when, and its replies.
 */
public class CommentBase extends BaseEntity {
    private Invoice comment;
    private String username;
    private String userImgUrl;
    private String date;
    private List<? extends CommentReplyModel> replies;

    public final Invoice getComment() {
        return comment;
    }

    public final void setComment(Invoice comment) {
        this.comment = comment;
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

    public final List<? extends CommentReplyModel> getReplies() {
        return replies;
    }

    public final void setReplies(List<? extends CommentReplyModel> replies) {
        this.replies = replies;
    }
}
