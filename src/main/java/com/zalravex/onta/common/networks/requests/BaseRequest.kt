/*
 * Gives every request an HTTP verb and a toJson contract that returns the request body as a JSON
 * string.
 */
package com.zalravex.onta.common.networks.requests

abstract class BaseRequest {
    enum class HttpRequest{
        POST, GET, PUT, DELETE, HEAD, OPTIONS, TRACE, PATCH
    }

    /**
     * Defaults to GET; subclasses set their verb in an init block, and a subclass that sets none
     * keeps GET.
     */
    var method = HttpRequest.GET

    abstract fun toJson(): String

}
