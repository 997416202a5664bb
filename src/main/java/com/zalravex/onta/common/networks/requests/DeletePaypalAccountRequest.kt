/*
 * Builds a DELETE request whose JSON body carries the user id and the PayPal account id, both
 * written unquoted.
 */
package com.zalravex.onta.common.networks.requests

class DeletePaypalAccountRequest(
    private val userId: Long,
    private val paypalAccountId: Long
) : BaseRequest() {

    init {
        method = HttpRequest.DELETE
    }

    override fun toJson(): String {
        return "{" +
                "  \"userId\": $userId," +
                "  \"paypalAccountId\": $paypalAccountId" +
                "}"
    }

    companion object
}
