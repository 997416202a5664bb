/*
 * Item that also carries a ValueRecord, which is null until set.
 */
package com.zalravex.onta.common.models;

public class ItemGroup extends Item {

    private ValueRecord group;

    // <editor-fold desc="Getter/Setter" defaultstate="collapsed">

    public final void setGroup(ValueRecord group) {
        this.group = group;
    }

    public final ValueRecord getGroup() {
        return group;
    }

    // </editor-fold>

}
