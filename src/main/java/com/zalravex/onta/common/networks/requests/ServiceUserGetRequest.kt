/*
 * Pairs a service id with an optional user id in a GET request; a null userId is written as JSON
 * null.
 */
package com.zalravex.onta.common.networks.requests

class ServiceUserGetRequest(private val serviceId:Long,private val userId:Long?): BaseRequest() {

    init {
        method = HttpRequest.GET
    }

    override fun toJson(): String {
        return "{  \"serviceId\": $serviceId,  \"userId\": $userId}"
    }

    companion object {

    }
}
