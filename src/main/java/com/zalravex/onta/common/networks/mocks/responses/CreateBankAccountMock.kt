/*
 * Answers bank account creation with a fixed account record: a BankAccountCreateRequest gets the
 * success body, any other request gets the server-error body. The request's own fields are not
 * read, so the returned account never reflects what was submitted.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BankAccountCreateRequest
import com.zalravex.onta.common.networks.requests.BaseRequest

class CreateBankAccountMock : MockResponder {
    /**
     * The created account sits under bankAccount with id 3, and its accountNumber is a JSON
     * string, not a number.
     */
    private fun successBody(): String{
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"bankAccount\": {\n" +
                "    \"bankAccountId\": 3,\n" +
                "    \"displayName\": \"Kantor\",\n" +
                "    \"accountNumber\": \"1234288\",\n" +
                "    \"branch\": \"Thamrin\",\n" +
                "    \"bankName\": \"BCA\"\n" +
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
        return MockHandler.CREATEBANKACCOUNT.name
    }

    override fun configure(key: String, value: Any) {
    }

    override fun respond(request: BaseRequest): String {
        return if (request is BankAccountCreateRequest)
            successBody()
        else
            errorBody()
    }

}
