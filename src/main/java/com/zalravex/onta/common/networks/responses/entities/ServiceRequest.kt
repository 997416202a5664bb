/*
 * Mutable service form in which detailInfo and images start as empty objects and are non-null.
 * Every other field, items included, starts null, which keeps an unset value apart from zero,
 * false or an empty string.
 */
package com.zalravex.onta.common.networks.responses.entities

import com.zalravex.onta.common.models.PropertyListing
import com.zalravex.onta.common.models.Rating

open class ServiceRequest {
    var detailInfo: PropertyListing = PropertyListing()
    var name: String? = null
    var description: String? = null
    var address: String? = null
    var phone: String? = null
    var items: List<CommentBase>? = null
    var images: List<Rating> = arrayListOf()
    var location: String? = null
    var city: String? = null
    var active: Boolean? = null
    var currency: String? = null
    var durationMinutes: Int? = null
    var unit: String? = null
    var quantity: Int? = null
    var timezone: String? = null
    /**
     * price is a nullable Double, unlike ServicePrice, whose priceValue is a String.
     */
    var price: Double? = null
}
