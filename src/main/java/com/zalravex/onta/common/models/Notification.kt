/*
 * Mutable notification record; createdAt, sentAt and readAt hold -1 until assigned, while id and
 * status start null.
 */
package com.zalravex.onta.common.models

import com.zalravex.onta.common.models.enums.NotificationStatus

open class Notification : BaseEntity() {
    var notificationId: Long? = null
    var createdAt: Long = -1
    var title: String = ""
    var message: String = ""
    var sentAt: Long = -1
    var readAt: Long = -1
    var status: NotificationStatus? = null
}
