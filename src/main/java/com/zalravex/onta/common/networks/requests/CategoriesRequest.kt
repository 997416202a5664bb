/*
 * A GET with no payload, because toJson always yields an empty string.
 */
package com.zalravex.onta.common.networks.requests

class CategoriesRequest : BaseRequest() {

    init {
        method = HttpRequest.GET
    }

    override fun toJson(): String = ""
}
