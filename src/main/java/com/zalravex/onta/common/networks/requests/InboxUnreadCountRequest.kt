/*
 * GET request that has no body, because toJson returns an empty string.
 */
package com.zalravex.onta.common.networks.requests

class InboxUnreadCountRequest : BaseRequest() {

    init {
        method = HttpRequest.GET
    }

    override fun toJson(): String = ""
}
