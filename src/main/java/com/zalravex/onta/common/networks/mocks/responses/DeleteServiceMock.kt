/*
 * Always answers service deletion with a refusal: respond returns the 422 body for every request,
 * whatever its type, and configure ignores its arguments.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest

class DeleteServiceMock : MockResponder {
    private fun unprocessableBody(): String{
        // Unlike the other mocks, status is the boolean false and the message gives the reason
        // deletion was refused.
        return "{\n" +
                "\"status\": false,\n" +
                "\"status_code\": 422,\n" +
                "\"message\": \"Service Cannot Be Deleted Because There Are People Still Booking This Service\"\n" +
                "}"
    }

    override val className: String get() {
        return MockHandler.DELETESERVICE.name
    }

    override fun configure(key: String, value: Any) {
    }

    override fun respond(request: BaseRequest): String {
        return unprocessableBody()
    }

}
