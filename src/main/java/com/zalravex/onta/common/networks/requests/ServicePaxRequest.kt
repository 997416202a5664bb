/*
 * Sends serviceId and paxTotal as bare numbers in the JSON body of a GET request.
 */
package com.zalravex.onta.common.networks.requests

class ServicePaxRequest(private val serviceId: Long,
                        private val paxTotal: Int): BaseRequest() {

    init {
        method = HttpRequest.GET
    }

    override fun toJson(): String {
        return "{  \"serviceId\": $serviceId,  \"paxTotal\": $paxTotal}"
    }

    companion object {

    }
}
