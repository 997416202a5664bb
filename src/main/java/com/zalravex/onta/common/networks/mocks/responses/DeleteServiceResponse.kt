/*
 * Mock reply that skips the request-type check the other responders make, so any request
 * RequestBodyParser builds for this name gets the success body.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest

/**
 * Registered for POSTCONTACTUS: every request is answered with a plain success.
 */
class DeleteServiceResponse : MockResponder {

    override fun respond(request: BaseRequest): String = responseBody()

    override val className: String get() = MockHandler.POSTCONTACTUS.name

    /**
     * Path ids are ignored.
     */
    override fun configure(key: String, value: Any) {

    }

    private fun responseBody() = """{
  "status": "OK",
  "statusCode": 200,
  "message": "Success"
}"""

}
