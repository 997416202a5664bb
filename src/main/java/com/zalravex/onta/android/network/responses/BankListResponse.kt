/*
 * Turns the "banks" array of a reply into the inherited list of strings, after ResponseParser has
 * filled the common fields.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.common.networks.responses.StringListResponse
import org.json.JSONArray
import org.json.JSONObject

class BankListResponse : StringListResponse {
    private var banks: JSONArray? = null

    constructor() : super()

    constructor(response: JSONObject) : super() {
        ResponseParser.getInstance().parseResponse(this, response)
        banks = JsonReader.getInstance().getJsonArrayAttribute(response, "banks")
        strings = parseBanks()
    }

    /**
     * Each element is converted with toString, so a nested object becomes its JSON text; when
     * there is no array the result is an empty list.
     */
    private fun parseBanks(): List<String> {
        val list = ArrayList<String>()
        val size = banks?.length() ?: 0
        for (i in 0 until size) {
            list.add(banks?.get(i).toString())
        }
        return list
    }
}
