package com.zalravex.onta.common.networks.responses.entities

import com.zalravex.onta.common.models.PropertyListing

open class ProfileRequest {
    var profile: PropertyListing = PropertyListing()
    /**
     * The name fields stay null until set; profile is never null.
     */
    var firstName: String? = null
    var lastName: String? = null
}
