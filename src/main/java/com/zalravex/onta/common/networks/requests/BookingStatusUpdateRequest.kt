/*
 * Changes a booking's status through a PUT request that carries the booking id and the new status.
 */
package com.zalravex.onta.common.networks.requests

class BookingStatusUpdateRequest(private val bookingId: Long,
                                 val bookingStatus: String): BaseRequest() {

    init {
        method = HttpRequest.PUT
    }

    override fun toJson(): String {
        // bookingStatus is placed between quotes as given, with no JSONObject.quote call;
        // bookingId is a bare number.
        return "{  \"bookingId\": $bookingId,  \"bookingStatus\": \"$bookingStatus\"}"
    }

    companion object {

    }
}
