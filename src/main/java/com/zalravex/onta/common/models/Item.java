/*
 * Base record with an id and a label. ItemGroup and Section extend it, each adding one field.
 */
package com.zalravex.onta.common.models;

public class Item extends BaseEntity {

    private Long id;
    private String label;
    // <editor-fold desc="Getter/Setter" defaultstate="collapsed">

    public final Long getId() {
        return id;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }

    // </editor-fold>

}
