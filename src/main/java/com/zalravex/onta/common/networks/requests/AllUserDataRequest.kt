/*
 * GET request that sends no body, since toJson returns empty.
 */
package com.zalravex.onta.common.networks.requests

class AllUserDataRequest : BaseRequest() {

    init {
        method = HttpRequest.GET
    }

    override fun toJson(): String = ""
}
