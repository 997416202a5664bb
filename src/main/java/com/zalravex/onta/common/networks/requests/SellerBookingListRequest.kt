/*
 * Asks for one page of a seller's bookings, filtered by status, as a GET request with a hand-built
 * JSON body.
 */
package com.zalravex.onta.common.networks.requests

class SellerBookingListRequest(private val sellerId: Long,
                               val bookingStatus: String,
                               val pageNo: Long,
                               private val pageSize: Long): BaseRequest() {

    init {
        method = HttpRequest.GET
    }

    override fun toJson(): String {
        // bookingStatus is placed between quotes as given; the seller id and the paging values are
        // bare numbers.
        return "{  \"sellerId\": $sellerId,  \"bookingStatus\": \"$bookingStatus\",  \"pageNo\": $pageNo,  \"pageSize\": $pageSize}"
    }

    companion object {

    }
}
