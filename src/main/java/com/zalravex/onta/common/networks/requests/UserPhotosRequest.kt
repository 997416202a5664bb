/*
 * A GET with no body, because toJson always returns an empty string.
 */
package com.zalravex.onta.common.networks.requests

class UserPhotosRequest : BaseRequest() {

    init {
        method = HttpRequest.GET
    }

    override fun toJson(): String = ""
}
