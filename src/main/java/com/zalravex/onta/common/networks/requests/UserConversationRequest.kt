/*
 * GET request with no payload, because toJson returns an empty string.
 */
package com.zalravex.onta.common.networks.requests

class UserConversationRequest : BaseRequest() {

    init {
        method = HttpRequest.GET
    }

    override fun toJson(): String = ""
}
