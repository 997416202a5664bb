/*
 * After the shared parser fills the inherited fields, the "booking" object is wrapped as the
 * model; an empty object stands in when the reader yields null, so the JSON constructor always
 * sets model.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.android.model.BookingModelImpl
import com.zalravex.onta.common.networks.responses.ModelResponse
import org.json.JSONObject

class BookingDetailResponse : ModelResponse {

    constructor()

    constructor(response: JSONObject) : this() {
        ResponseParser.getInstance().parseResponse(this, response)

        model = BookingModelImpl(
            JsonReader.getInstance()
                .getJsonObjectAttribute(response, "booking") ?: JSONObject()
        )
    }
}
