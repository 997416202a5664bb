/*
 * Mocks setting a password: respond returns a bare OK body with statusCode 200 when the request is
 * a LoginRequest2 and the server-error body otherwise; configure ignores its arguments.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.LoginRequest2

class PostCreatePasswordMock : MockResponder {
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
        return MockHandler.POSTCREATEPASSWORD.name
    }

    override fun configure(key: String, value: Any) {
    }

    /**
     * No credential fields are checked, so every LoginRequest2 succeeds whatever it holds.
     */
    override fun respond(request: BaseRequest): String {
        return if (request is LoginRequest2)
            successBody()
        else
            errorBody()
    }

}
