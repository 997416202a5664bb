/*
 * Mocks bank account deletion: for a DeleteBankAccountRequest respond returns a body naming the
 * deleted account by id, otherwise the server-error body; configure discards its input.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.DeleteBankAccountRequest

class DeleteBankAccountMock : MockResponder {
    /**
     * bankAccountId is fixed at 3, matching the account returned by the create mock, and does not
     * follow the id in the request.
     */
    private fun successBody(): String{
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"bankAccount\": {\n" +
                "    \"bankAccountId\": 3\n" +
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
        return MockHandler.DELETEBANKACCOUNT.name
    }

    override fun configure(key: String, value: Any) {
    }

    override fun respond(request: BaseRequest): String {
        return if (request is DeleteBankAccountRequest)
            successBody()
        else
            errorBody()
    }

}
