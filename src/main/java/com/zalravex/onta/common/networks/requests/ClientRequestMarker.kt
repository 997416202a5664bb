package com.zalravex.onta.common.networks.requests

/**
 * Stands for any multipart request in the mock layer, whose body is not JSON.
 */
class ClientRequestMarker : BaseRequest() {

    init {
        method = HttpRequest.POST
    }

    override fun toJson(): String = ""
}
