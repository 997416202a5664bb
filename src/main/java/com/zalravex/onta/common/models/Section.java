/*
 * Item that also carries one Tag reference, which is null until set.
 */
package com.zalravex.onta.common.models;

public class Section extends Item {

    private Tag item;
    // <editor-fold desc="Getter/Setter" defaultstate="collapsed">

    public final void setItem(Tag item) {
        this.item = item;
    }

    public final Tag getItem() {
        return item;
    }

    // </editor-fold>

}
