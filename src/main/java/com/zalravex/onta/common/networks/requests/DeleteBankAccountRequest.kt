/*
 * Builds a DELETE request whose JSON body names the user and the bank account, both as bare
 * numbers.
 */
package com.zalravex.onta.common.networks.requests

class DeleteBankAccountRequest(
    private val userId: Long,
    private val bankAccountId: Long
) : BaseRequest() {

    init {
        method = HttpRequest.DELETE
    }

    override fun toJson(): String {
        return "{" +
                "  \"userId\": $userId," +
                "  \"bankAccountId\": $bankAccountId" +
                "}"
    }

    companion object
}
