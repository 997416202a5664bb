/*
 * PUT request with an empty body, because toJson returns an empty string.
 */
package com.zalravex.onta.common.networks.requests

class PutUnfollowRequest : BaseRequest() {

    init {
        method = HttpRequest.PUT
    }

    override fun toJson(): String = ""
}
