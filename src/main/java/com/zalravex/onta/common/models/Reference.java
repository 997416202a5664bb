/*
 * Data holder with an id, a child id and a label. The final accessors store and return these
 * values without checks.
 */
package com.zalravex.onta.common.models;

public class Reference  extends BaseEntity {

    private Long id;
    private Long childId;
    private String label;

    // <editor-fold desc="Getter/Setter" defaultstate="collapsed">

    public final void setId(Long id) {
        this.id = id;
    }

    public final Long getId() {
        return id;
    }

    public final void setChildId(Long childId) {
        this.childId = childId;
    }

    public final Long getChildId() {
        return childId;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }

    // </editor-fold>


}
