/*
 * After the shared parser runs, statusCode is read from "meta"/"status_code", with 0 when either
 * is missing; the "data" object is kept, replaced by an empty object when the reader gives null.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.common.networks.responses.CodeResponse
import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.android.dialog.ResponseParser
import org.json.JSONObject

class StatusDataResponse : CodeResponse {
    private var dataObject: JSONObject? = null

    constructor()

    constructor(response: JSONObject) : this() {
        ResponseParser.getInstance().parseResponse(this, response)

        val meta = response.optJSONObject("meta")
            ?: JSONObject()
        statusCode = meta.optInt("status_code")

        dataObject = JsonReader.getInstance()
            .getJsonObjectAttribute(response, "data")
            ?: JSONObject()
    }
}
