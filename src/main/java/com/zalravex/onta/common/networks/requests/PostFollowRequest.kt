/*
 * POST request whose body is empty, as toJson returns an empty string.
 */
package com.zalravex.onta.common.networks.requests

class PostFollowRequest : BaseRequest() {

    init {
        method = HttpRequest.POST
    }

    override fun toJson(): String = ""
}
