package com.zalravex.onta.common.networks.requests

class LoginRequest (private val username:String, val password:String): BaseRequest() {

    init {
        method = HttpRequest.POST
    }

    override fun toJson(): String {
        return "{  \"username\": \"$username\",  \"password\": \"$password\"}"
    }

    companion object {

    }
}
