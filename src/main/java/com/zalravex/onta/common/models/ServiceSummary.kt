/*
 * Summary of one service; ids and rating start null, description empty.
 */
package com.zalravex.onta.common.models

open class ServiceSummary : BaseEntity() {
    var serviceId: Long? = null
    var categoryId: Long? = null
    var providerId: Long? = null
    var rating: Double? = null
    var description: String = ""
}
