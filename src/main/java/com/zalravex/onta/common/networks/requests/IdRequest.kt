/*
 * Wraps one id in a GET request whose JSON body names it "id".
 */
package com.zalravex.onta.common.networks.requests

class IdRequest(private val value:Long):BaseRequest() {

    init {
        method = HttpRequest.GET
    }

    override fun toJson(): String {
        return "{  \"id\": $value}"
    }

    companion object {

    }
}
