/*
 * Keeps only the status code, read from "meta.status_code" after ResponseParser runs so that it
 * replaces the parsed code; a missing "meta" or key gives 0.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.common.networks.responses.ErrorResponse
import org.json.JSONObject

class StatusCodeResponse : ErrorResponse {

    constructor() : super()

    constructor(response: JSONObject) : super() {
        ResponseParser.getInstance().parseResponse(this, response)
        val metaObj = response.optJSONObject("meta") ?: JSONObject()
        statusCode = metaObj.optInt("status_code")
    }
}
