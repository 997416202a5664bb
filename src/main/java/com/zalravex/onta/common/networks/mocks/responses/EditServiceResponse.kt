/*
 * Mock reply for editing a service. Whether it succeeds depends only on which request type
 * RequestBodyParser rebuilt for EDITSERVICE, never on the fields sent.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.UpdateServiceRequest

/**
 * An UpdateServiceRequest always succeeds; any other request type gets the server-error body.
 */
class EditServiceResponse : MockResponder {

    override fun respond(request: BaseRequest): String {
        return if (request is UpdateServiceRequest) {
            responseBody()
        } else {
            serverErrorBody()
        }
    }

    override val className: String get() = MockHandler.EDITSERVICE.name

    /**
     * Empty: the service id in the path does not change the answer.
     */
    override fun configure(key: String, value: Any) {

    }

    private fun responseBody() = """{
  "status": "OK",
  "statusCode": 200,
  "message": "Service updated"
}"""

    /**
     * Has no message key and a status that is not OK.
     */
    private fun serverErrorBody() = """{
  "status": "500",
  "statusCode": "Server Problem"
}"""
}
