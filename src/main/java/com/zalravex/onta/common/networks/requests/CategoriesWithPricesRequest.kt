/*
 * GET request carrying no body, because toJson returns an empty string.
 */
package com.zalravex.onta.common.networks.requests

class CategoriesWithPricesRequest : BaseRequest() {

    init {
        method = HttpRequest.GET
    }

    override fun toJson(): String = ""
}
