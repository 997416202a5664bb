/*
 * Posts a single free-text reason as the JSON body {"reason": ...}, with the text escaped through
 * JSONObject.quote.
 */
package com.zalravex.onta.common.networks.requests

import org.json.JSONObject

class CancelReasonRequest(private val reason:String):BaseRequest() {
    init {
        method = HttpRequest.POST
    }

    override fun toJson(): String {

        return "{  \"reason\": ${JSONObject.quote(reason)}}"
    }

    companion object{

    }
}
