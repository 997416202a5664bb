/*
 * DELETE request without a body, because toJson gives an empty string.
 */
package com.zalravex.onta.common.networks.requests

class DeleteCommentReplyRequest : BaseRequest() {

    init {
        method = HttpRequest.DELETE
    }

    override fun toJson(): String = ""
}
