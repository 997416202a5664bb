/*
 * Mock responder that answers a service charge request with a fixed JSON body and any other
 * request type with a fixed server error body. The request's contents never change the reply.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.ServiceChargeRequest

/**
 * The current service charge, in the serviceCharge object the android ServiceChargeResponse parser reads.
 */
class ServiceChargeResponse : MockResponder {

    override fun respond(request: BaseRequest): String {
        return if (request is ServiceChargeRequest) {
            responseBody()
        } else {
            serverErrorBody()
        }
    }

    override val className: String get() = MockHandler.SERVICECHARGE.name

    /**
     * Accepts no settings: every key and value is ignored, so both bodies stay fixed.
     */
    override fun configure(key: String, value: Any) {

    }

    /**
     * Both timestamps hold the same epoch-millisecond value.
     */
    private fun responseBody() = """{
  "status": "OK",
  "statusCode": 200,
  "serviceCharge": {
    "id": 1,
    "createdAt": 1546300800000,
    "validAt": 1546300800000,
    "charge": 5.0,
    "chargePrice": "5000"
  }
}"""

    private fun serverErrorBody() = """{
  "status": "500",
  "statusCode": "Server Problem"
}"""
}
