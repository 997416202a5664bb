/*
 * Wraps a reply with no body fields of its own: ResponseParser fills the inherited ListingResponse
 * fields, and the no-argument constructor keeps the defaults.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.common.networks.responses.ListingResponse
import org.json.JSONObject

class NoContentResponse : ListingResponse {
    constructor() : super()

    constructor(response: JSONObject) : super() {
        ResponseParser.getInstance().parseResponse(this, response)
    }
}
