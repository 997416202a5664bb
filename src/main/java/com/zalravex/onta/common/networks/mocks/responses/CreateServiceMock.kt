/*
 * Mocks creating a service: a CreateTripRequest gets a body holding only status OK and statusCode
 * 200, any other request gets the server-error body, and configure is a no-op.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.CreateTripRequest

class CreateServiceMock : MockResponder {
    private fun successBody(): String{
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200\n" +
                "}"
    }

    private fun errorBody(): String{
        return "{\n" +
                "  \"status\": \"500\",\n" +
                "  \"statusCode\": \"Server Problem\"\n" +
                "}"
    }

    override val className: String get() {
        return MockHandler.CREATESERVICE.name
    }

    override fun configure(key: String, value: Any) {
    }

    /**
     * Only the runtime type matters here; none of the trip details are read.
     */
    override fun respond(request: BaseRequest): String {
        return if (request is CreateTripRequest)
            successBody()
        else
            errorBody()
    }

}
