/*
 * Sends the edited details of an existing bank account as a PUT request; the body has the same
 * fields as the create request, plus bankAccountId to pick the account.
 */
package com.zalravex.onta.common.networks.requests

import org.json.JSONObject

class BankAccountUpdateRequest(private val userId: Long,
                               private val bankAccountId: Long,
                               private val displayName: String,
                               private val accountNumber: String,
                               private val branch: String,
                               private val bankName: String,
                               private val password: String): BaseRequest() {

    init {
        method = HttpRequest.PUT
    }

    override fun toJson(): String {
        // Both ids are bare numbers and every text field goes through JSONObject.quote, so a
        // display name A"B comes out as "A\"B".
        return "{  \"userId\": $userId,  \"bankAccountId\": $bankAccountId,  \"displayName\": ${JSONObject.quote(displayName)},  \"accountNumber\": ${JSONObject.quote(accountNumber)},  \"branch\": ${JSONObject.quote(branch)},  \"bankName\": ${JSONObject.quote(bankName)},  \"password\": ${JSONObject.quote(password)}}"
    }

    companion object {

    }
}
