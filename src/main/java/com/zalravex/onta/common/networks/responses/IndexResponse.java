/*
 * Abstract response carrying a primitive int index that defaults to 0, so an unset index reads as
 * 0.
 */
package com.zalravex.onta.common.networks.responses;

public abstract class IndexResponse extends  BaseResponse{
    private int index;

    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }
}
