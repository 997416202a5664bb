/*
 * Builds a PUT request whose JSON body carries only the service id, written as a bare number.
 */
package com.zalravex.onta.common.networks.requests

class ActivateServiceRequest(private val serviceId: Long) : BaseRequest() {

    init {
        method = HttpRequest.PUT
    }

    override fun toJson(): String {
        return "{" +
                "  \"serviceId\": $serviceId" +
                "}"
    }

    companion object
}
