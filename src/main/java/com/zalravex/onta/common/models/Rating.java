/*
 * Data holder for a rating: id, target id, comment and score, all nullable, with final
 * pass-through accessors.
 */
package com.zalravex.onta.common.models;

public class Rating extends BaseEntity {

    private Long id;
    private Long targetId;
    private String comment;
    /**
     * A Long with no bounds applied here.
     */
    private Long score;

    // <editor-fold desc="Getter/Setter" defaultstate="collapsed">

    public final Long getId() {
        return id;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final Long getTargetId() {
        return targetId;
    }

    public final void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    public final void setComment(String comment) {
        this.comment = comment;
    }

    public final String getComment() {
        return comment;
    }

    public final void setScore(Long score) {
        this.score = score;
    }

    public final Long getScore() {
        return score;
    }

    // </editor-fold>

}
