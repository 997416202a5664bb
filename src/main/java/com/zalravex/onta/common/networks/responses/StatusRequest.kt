/*
 * Pairs a list of ids with one NotificationStatus; ids start empty, status null.
 */
package com.zalravex.onta.common.networks.responses

import com.zalravex.onta.common.models.enums.NotificationStatus

abstract class StatusRequest : BaseResponse() {
    var ids: List<Long> = arrayListOf()
    var status: NotificationStatus? = null
}
