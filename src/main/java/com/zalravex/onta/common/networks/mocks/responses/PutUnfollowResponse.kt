/*
 * Mock unfollow call: a PutUnfollowRequest gets the success body no matter whom it names, and any
 * other type gets the error body.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.PutUnfollowRequest

/**
 * Unfollowing the user in the path always succeeds.
 */
class PutUnfollowResponse : MockResponder {

    override fun respond(request: BaseRequest): String {
        return if (request is PutUnfollowRequest) {
            responseBody()
        } else {
            serverErrorBody()
        }
    }

    override val className: String get() = MockHandler.PUTUNFOLLOW.name

    /**
     * Empty, so the id in the path is not checked; unfollowing someone who was never followed
     * still succeeds.
     */
    override fun configure(key: String, value: Any) {

    }

    private fun responseBody() = """{
  "status": "OK",
  "statusCode": 200,
  "message": "User unfollowed"
}"""

    /**
     * No message key here.
     */
    private fun serverErrorBody() = """{
  "status": "500",
  "statusCode": "Server Problem"
}"""
}
