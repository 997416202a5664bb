/*
 * Reads the status code from "meta" and the creation time from the "data" object of a comment
 * reply, after ResponseParser has filled the common fields.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.common.networks.responses.CodeResponse
import org.json.JSONObject

class CommentResponse : CodeResponse {
    /**
     * Starts at construction time; the JSON constructor replaces it with "dateCreated", or with 0
     * when that key is missing.
     */
    var dateCreated = System.currentTimeMillis()
        private set
    private lateinit var commentJsonObject: JSONObject

    constructor() : super()

    constructor(response: JSONObject) : super() {
        ResponseParser.getInstance().parseResponse(this, response)
        val metaObj: JSONObject = response.optJSONObject("meta") ?: JSONObject()
        // Set after parseResponse so the meta code is the one kept; optInt gives 0 when "meta" or
        // "status_code" is absent.
        statusCode = metaObj.optInt("status_code")
        commentJsonObject = JsonReader.getInstance().getJsonObjectAttribute(response, "data") ?: JSONObject()
        dateCreated = commentJsonObject.optLong("dateCreated")
    }
}
