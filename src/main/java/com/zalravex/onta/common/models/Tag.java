/*
 * Stores a tag's numeric id and name, but exposes them as getId/setId and getLabel/setLabel, so
 * callers use those names rather than tagId and name.
 */
package com.zalravex.onta.common.models;

public class Tag extends BaseEntity{
    private Long tagId;
    private String name;

    public final Long getId() {
        return this.tagId;
    }

    public final void setId(Long tagId) {
        this.tagId = tagId;
    }

    public final void setLabel(String name) {
        this.name = name;
    }

    public final String getLabel() {
        return this.name;
    }
}
