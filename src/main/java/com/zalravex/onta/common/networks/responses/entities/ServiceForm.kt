package com.zalravex.onta.common.networks.responses.entities

import com.zalravex.onta.common.models.PropertyListing
import com.zalravex.onta.common.models.Rating

open class ServiceForm {
    /**
     * service and images start empty; the text fields are null until set.
     */
    var service: PropertyListing = PropertyListing()
    var images: List<Rating> = arrayListOf()
    var title: String? = null
    var provider: String? = null
    var note: String? = null
}
