/*
 * Data holder with an id, name, type, image URL and zip code, all nullable. The final accessors
 * only store and return values.
 */
package com.zalravex.onta.common.models;

public class Contact2 extends BaseEntity {

    private Long id;
    private String name;
    /**
     * A free string; nothing here limits which values are allowed.
     */
    private String type;
    private String imageUrl;
    private String zipCode;

    // <editor-fold desc="Getter/Setter" defaultstate="collapsed">

    public final Long getId() {
        return id;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getType() {
        return type;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public final String getZipCode() {
        return zipCode;
    }

    // </editor-fold>

}
