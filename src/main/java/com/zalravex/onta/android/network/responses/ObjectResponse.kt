/*
 * After ResponseParser fills the common fields, replaces the status code with "meta.status_code"
 * (0 if absent) and stores the "data" object, or an empty one, in a private field.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.common.networks.responses.TokenResponse
import org.json.JSONObject

class ObjectResponse : TokenResponse {
    private var data: JSONObject? = null

    constructor() : super()

    constructor(response: JSONObject) : super() {
        ResponseParser.getInstance().parseResponse(this, response)
        val metaObj = response.optJSONObject("meta") ?: JSONObject()
        statusCode = metaObj.optInt("status_code")
        data = JsonReader.getInstance().getJsonObjectAttribute(response, "data") ?: JSONObject()
    }
}
