/*
 * Pair of language and country strings, both nullable, with final pass-through accessors.
 */
package com.zalravex.onta.common.models;

public class Localization extends BaseEntity {

    private String language;
    private String country;

    // <editor-fold desc="Getter/Setter" defaultstate="collapsed">

    public final String getLanguage() {
        return language;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final String getCountry() {
        return country;
    }

    public final void setCountry(String country) {
        this.country = country;
    }

    // </editor-fold>

}
