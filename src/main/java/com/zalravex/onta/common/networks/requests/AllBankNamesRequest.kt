/*
 * Bodiless GET request, because toJson returns an empty string.
 */
package com.zalravex.onta.common.networks.requests

class AllBankNamesRequest : BaseRequest() {

    init {
        method = HttpRequest.GET
    }

    override fun toJson(): String = ""
}
