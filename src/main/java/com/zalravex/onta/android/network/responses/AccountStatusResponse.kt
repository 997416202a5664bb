/*
 * Reads an account status reply straight from top-level keys through JsonReader, without calling
 * ResponseParser, and fills the inherited code, message and detail plus its own status string and
 * the "isNoPassword" flag; detail keeps the whole reply as compact JSON text.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.common.networks.responses.ElementResponse
import org.json.JSONObject

class AccountStatusResponse : ElementResponse {
    var status: String = ""
        private set
    var noPassword = false
        private set

    constructor() : super()

    constructor(json: JSONObject) : super() {
        JsonReader.getInstance().apply {
            statusCode = getIntAttribute(json, "statusCode")
            status = getStringAttribute(json, "status")
            noPassword = getBooleanAttribute(json, "isNoPassword")
            message = getStringAttribute(json, "message")
            detail = json.toString()
        }
    }
}
