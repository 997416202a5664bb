/*
 * Turns a server JSON reply into a status code and a data object, using empty objects where parts
 * are missing.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.common.networks.responses.CodeResponse
import org.json.JSONObject

/**
 * Parse a server response with a status code and a data object.
 */
class DataResponse : CodeResponse {

    private var data: JSONObject? = null

    constructor()

    constructor(response: JSONObject) {
        ResponseParser.getInstance().parseResponse(this, response)
        // With no "meta" object the status code is 0, and it overrides anything the shared parser
        // set before.
        val meta = response.optJSONObject("meta") ?: JSONObject()
        this.statusCode = meta.optInt("status_code")
        data = JsonReader.getInstance().getJsonObjectAttribute(response, "data") ?: JSONObject()
    }
}
