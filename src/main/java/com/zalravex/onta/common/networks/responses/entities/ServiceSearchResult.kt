package com.zalravex.onta.common.networks.responses.entities

import com.zalravex.onta.common.models.Contact2
import com.zalravex.onta.common.models.Location2

open class ServiceSearchResult {
    var category: Contact2 = Contact2()
    var prices: List<Location2> = arrayListOf()
    var transportationTypes: List<FilterOption> = arrayListOf()
    /**
     * categoryName is the only nullable field; the others start empty.
     */
    var categoryName: String? = null
}
