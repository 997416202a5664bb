/*
 * Posts a message about a service together with a requestId, with the message escaped through
 * JSONObject.quote.
 */
package com.zalravex.onta.common.networks.requests

import org.json.JSONObject

class ServiceMessageRequest(private val serviceId: Long,
                            private val requestId: Number,
                            private val message: String): BaseRequest() {

    init {
        method = HttpRequest.POST
    }

    override fun toJson(): String {
        // requestId is a Number and prints through its toString, so a Long 5 gives 5 and a Double
        // gives a decimal such as 5.0.
        return "{  \"serviceId\": $serviceId,  \"requestId\": $requestId,  \"message\": ${JSONObject.quote(message)}}"
    }

    companion object {

    }
}
