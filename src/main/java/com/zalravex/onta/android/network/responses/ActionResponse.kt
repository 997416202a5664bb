/*
 * Wraps a reply whose fields are all filled by ResponseParser.parseResponse; the no-argument
 * constructor leaves the inherited PagedResponse defaults as they are.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.common.networks.responses.PagedResponse
import org.json.JSONObject

class ActionResponse : PagedResponse {
    constructor() : super()

    constructor(response: JSONObject) : super() {
        ResponseParser.getInstance().parseResponse(this, response)
    }
}
