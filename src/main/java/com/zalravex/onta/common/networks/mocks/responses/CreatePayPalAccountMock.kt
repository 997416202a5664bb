/*
 * Responds to account-linking requests with a fixed account: a ChangeCredentialsRequest gets the
 * success body, any other type gets the server-error body, and configure changes nothing.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.ChangeCredentialsRequest

class CreatePayPalAccountMock : MockResponder {
    /**
     * The linked account is reported only by its email under paypalAccount; no id is included,
     * unlike the body returned by the delete mock.
     */
    private fun successBody(): String{
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"paypalAccount\": {\n" +
                "    \"email\": \"user@mail.example\"\n" +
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
        return MockHandler.CREATEPAYPALACCOUNT.name
    }

    override fun configure(key: String, value: Any) {
    }

    override fun respond(request: BaseRequest): String {
        return if (request is ChangeCredentialsRequest)
            successBody()
        else
            errorBody()
    }

}
