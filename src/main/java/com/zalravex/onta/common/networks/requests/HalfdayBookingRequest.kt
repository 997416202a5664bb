/*
 * Describes a booking on a service as a POST request. It carries contact details, a price, an
 * optional booking id, optional start and end values and a list of half-day date strings. toJson
 * builds the body by hand and calls formatHalfdayDates to turn that list into a JSON array.
 */
package com.zalravex.onta.common.networks.requests

import org.json.JSONObject

class HalfdayBookingRequest(private val userId: Long,
                            private val serviceId: Long,
                            private val fullname: String,
                            private val mobileNumber: String,
                            private val email: String,
                            private val priceBooking: String,
                            private val bookingUser: String,
                            private val bookingId: Long?,
                            private val dateStart: Long?,
                            private val dateEnd: Long?,
                            private val halfdayDates: List<String> = listOf()): BaseRequest() {

    init {
        method = HttpRequest.POST
    }

    /**
     * Appends each entry in quotes followed by a comma, then cuts off the final comma on the last
     * index; for [a, b] this gives ["a","b"]. An empty list skips the loop and yields [].
     */
    fun formatHalfdayDates(): String{
        var total = "["

        if (halfdayDates.size > 0){
            for (index in halfdayDates.indices) {
                total += "\"${halfdayDates[index]}\","
                if (index == (halfdayDates.size - 1)){
                    total = total.substring(0, (total.length - 1))
                }
            }
        }
        total += "]"

        return total
    }

    override fun toJson():String {
        // mobileNumber is quoted with a space added in front of it. priceBooking and bookingUser
        // go in without quotes, so their text must already be valid JSON. A null bookingId,
        // dateStart or dateEnd prints as null.
        return "{  \"userId\": $userId,  \"serviceId\": $serviceId,  \"fullname\": ${JSONObject.quote(fullname)},  \"mobileNumber\": ${JSONObject.quote(" $mobileNumber")},  \"email\": ${JSONObject.quote(email)},  \"priceBooking\": $priceBooking,  \"bookingUser\": $bookingUser,  \"bookingId\": $bookingId,  \"dateStart\": $dateStart,  \"dateEnd\": $dateEnd,  \"halfdayDates\": ${formatHalfdayDates()}}"
    }

    companion object {

    }
}
