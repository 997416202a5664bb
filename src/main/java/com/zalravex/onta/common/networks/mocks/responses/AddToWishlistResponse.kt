/*
 * Canned wishlist-add reply for the mock layer: respond checks the request type that
 * RequestBodyParser rebuilt and returns either the success JSON or the error JSON.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.ServiceUserRequest

/**
 * A ServiceUserRequest always succeeds; any other request type gets the server-error body.
 */
class AddToWishlistResponse : MockResponder {

    override fun respond(request: BaseRequest): String {
        return if (request is ServiceUserRequest) {
            responseBody()
        } else {
            serverErrorBody()
        }
    }

    override val className: String get() = MockHandler.ADDTOWISHLIST.name

    /**
     * Empty, so ids in the URL path are ignored and every service gets the same reply.
     */
    override fun configure(key: String, value: Any) {

    }

    private fun responseBody() = """{
  "status": "OK",
  "statusCode": 200,
  "message": "Service added to wishlist"
}"""

    /**
     * Unlike the success body, status is not OK and there is no message.
     */
    private fun serverErrorBody() = """{
  "status": "500",
  "statusCode": "Server Problem"
}"""
}
