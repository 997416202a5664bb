/*
 * Mocks unlinking an account: respond checks for DeletePaypalAccountRequest and returns a body
 * carrying only the removed account id, otherwise the server-error body; configure is empty.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.DeletePaypalAccountRequest

class DeletePayPalAccountMock : MockResponder {
    /**
     * paypalAccountId under paypalAccount is fixed at 11 whatever the request names, and unlike
     * the create body there is no email member.
     */
    private fun successBody(): String{
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"paypalAccount\": {\n" +
                "    \"paypalAccountId\": 11\n" +
                "  }\n" +
                "}"
    }

    private fun errorBody(): String{
        return "{\n" +
                "  \"status\": \"500\",\n" +
                "  \"statusCode\": \"Server Problem\"\n" +
                "}"
    }

    override val className: String get() {
        return MockHandler.DELETEPAYPALACCOUNT.name
    }

    override fun configure(key: String, value: Any) {
    }

    override fun respond(request: BaseRequest): String {
        return if (request is DeletePaypalAccountRequest)
            successBody()
        else
            errorBody()
    }

}
