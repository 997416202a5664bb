package com.zalravex.onta.common.networks.requests

class BankAccountCreateRequest(private val userId: Long,
                               private val displayName:String,
                               private val accountNumber: String,
                               private val branch: String,
                               private val bankName:String,
                               private val password:String): BaseRequest() {

    init {
        method = HttpRequest.POST
    }

    override fun toJson(): String {
        return "{  \"userId\": $userId,  \"displayName\": \"$displayName\",  \"accountNumber\": \"$accountNumber\",  \"branch\": \"$branch\",  \"bankName\": \"$bankName\",  \"password\": \"$password\"}"
    }

    companion object {

    }
}
