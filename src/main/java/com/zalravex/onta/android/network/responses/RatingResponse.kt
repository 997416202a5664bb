/*
 * Exposes the top-level "rating" integer as score by storing it in the inherited count; optInt
 * gives 0 when the key is absent and turns a numeric string such as "4" into 4.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.common.networks.responses.CountResponse
import org.json.JSONObject

class RatingResponse : CountResponse {
    /** The score the booking now has. */
    val score: Int get() = count

    constructor()

    constructor(response: JSONObject) : super() {
        ResponseParser.getInstance().parseResponse(this, response)
        count = response.optInt("rating")
    }
}
