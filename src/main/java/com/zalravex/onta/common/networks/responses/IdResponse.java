/*
 * Abstract response carrying a boxed Integer resourceId, which stays null until setResourceId is
 * called.
 */
package com.zalravex.onta.common.networks.responses;

public abstract class IdResponse extends BaseResponse {
    private Integer resourceId;

    public final Integer getResourceId() {
        return resourceId;
    }

    public final void setResourceId(Integer resourceId) {
        this.resourceId = resourceId;
    }
}
