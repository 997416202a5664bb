/*
 * Keeps the "message" string of a reply as its text; it is assigned after ResponseParser runs, so
 * it is the value left once that call finishes.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.common.networks.responses.MessageResponse
import org.json.JSONObject

class ServerMessageResponse : MessageResponse {
    constructor() : super()

    constructor(response: JSONObject) : super() {
        ResponseParser.getInstance().parseResponse(this, response)
        text = JsonReader.getInstance().getStringAttribute(response, "message")
    }
}
