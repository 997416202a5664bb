package com.zalravex.onta.common.networks.responses.entities

import com.zalravex.onta.common.models.Contact2
import com.zalravex.onta.common.models.Location2

open class ServiceSearchResult {
    var filter: Contact2 = Contact2()
    var options: List<Location2> = arrayListOf()
    var categories: List<FilterOption> = arrayListOf()
    /**
     * query is the only nullable field; the others start empty.
     */
    var query: String? = null
}
