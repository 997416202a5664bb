/*
 * Builds a POST request whose JSON body holds the user id, booking id and rating, all written as
 * unquoted integers.
 */
package com.zalravex.onta.common.networks.requests

class RateBookingRequest(
    private val userId: Long,
    private val bookingId: Long,
    private val rating: Int
) : BaseRequest() {

    init {
        method = HttpRequest.POST
    }

    override fun toJson(): String {
        return "{" +
                "  \"userId\": $userId," +
                "  \"bookingId\": $bookingId," +
                "  \"rating\": $rating" +
                "}"
    }

    companion object
}
