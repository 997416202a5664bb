package com.zalravex.onta.android.model

import com.zalravex.onta.common.models.Notification
import com.zalravex.onta.common.models.enums.NotificationStatus
import org.json.JSONObject

/**
 * seen and read are never filled from JSON and stay false until set.
 */
class NotificationModel() : Notification() {
    var seen: Boolean = false
    var read: Boolean = false
    /** The rating's id, which the status change sends. */
    var ratingId: Long? = null

    /** The names the notification list reads, over the fields that hold them. */
    val name: String get() = title
    val avatarUrl: String get() = message
    val serviceId: Long get() = readAt

    constructor(json: JSONObject) : this() {
        // Missing numeric keys fall back to 0 and missing strings to "".
        createdAt = json.optLong("date" , 0L)
        title = json.optString("fullname" , "")
        message = json.optString("imgUrl" , "")
        sentAt= json.optLong("userId" , 0L)
        ratingId = if (json.has("id")) json.optLong("id") else null
        readAt  = json.optLong("serviceId" , 0L)
        try {
            // optString returns "" for a missing key, so valueOf throws both then and for unknown
            // names, and status keeps its default.
            status = NotificationStatus.valueOf(json.optString("notificationStatus"))
        } catch (ex: Exception) {
            // unknown or missing status keeps the default
        }

    }
}
