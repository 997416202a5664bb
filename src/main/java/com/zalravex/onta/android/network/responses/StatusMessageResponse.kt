/*
 * Reads a status reply without calling ResponseParser: the top-level "statusCode" becomes the
 * code, the "status" string is stored as the message, and detail keeps the whole reply as JSON
 * text.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.common.networks.responses.ElementResponse
import org.json.JSONObject

class StatusMessageResponse : ElementResponse {
    constructor() : super()

    constructor(json: JSONObject) : super() {
        JsonReader.getInstance().apply {
            statusCode = getIntAttribute(json, "statusCode")
            message = getStringAttribute(json, "status")
            detail = json.toString()
        }
    }
}
