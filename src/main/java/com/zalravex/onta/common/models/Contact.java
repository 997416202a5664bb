package com.zalravex.onta.common.models;

/**
 * Data holder for a contact: id, name, email, phone, address and a primary flag. The final
 * accessors do no validation.
 */
public class Contact extends BaseEntity {

    private Long id;
    private String name;
    private String email;
    private String phone;
    private String address;
    /**
     * A primitive, so it defaults to false and can never be null, unlike the wrapper fields.
     */
    private boolean primary;
    // <editor-fold desc="Getter/Setter" defaultstate="collapsed">

    public final void setId(Long id) {
        this.id = id;
    }

    public final Long getId() {
        return id;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final String getEmail() {
        return email;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }

    public final String getPhone() {
        return phone;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final String getAddress() {
        return address;
    }

    public final void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public final boolean isPrimary() {
        return primary;
    }

    // </editor-fold>

}
