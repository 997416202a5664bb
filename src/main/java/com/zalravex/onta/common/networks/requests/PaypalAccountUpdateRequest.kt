/*
 * Sends a new email and password for a user's existing PayPal account as a PUT request.
 */
package com.zalravex.onta.common.networks.requests

import org.json.JSONObject

class PaypalAccountUpdateRequest(private val userId: Long,
                                 private val paypalAccountId: Long,
                                 private val email: String,
                                 private val password: String): BaseRequest() {

    init {
        method = HttpRequest.PUT
    }

    override fun toJson():String {
        // Both ids go in as bare numbers, while email and password are escaped with
        // JSONObject.quote.
        return "{  \"userId\": $userId,  \"paypalAccountId\": $paypalAccountId,  \"email\": ${JSONObject.quote(email)},  \"password\": ${JSONObject.quote(password)}}"
    }

    companion object {

    }
}
