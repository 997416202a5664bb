/*
 * Returns a fixed JSON body for a PayPal account update when given a PaypalAccountUpdateRequest
 * and an error body for any other request. The reply ignores the request's contents, and
 * configure() does nothing.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.PaypalAccountUpdateRequest

class UpdatePaypalAccountMock : MockResponder {

    override fun respond(request: BaseRequest): String {
        return when (request) {
            is PaypalAccountUpdateRequest -> paypalAccountBody()
            else -> serverErrorBody()
        }
    }

    override val className: String get() = MockHandler.UPDATEPAYPALACCOUNT.name

    override fun configure(key: String, value: Any) {

    }

    private fun paypalAccountBody() = """{
  "status": "OK",
  "statusCode": 200,
  "email": "sample.user@mail.example",
  "paypalAccount": {
    "paypalAccountId": 11
  }
}"""

    private fun serverErrorBody() = """{
  "status": "500",
  "statusCode": "Server Problem"
}"""
}
