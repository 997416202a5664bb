/*
 * Keeps the "data" array of a lookup reply and maps each entry to a Localization on request; the
 * status code is taken from "meta" after ResponseParser runs, so that value is the one kept.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.common.models.Localization
import com.zalravex.onta.common.networks.responses.SimpleResponse
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class LookupListResponse : SimpleResponse {
    private var dataArray: JSONArray? = null

    constructor() : super()

    constructor(response: JSONObject) : super() {
        ResponseParser.getInstance().parseResponse(this, response)
        val metaObj = response.optJSONObject("meta") ?: JSONObject()
        statusCode = metaObj.optInt("status_code")
        // An absent array becomes an empty one here, while the no-argument constructor leaves it
        // null; in both cases buildLookupList returns an empty list.
        dataArray = JsonReader.getInstance().getJsonArrayAttribute(response, "data") ?: JSONArray()
    }

    fun buildLookupList(): List<Localization> {
        val lookups: ArrayList<Localization> = ArrayList()
        val size = dataArray?.length() ?: 0
        for (i in 0 until size) {
            try {
                val localization = Localization()
                // "name" goes into country and "code" into language, and missing keys give empty
                // strings; an entry that is not an object throws and is skipped.
                localization.country = dataArray?.getJSONObject(i)?.optString("name")
                localization.language = dataArray?.getJSONObject(i)?.optString("code")
                lookups.add(localization)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return lookups
    }
}
