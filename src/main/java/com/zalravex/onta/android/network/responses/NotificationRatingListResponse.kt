/*
 * Builds the inherited notification list from the "notificationRatings" array during construction,
 * after ResponseParser fills the common fields, with one NotificationModel per element in array
 * order.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.android.model.NotificationModel
import com.zalravex.onta.common.models.Notification
import com.zalravex.onta.common.networks.responses.NotificationListResponse
import org.json.JSONArray
import org.json.JSONObject

class NotificationRatingListResponse : NotificationListResponse {
    private var notificationRatings: JSONArray? = null

    constructor() : super()

    constructor(response: JSONObject) : super() {
        ResponseParser.getInstance().parseResponse(this, response)
        notificationRatings = JsonReader.getInstance().getJsonArrayAttribute(response, "notificationRatings")
        notifications = parseNotificationRatings() as MutableList<Notification>
    }

    /**
     * A missing array gives an empty list. An element that is not a JSON object makes
     * getJSONObject throw, and nothing here catches it, so the exception leaves the constructor.
     */
    private fun parseNotificationRatings(): List<NotificationModel> {
        val list = ArrayList<NotificationModel>()
        val size = notificationRatings?.length() ?: 0
        for (i in 0 until size) {
            list.add(NotificationModel(notificationRatings?.getJSONObject(i) ?: JSONObject()))
        }
        return list
    }
}
