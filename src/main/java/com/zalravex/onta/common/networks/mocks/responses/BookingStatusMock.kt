/*
 * Fakes the booking status update call. respond returns a fixed accepted body when the request
 * asks for ACCEPTED and a fixed rejected body for any other status, while other request types get
 * an error body.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.models.enums.BookingStatus
import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.BookingStatusUpdateRequest

class BookingStatusMock : MockResponder {
    override fun respond(request: BaseRequest): String {
        return if (request is BookingStatusUpdateRequest) {
            // Any status other than ACCEPTED's string form, including unknown or empty text,
            // yields the rejected body.
            if (request.bookingStatus == BookingStatus.ACCEPTED.toString())
                buildAcceptedBooking()
            else
                buildRejectedBooking()
        } else {
            buildServerError()
        }
    }

    /**
     * Ignores its arguments, so the responses cannot be changed at runtime.
     */
    override fun configure(key: String, value: Any) {

    }

    override val className: String get() {
        return MockHandler.BOOKINGSTATUS.name
    }

    /**
     * Both success bodies report booking id 3, whatever booking the request named.
     */
    private fun buildAcceptedBooking(): String {
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"booking\": {\n" +
                "    \"id\": 3,\n" +
                "    \"status\": \"ACCEPTED\"\n" +
                "  }\n" +
                "}"
    }

    private fun buildRejectedBooking(): String {
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"booking\": {\n" +
                "    \"id\": 3,\n" +
                "    \"status\": \"REJECTED\"\n" +
                "  }\n" +
                "}"
    }

    /**
     * Returns status "500" with a message string in statusCode and no booking object.
     */
    private fun buildServerError(): String {
        return "{\n" +
                "  \"status\": \"500\",\n" +
                "  \"statusCode\": \"Server Problem\"\n" +
                "}"
    }
}
