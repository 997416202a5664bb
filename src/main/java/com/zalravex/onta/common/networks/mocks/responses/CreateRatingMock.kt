/*
 * Mocks rating a booking: respond returns the success body when given a RateBookingRequest and the
 * server-error body otherwise, and configure ignores its arguments.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.RateBookingRequest

class CreateRatingMock : MockResponder {
    /**
     * rating is always 3 regardless of the score in the request, since the request is only
     * type-checked.
     */
    private fun successBody(): String{
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"rating\" : 3\n" +
                "}"
    }

    private fun errorBody(): String{
        return "{\n" +
                "  \"status\": \"500\",\n" +
                "  \"statusCode\": \"Server Problem\"\n" +
                "}"
    }

    override val className: String get() {
        return MockHandler.CREATERATING.name
    }

    override fun configure(key: String, value: Any) {
    }

    override fun respond(request: BaseRequest): String {
        return if (request is RateBookingRequest)
            successBody()
        else
            errorBody()
    }

}
