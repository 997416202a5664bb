/*
 * A GET without a payload, because toJson yields an empty string.
 */
package com.zalravex.onta.common.networks.requests

class PopularServicesRequest : BaseRequest() {

    init {
        method = HttpRequest.GET
    }

    override fun toJson(): String = ""
}
