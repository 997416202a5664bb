package com.zalravex.onta.common.models;

public class Contact2 extends BaseEntity {

    private Long id;
    private String street;
    private String city;
    private String state;
    private String zipCode;

    // <editor-fold desc="Getter/Setter" defaultstate="collapsed">

    public final Long getId() {
        return id;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final void setStreet(String street) {
        this.street = street;
    }

    public final String getStreet() {
        return street;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final String getCity() {
        return city;
    }

    public final void setState(String state) {
        this.state = state;
    }

    public final String getState() {
        return state;
    }

    public final void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public final String getZipCode() {
        return zipCode;
    }

    // </editor-fold>

}
