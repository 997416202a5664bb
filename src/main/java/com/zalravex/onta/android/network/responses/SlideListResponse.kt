/*
 * Keeps the raw "slides" array and, on each read of slideModels, turns every entry into a NamePair
 * keyed by its "imgUrl" text with its "url" text as the value; a missing array gives an empty
 * list.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.common.models.NamePair
import com.zalravex.onta.common.networks.responses.EmptyResponse
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SlideListResponse : EmptyResponse {
    private var slides: JSONArray? = null

    constructor()

    constructor(response: JSONObject) : this() {
        ResponseParser.getInstance().parseResponse(this, response)

        slides = JsonReader.getInstance().getJsonArrayAttribute(response, "slides")
    }

    val slideModels: List<NamePair>
        get() {
            val pairs: MutableList<NamePair> = ArrayList()

            for (i in 0 until (slides?.length() ?: 0))
                try {
                    val pair = NamePair()
                    // Each entry is fetched twice, once per field; a non-object entry throws on
                    // the first fetch, so the catch skips it before any pair is added.
                    pair.setKey(slides?.getJSONObject(i)?.optString("imgUrl"))
                    pair.setValue(slides?.getJSONObject(i)?.optString("url"))
                    pairs.add(pair)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            return pairs
        }
}
