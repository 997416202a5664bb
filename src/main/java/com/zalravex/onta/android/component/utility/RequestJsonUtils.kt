package com.zalravex.onta.android.component.utility

import com.zalravex.onta.common.networks.requests.BaseRequest

import org.json.JSONObject

/**
 * A blank toJson() gives an empty object, because JSONObject("") throws.
 */
fun BaseRequest.toJsonObject(): JSONObject {
    return if (this.toJson().isBlank()) {
        JSONObject()
    } else {
        JSONObject(this.toJson())
    }
}

/**
 * Java-style entry point to the same conversion, as ApiRepository calls it.
 */
object RequestJsonUtils {
    fun toJsonObject(request: BaseRequest): JSONObject = request.toJsonObject()
}
