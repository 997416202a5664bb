/*
 * Wraps one booking id in a GET request whose JSON body holds only that id, as a bare number.
 */
package com.zalravex.onta.common.networks.requests

class BookingIdRequest(val bookingId:Long):BaseRequest() {

    init {
        method = HttpRequest.GET
    }

    override fun toJson(): String {
        return "{  \"bookingId\": $bookingId}"
    }

    companion object {

    }
}
