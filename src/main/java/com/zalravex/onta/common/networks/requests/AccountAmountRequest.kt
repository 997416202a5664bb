/*
 * Carries a user id, an account id and an amount in a POST request, with toJson writing the body
 * by hand as a JSON string.
 */
package com.zalravex.onta.common.networks.requests

class AccountAmountRequest(private val userId: Long,
                           private val accountId: Long,
                           private val amount: String): BaseRequest() {

    init {
        method = HttpRequest.POST
    }

    override fun toJson(): String {
        // Both ids go in as bare numbers, while amount is put between quotes as given, so the
        // server receives it as a JSON string rather than a number.
        return "{  \"userId\": $userId,  \"accountId\": $accountId,  \"amount\": \"$amount\"}"
    }

    companion object {

    }
}
