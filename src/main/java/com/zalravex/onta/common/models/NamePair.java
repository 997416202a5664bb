/*
 * Final key/value pair of strings extending BaseEntity; both fields start as null, and the setters
 * accept any value, null included.
 */
package com.zalravex.onta.common.models;

public final class NamePair extends BaseEntity{
    private String key;
    private String value;

    public final String getKey() {
        return this.key;
    }

    public final void setKey(String key) {
        this.key =key;
    }

    public final String getValue() {
        return this.value;
    }

    public final void setValue(String value) {
        this.value = value;
    }
}
