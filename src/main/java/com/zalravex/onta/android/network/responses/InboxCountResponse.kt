/*
 * Takes the unread inbox count from "data.inboxUnreadCount" as its index and uses 0 when the
 * "data" object is missing; ResponseParser is not called, so no other fields are filled.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.common.networks.responses.IndexResponse
import org.json.JSONObject

class InboxCountResponse : IndexResponse {
    constructor() : super()

    constructor(response: JSONObject) : super() {
        val parser = JsonReader.getInstance()
        index = parser.getJsonObjectAttribute(response, "data")?.let { parser.getIntAttribute(it, "inboxUnreadCount") } ?: 0
    }
}
