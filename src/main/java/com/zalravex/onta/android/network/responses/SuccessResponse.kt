/*
 * After ResponseParser fills the common fields, stores in the inherited resourceId the integer
 * that JsonReader reads from the "isSuccesful" key.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.common.networks.responses.IdResponse
import org.json.JSONObject

class SuccessResponse : IdResponse {
    constructor() : super()
    constructor(response: JSONObject) : super() {
        ResponseParser.getInstance().parseResponse(this, response)
        resourceId = JsonReader.getInstance().getIntAttribute(response, "isSuccesful")
    }
}
