/*
 * Abstract response carrying a primitive int count, which is 0 until set and can never be null.
 */
package com.zalravex.onta.common.networks.responses;

public abstract class  CountResponse extends  BaseResponse{
    private int count;

    public final int getCount() {
        return this.count;
    }

    public final void setCount(int count) {
        this.count = count;
    }
}
