/*
 * Answers an AccountAmountRequest with a fixed confirmation and any other request with the common
 * error object; configure stores neither of its arguments.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.AccountAmountRequest
import com.zalravex.onta.common.networks.requests.BaseRequest

class WithdrawMoneyMock: MockResponder {
    override fun respond(request: BaseRequest): String {
        return when(request) {
            is AccountAmountRequest -> successResponse()
            else -> errorResponse()
        }
    }

    override val className: String get() {
        return MockHandler.WITHDRAWMONEY.name
    }

    /**
     * Nothing inside the request is read, so userId 3 and the balance never vary with it. This
     * balance is a quoted string, unlike the numeric 300000 of BalanceAndBankAccountMock.
     */
    private fun successResponse(): String {
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"userId\": 3,\n" +
                "  \"balance\": \"100000\"\n" +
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
