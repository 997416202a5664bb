/*
 * Pair of Long bounds, each nullable; nothing here checks that min is at most max.
 */
package com.zalravex.onta.common.models;

public class Range extends BaseEntity {

    private Long min;
    private Long max;

    // <editor-fold desc="Getter/Setter" defaultstate="collapsed">

    public final Long getMin() {
        return min;
    }

    public final void setMin(Long min) {
        this.min = min;
    }

    public final Long getMax() {
        return max;
    }

    public final void setMax(Long max) {
        this.max = max;
    }

    // </editor-fold>


}
