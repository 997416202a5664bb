/*
 * Pairs a service id with a required user id in a POST request whose body holds both as bare
 * numbers.
 */
package com.zalravex.onta.common.networks.requests

class ServiceUserRequest(private val serviceId:Long, private val userId:Long): BaseRequest() {

    init {
        method = HttpRequest.POST
    }

    override fun toJson(): String {
        return "{  \"serviceId\": $serviceId,  \"userId\": $userId}"
    }

    companion object {

    }
}
