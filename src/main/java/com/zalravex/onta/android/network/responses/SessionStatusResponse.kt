/*
 * Reads a session status reply from top-level keys through JsonReader without calling
 * ResponseParser. It fills the inherited code, message and detail, where detail holds the full
 * reply as JSON text, plus a status string and the "isNoPassword" flag.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.common.networks.responses.RedirectResponse
import org.json.JSONObject

class SessionStatusResponse : RedirectResponse {
    var status = ""
        private set
    var noPassword = false
        private set

    constructor() : super()

    constructor(jsonObject: JSONObject) : super() {
        JsonReader.getInstance().apply {
            statusCode = getIntAttribute(jsonObject, "statusCode")
            noPassword = getBooleanAttribute(jsonObject, "isNoPassword")
            message = getStringAttribute(jsonObject, "message")
            detail = jsonObject.toString()
            status = getStringAttribute(jsonObject, "status")
        }
    }
}
