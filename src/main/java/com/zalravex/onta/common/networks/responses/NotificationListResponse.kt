/*
 * Response base holding a mutable notification list, initially empty, never null.
 */
package com.zalravex.onta.common.networks.responses

import com.zalravex.onta.common.models.Notification

abstract class NotificationListResponse : BaseResponse() {
    var notifications: MutableList<Notification> = arrayListOf()
}
