/*
 * DELETE request with no payload, because toJson returns an empty string.
 */
package com.zalravex.onta.common.networks.requests

class DeleteCommentRequest : BaseRequest() {

    init {
        method = HttpRequest.DELETE
    }

    override fun toJson(): String = ""
}
