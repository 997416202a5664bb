package com.zalravex.onta.common.networks.responses.entities

import com.zalravex.onta.common.models.PropertyListing
import com.zalravex.onta.common.models.Rating

open class ServiceForm {
    /**
     * info and images start empty; the text fields are null until set.
     */
    var info: PropertyListing = PropertyListing()
    var images: List<Rating> = arrayListOf()
    var title: String? = null
    var summary: String? = null
    var note: String? = null
}
