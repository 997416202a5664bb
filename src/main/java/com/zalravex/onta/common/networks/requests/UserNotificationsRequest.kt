/*
 * DELETE request sending no body, because toJson returns an empty string.
 */
package com.zalravex.onta.common.networks.requests

class UserNotificationsRequest : BaseRequest() {

    init {
        method = HttpRequest.DELETE
    }

    override fun toJson(): String = ""
}
