package com.zalravex.onta.common.networks.responses.entities

import com.zalravex.onta.common.models.PropertyListing

open class ProfileRequest {
    var listing: PropertyListing = PropertyListing()
    /**
     * The provider name and image URL stay null until set; listing is never null.
     */
    var provider: String? = null
    var imageUrl: String? = null
}
