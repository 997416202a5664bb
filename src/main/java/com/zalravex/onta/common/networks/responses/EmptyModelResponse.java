/*
 * Abstract response whose constructor creates a new EmptyModel for each instance, so the field
 * starts non-null.
 */
package com.zalravex.onta.common.networks.responses;

import com.zalravex.onta.common.models.EmptyModel;

public abstract class EmptyModelResponse extends BaseResponse{
    private EmptyModel emptyModel;

    public EmptyModelResponse() {
        this.emptyModel = new EmptyModel();
    }
}
