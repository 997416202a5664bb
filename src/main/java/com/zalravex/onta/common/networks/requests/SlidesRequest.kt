/*
 * Bodiless GET request, because toJson yields an empty string.
 */
package com.zalravex.onta.common.networks.requests

class SlidesRequest : BaseRequest() {

    init {
        method = HttpRequest.GET
    }

    override fun toJson(): String = ""
}
