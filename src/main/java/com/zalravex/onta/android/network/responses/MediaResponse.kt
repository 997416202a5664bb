/*
 * Reads an upload reply: after the shared parser runs, a missing "meta" or "data" object is
 * replaced by an empty one, so the id and status code fall back to 0 instead of throwing.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.common.networks.responses.DetailResponse2
import org.json.JSONObject

class MediaResponse : DetailResponse2 {
    private var mediaUrl = ""
    var mediaId: Long? = null
        private set

    constructor()

    constructor(response: JSONObject) : this() {
        ResponseParser.getInstance().parseResponse(this, response)

        val meta = response.optJSONObject("meta")
            ?: JSONObject()
        val `object` = response.optJSONObject("data")
            ?: JSONObject()
        val url = `object`.optString("mediaPath") ?: ""
        // A blank path leaves the URL empty rather than the bare prefix.
        mediaUrl = if (url.isNotBlank()) "https://media.example/app/api/mobile/v1/${url}" else ""
        mediaId = `object`.optLong("id")
        this.statusCode = meta.optInt("status_code")
    }
}
