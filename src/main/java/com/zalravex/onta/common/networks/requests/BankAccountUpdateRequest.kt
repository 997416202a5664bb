package com.zalravex.onta.common.networks.requests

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
        return "{  \"userId\": $userId,  \"bankAccountId\": $bankAccountId,  \"displayName\": \"$displayName\",  \"accountNumber\": \"$accountNumber\",  \"branch\": \"$branch\",  \"bankName\": \"$bankName\",  \"password\": \"$password\"}"
    }

    companion object {

    }
}
