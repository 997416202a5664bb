/*
 * Returns a fixed JSON body for a bank account update when given a BankAccountUpdateRequest and an
 * error body for any other request. The account in the reply never depends on the request's
 * contents, and configure() does nothing.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.BankAccountUpdateRequest

class UpdateBankAccountMock : MockResponder {

    override fun respond(request: BaseRequest): String {
        return when (request) {
            is BankAccountUpdateRequest -> updateBankAccountBody()
            else -> serverErrorBody()
        }
    }

    override val className: String get() = MockHandler.UPDATEBANKACCOUNT.name

    override fun configure(key: String, value: Any) {

    }

    /**
     * Always reports bankAccountId 3, whatever account the request names.
     */
    private fun updateBankAccountBody() = """{
  "status": "OK",
  "statusCode": 200,
  "bankAccount": {
    "bankAccountId": 3,
    "displayName": "Kantor",
    "accountNumber": "1234288",
    "branch": "Thamrin",
    "bankName": "BCA"
  }
}"""

    private fun serverErrorBody() = """{
  "status": "500",
  "statusCode": "Server Problem"
}"""
}
