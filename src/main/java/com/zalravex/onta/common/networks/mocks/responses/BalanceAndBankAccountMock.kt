/*
 * Returns a fixed balance, two bank accounts and two e-mail-based payment accounts when handed an
 * IdRequest, and the common error object for every other request type. The id inside the request
 * is never read, so every id gets the same balance and accounts. configure ignores its arguments.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.IdRequest

class BalanceAndBankAccountMock: MockResponder {

    override fun respond(request: BaseRequest): String {
        return when(request) {
            is IdRequest -> successResponse()
            else -> errorResponse()
        }
    }

    override val className: String get() {
        return MockHandler.BALANCEANDBANKACCOUNT.name
    }

    /**
     * Here balance is a bare number (300000), unlike the quoted "100000" returned by
     * WithdrawMoneyMock. The two lists have different shapes: bankAccount entries carry id,
     * displayName, accountNumber, branch and bankName, while paypalAccount entries carry only id
     * and email.
     */
    private fun successResponse(): String {
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"balance\": 300000,\n" +
                "  \"bankAccount\": [\n" +
                "    {\n" +
                "      \"id\": 2,\n" +
                "      \"displayName\": \"Pribadi\",\n" +
                "      \"accountNumber\": \"1234222\",\n" +
                "      \"branch\": \"Imam Bonjol\",\n" +
                "      \"bankName\": \"BCA\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 3,\n" +
                "      \"displayName\": \"Kantor\",\n" +
                "      \"accountNumber\": \"1234288\",\n" +
                "      \"branch\": \"Thamrin\",\n" +
                "      \"bankName\": \"BCA\"\n" +
                "    }\n" +
                "  ],\n" +
                "  \"paypalAccount\": [\n" +
                "    {\n" +
                "      \"id\": 5,\n" +
                "      \"email\": \"budi@mail.example\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 11,\n" +
                "      \"email\": \"tim@mail.example\"\n" +
                "    }\n" +
                "  ]\n" +
                "}"
    }

    private fun errorResponse(): String {
        return "{\n" +
                "  \"status\": \"500\",\n" +
                "  \"statusCode\": \"Server Problem\"\n" +
                "}"
    }

    override fun configure(key: String, value: Any) { }

}
