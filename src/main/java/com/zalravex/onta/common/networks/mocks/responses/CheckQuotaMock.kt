/*
 * Serves canned JSON for the quota check: respond returns a success body when the request is a
 * ServicePaxRequest and a server-error body for any other request type, and configure ignores its
 * input so the output never changes.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.ServicePaxRequest

class CheckQuotaMock : MockResponder {
    private fun successBody(): String{
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"isSuccesful\": 1\n" +
                "}"
    }

    private fun errorBody(): String{
        return "{\n" +
                "  \"status\": \"500\",\n" +
                "  \"statusCode\": \"Server Problem\"\n" +
                "}"
    }

    override val className: String get() {
        return MockHandler.CHECKQUOTA.name
    }

    override fun configure(key: String, value: Any) {
    }

    /**
     * The is check also accepts subclasses of ServicePaxRequest, and no field of the request is
     * read.
     */
    override fun respond(request: BaseRequest): String {
        return if (request is ServicePaxRequest)
            successBody()
        else
            errorBody()
    }

}
