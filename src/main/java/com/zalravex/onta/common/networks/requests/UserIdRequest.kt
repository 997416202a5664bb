/*
 * Posts a single user id as the JSON body {"userId": id}, written as a bare number.
 */
package com.zalravex.onta.common.networks.requests

class UserIdRequest(private val userId:Long) : BaseRequest() {

    init {
        method = HttpRequest.POST
    }

    override fun toJson(): String {
        return "{  \"userId\":$userId}"
    }

    companion object {

    }
}
