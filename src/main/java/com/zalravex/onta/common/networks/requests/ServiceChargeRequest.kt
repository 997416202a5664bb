/*
 * GET request sending no body, because toJson returns an empty string.
 */
package com.zalravex.onta.common.networks.requests

class ServiceChargeRequest : BaseRequest() {

    init {
        method = HttpRequest.GET
    }

    override fun toJson(): String = ""
}
