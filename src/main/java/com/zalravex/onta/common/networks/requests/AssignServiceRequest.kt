/*
 * Builds a PUT request whose JSON body pairs a service id with a user id, both written as bare
 * numbers.
 */
package com.zalravex.onta.common.networks.requests

class AssignServiceRequest(
    private val serviceId: Long,
    private val userId: Long
) : BaseRequest() {

    init {
        method = HttpRequest.PUT
    }

    override fun toJson(): String {
        return "{" +
                "  \"serviceId\": $serviceId," +
                "  \"userId\": $userId" +
                "}"
    }

    companion object
}
