/*
 * Extends Item with a single owner reference of type Range, stored as given.
 */
package com.zalravex.onta.common.models;

public class LabeledItem extends Item{
    private Range owner;

    public final void setOwner(Range owner) {
        this.owner = owner;
    }

    public final Range getOwner() {
        return owner;
    }
}
