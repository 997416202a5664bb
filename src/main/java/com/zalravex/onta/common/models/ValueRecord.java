/*
 * A key and count pair. Unlike most classes in this package, it does not extend BaseEntity.
 */
package com.zalravex.onta.common.models;

public class ValueRecord {

    private Long key;
    private Integer count;
    // <editor-fold desc="Getter/Setter" defaultstate="collapsed">

    public final Long getKey() {
        return this.key;
    }

    public final void setKey(Long key) {
        this.key = key;
    }

    public final void setCount(Integer count) {
        this.count = count;
    }

    public final Integer getCount() {
        return count;
    }

    // </editor-fold>

}
