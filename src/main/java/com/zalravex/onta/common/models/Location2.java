/*
 * Data holder with an id, city id, name, code, visibility flag, a realValue string and a weight.
 * All fields are nullable wrappers, and the final accessors do no checks.
 */
package com.zalravex.onta.common.models;

public class Location2 extends BaseEntity {

    private Long id;
    private Long cityId;
    private String name;
    private String code;
    /**
     * A Boolean wrapper, so the getter can return null as well as true or false.
     */
    private Boolean visible;
    private String realValue;
    /**
     * A Double with no range or default; it is null until set.
     */
    private Double weight;
    // <editor-fold desc="Getter/Setter" defaultstate="collapsed">

    public final void setId(Long id) {
        this.id = id;
    }

    public final Long getId() {
        return id;
    }

    public final void setCityId(Long cityId) {
        this.cityId = cityId;
    }

    public final Long getCityId() {
        return cityId;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final String getCode() {
        return code;
    }

    public final void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public final Boolean getVisible() {
        return visible;
    }

    public final void setRealValue(String realValue) {
        this.realValue = realValue;
    }

    public final String getRealValue() {
        return realValue;
    }

    public final void setWeight(Double weight) {
        this.weight = weight;
    }

    public final Double getWeight() {
        return weight;
    }

    // </editor-fold>

}
