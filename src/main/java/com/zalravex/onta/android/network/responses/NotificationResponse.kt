/*
 * Fills the inherited ids list and status from a notification reply. The rating-id array is stored
 * before buildRatingIds runs because the builder reads that field; a missing array gives an empty
 * list. An unknown or absent notificationStatus makes valueOf throw, which is swallowed, so status
 * keeps its previous value.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.common.models.enums.NotificationStatus
import com.zalravex.onta.common.networks.responses.StatusRequest
import org.json.JSONArray
import org.json.JSONObject

class NotificationResponse : StatusRequest {
    private var notificationRatingIds: JSONArray? = null

    constructor()

    constructor(response: JSONObject) : this() {
        ResponseParser.getInstance().parseResponse(this, response)

        notificationRatingIds = JsonReader.getInstance()
            .getJsonArrayAttribute(response, "notificationRatingId")
        ids = buildRatingIds()

        try {
            status = NotificationStatus.valueOf(response.optString("notificationStatus"))
        } catch (ignored: Exception) {
        }
    }

    private fun buildRatingIds(): List<Long> {
        val ids: MutableList<Long> = ArrayList()
        for (i in 0 until (notificationRatingIds?.length() ?: 0)) {
            // A non-numeric entry comes back as 0 and is kept.
            val id = notificationRatingIds?.optLong(i)
            if (id != null) ids.add(id)
        }
        return ids
    }
}
