/*
 * Posts a username and a password as the login JSON body, with each value escaped through
 * JSONObject.quote.
 */
package com.zalravex.onta.common.networks.requests

import org.json.JSONObject

class LoginRequest (private val username:String, val password:String): BaseRequest() {

    init {
        method = HttpRequest.POST
    }

    override fun toJson(): String {
        return "{  \"username\": ${JSONObject.quote(username)},  \"password\": ${JSONObject.quote(password)}}"
    }

    companion object {

    }
}
