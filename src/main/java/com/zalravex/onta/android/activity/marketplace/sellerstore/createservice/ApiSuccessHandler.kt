/*
 * Runs the given callback with the response only when isSuccess is true. A response that is not a
 * success is dropped without any call.
 */
package com.zalravex.onta.android.activity.marketplace.sellerstore.createservice

import com.zalravex.onta.common.networks.responses.BaseResponse

object ApiSuccessHandler : (BaseResponse, (BaseResponse) -> Unit) -> Unit {
    override fun invoke(baseResponse: BaseResponse, func: (BaseResponse) -> Unit) {
        if (baseResponse.isSuccess) {
            func(baseResponse)
        }
    }
}
