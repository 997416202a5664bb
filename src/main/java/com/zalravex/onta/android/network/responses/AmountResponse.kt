/*
 * The shared parser fills the inherited fields from the JSON, then the "amount" string goes into a
 * property only this class sets.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.common.networks.responses.EmptyModelResponse
import org.json.JSONObject

class AmountResponse : EmptyModelResponse {

    var amount = ""
        private set

    private val jsonHelper: JsonReader = JsonReader.getInstance()

    /**
     * Built this way, amount stays an empty string.
     */
    constructor()

    constructor(response: JSONObject) : this() {
        ResponseParser.getInstance().parseResponse(this, response)

        amount = jsonHelper.getStringAttribute(response, "amount")
    }
}
