/*
 * Exposes a service's detail, comments and wishlist flag over the inherited serviceRequest field,
 * which the JSON constructor fills by passing the whole reply to ServiceDetailResponseModelImpl.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.android.network.responses.responseModels.ServiceDetailCommentResponseModelImpl
import com.zalravex.onta.android.network.responses.responseModels.ServiceDetailResponseModelImpl
import com.zalravex.onta.common.networks.responses.DetailResponse
import org.json.JSONObject

class ServiceDetailResponse : DetailResponse {

    /** The service's detail (the parsed serviceRequest). */
    val serviceDetail: ServiceDetailResponseModelImpl
        get() = serviceRequest as ServiceDetailResponseModelImpl

    /** The service's comments. */
    @Suppress("UNCHECKED_CAST")
    val comments: List<ServiceDetailCommentResponseModelImpl>
        get() = serviceDetail.items as List<ServiceDetailCommentResponseModelImpl>? ?: emptyList()

    /** Whether the service is on the viewer's wishlist ("isWishList", kept in featured). */
    val isWishlisted: Boolean?
        get() = serviceDetail.detailInfo.featured

    /**
     * All three getters go through the cast in serviceDetail, which fails unless serviceRequest
     * already holds a ServiceDetailResponseModelImpl; comments falls back to an empty list when
     * items is null.
     */
    constructor()

    constructor(response: JSONObject) : this() {
        ResponseParser.getInstance().parseResponse(this, response)

        // Runs after the shared parser, so it replaces any serviceRequest already present.
        serviceRequest = ServiceDetailResponseModelImpl(response)
    }
}
