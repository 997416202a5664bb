/*
 * Concrete response whose constructor creates a fresh Rating, so option is non-null after
 * construction.
 */
package com.zalravex.onta.common.networks.responses;

import com.zalravex.onta.common.models.Rating;

public class DetailResponse2 extends  BaseResponse{
    private Rating option;

    public DetailResponse2() {
        this.option = new Rating();
    }
}
