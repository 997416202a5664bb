/*
 * Asks for one page of a user's bookings, filtered by status, as a GET request; bookingStatus is
 * quoted as given and the other fields are bare numbers.
 */
package com.zalravex.onta.common.networks.requests

class UserBookingListRequest(private val userId: Long,
                             val bookingStatus: String,
                             val pageNo: Long,
                             private val pageSize: Long): BaseRequest() {

    init {
        method = HttpRequest.GET
    }

    override fun toJson(): String {
        return "{  \"userId\": $userId,  \"bookingStatus\": \"$bookingStatus\",  \"pageNo\": $pageNo,  \"pageSize\": $pageSize}"
    }

    companion object {

    }
}
