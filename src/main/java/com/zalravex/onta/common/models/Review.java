/*
 * Data holder for a review: id, author id, body and title, all nullable. The accessors do no
 * validation.
 */
package com.zalravex.onta.common.models;

public class Review  extends BaseEntity {

    private Long id;
    private Long authorId;
    private String body;
    private String title;

    // <editor-fold desc="Getter/Setter" defaultstate="collapsed">

    public final Long getId() {
        return id;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final Long getAuthorId() {
        return authorId;
    }

    public final void setAuthorId(Long authorId) {
        this.authorId = authorId;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final String getBody() {
        return body;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getTitle() {
        return title;
    }

    // </editor-fold>


}
