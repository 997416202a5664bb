/*
 * Fakes the user booking-list endpoint by returning fixed JSON text chosen from the request's
 * booking status and page number; each body comes from a private builder that joins string
 * literals. A WAITINGPAYMENT request gets ten entries for pages 0 to 3 and four entries for later
 * pages, and every one of these entries echoes the status and page number. The exact status text
 * "REQUESTED, ACCEPTED" gets two seller-side entries. Every other status gets ten mixed-status
 * entries for pages 0 to 3 and two canceled entries for later pages. Requests of any other type
 * get an error body, and because the mock keeps no state, the same request always yields the same
 * text.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.models.enums.BookingStatus
import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.UserBookingListRequest

/**
 * Implements MockResponder with no fields. Because configure ignores its input, respond's output
 * depends only on the request passed in.
 */
class BookingListUserMock : MockResponder {
    /**
     * Returns raw JSON text, not a parsed object. The branches are checked in order, so a
     * WAITINGPAYMENT request never reaches the literal "REQUESTED, ACCEPTED" comparison or the
     * fallback branch.
     */
    override fun respond(request: BaseRequest): String {
        // The type check also smart-casts request, which is what lets the code below read
        // bookingStatus and pageNo. Any other BaseRequest subtype goes straight to the error body.
        return if (request is UserBookingListRequest) {
            // Compares against the string form of the enum constant, so the request must carry
            // exactly that text. A different letter case or added whitespace drops through to the
            // later branches.
            if (request.bookingStatus == BookingStatus.WAITINGPAYMENT.toString()) {
                // pageNo is a Long tested against the Int range 0..3. Pages 0, 1, 2 and 3 get the
                // ten-entry page, while 4 and above, and any negative value, get the four-entry
                // page. For example, pageNo 2 yields ten entries and pageNo 4 yields four.
                if (request.pageNo in 0..3)
                    // Passes the status and page through so the entries echo them back. For
                    // example, page 1 produces titles "Journey to Ujung Kulon 1" and "Journey to
                    // Sahara 1" with status set to the requested text.
                    buildBookingListFull(request.bookingStatus, request.pageNo)
                else
                    buildBookingListShort(request.bookingStatus, request.pageNo)
            } else if (request.bookingStatus == "REQUESTED, ACCEPTED") {
                // Matches only this exact combined string, including the comma and single space,
                // so "ACCEPTED, REQUESTED" or "REQUESTED,ACCEPTED" fall to the else branch. The
                // page number is not read here, so every page returns the same two entries.
                buildRequestedAcceptedBookings()
            } else {
                // Catches every remaining status, including ones this mock has no dedicated data
                // for. The requested status is not written into either of these bodies.
                if (request.pageNo in 0..3)
                    // Pages 0 to 3 all return the same ten mixed entries, so paging through them
                    // shows repeated rows rather than new ones. Later pages switch to the two
                    // canceled entries.
                    buildMixedStatusBookings()
                else
                    buildCanceledBookings()
            }
        } else {
            // Reached only when the request is not a UserBookingListRequest. The body returned
            // here has no bookings array at all.
            buildServerError()
        }
    }


    /**
     * Builds ten entries that alternate between the Ujung Kulon and Sahara titles, each with the
     * page number appended and the requested status. The first two ids are 6 and 7 and the other
     * eight entries all use id 1. Invoice number, price, user names and timestamps are fixed.
     */
    private fun buildBookingListFull(bookingStatus: String, pageNo: Long): String {
        // The status and page are inserted by plain concatenation without JSON escaping. A status
        // containing a double quote or backslash would therefore produce text that no longer
        // parses as JSON.
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"bookings\": [\n" +
                "    {\n" +
                "      \"id\": 6,\n" +
                "      \"invoiceNumber\": \"13645\",\n" +
                "      \"title\": \"Journey to Ujung Kulon $pageNo\",\n" +
                "      \"totalPrice\": \"1000000\",\n" +
                "      \"status\": \"$bookingStatus\",\n" +
                "      \"userName\": \"Demo User\",\n" +
                "      \"userImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"createdAt\": 1528083976000\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 7,\n" +
                "      \"invoiceNumber\": \"13645\",\n" +
                "      \"title\": \"Journey to Sahara $pageNo\",\n" +
                "      \"totalPrice\": \"1000000\",\n" +
                "      \"status\": \"$bookingStatus\",\n" +
                "      \"userName\": \"Test User\",\n" +
                "      \"userImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"createdAt\": 1528083979000\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 1,\n" +
                "      \"invoiceNumber\": \"13645\",\n" +
                "      \"title\": \"Journey to Ujung Kulon $pageNo\",\n" +
                "      \"totalPrice\": \"1000000\",\n" +
                "      \"status\": \"$bookingStatus\",\n" +
                "      \"userName\": \"Demo User\",\n" +
                "      \"userImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"createdAt\": 1528083976000\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 1,\n" +
                "      \"invoiceNumber\": \"13645\",\n" +
                "      \"title\": \"Journey to Sahara $pageNo\",\n" +
                "      \"totalPrice\": \"1000000\",\n" +
                "      \"status\": \"$bookingStatus\",\n" +
                "      \"userName\": \"Test User\",\n" +
                "      \"userImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"createdAt\": 1528083979000\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 1,\n" +
                "      \"invoiceNumber\": \"13645\",\n" +
                "      \"title\": \"Journey to Ujung Kulon $pageNo\",\n" +
                "      \"totalPrice\": \"1000000\",\n" +
                "      \"status\": \"$bookingStatus\",\n" +
                "      \"userName\": \"Demo User\",\n" +
                "      \"userImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"createdAt\": 1528083976000\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 1,\n" +
                "      \"invoiceNumber\": \"13645\",\n" +
                "      \"title\": \"Journey to Sahara $pageNo\",\n" +
                "      \"totalPrice\": \"1000000\",\n" +
                "      \"status\": \"$bookingStatus\",\n" +
                "      \"userName\": \"Test User\",\n" +
                "      \"userImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"createdAt\": 1528083979000\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 1,\n" +
                "      \"invoiceNumber\": \"13645\",\n" +
                "      \"title\": \"Journey to Ujung Kulon $pageNo\",\n" +
                "      \"totalPrice\": \"1000000\",\n" +
                "      \"status\": \"$bookingStatus\",\n" +
                "      \"userName\": \"Demo User\",\n" +
                "      \"userImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"createdAt\": 1528083976000\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 1,\n" +
                "      \"invoiceNumber\": \"13645\",\n" +
                "      \"title\": \"Journey to Sahara $pageNo\",\n" +
                "      \"totalPrice\": \"1000000\",\n" +
                "      \"status\": \"$bookingStatus\",\n" +
                "      \"userName\": \"Test User\",\n" +
                "      \"userImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"createdAt\": 1528083979000\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 1,\n" +
                "      \"invoiceNumber\": \"13645\",\n" +
                "      \"title\": \"Journey to Ujung Kulon $pageNo\",\n" +
                "      \"totalPrice\": \"1000000\",\n" +
                "      \"status\": \"$bookingStatus\",\n" +
                "      \"userName\": \"Demo User\",\n" +
                "      \"userImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"createdAt\": 1528083976000\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 1,\n" +
                "      \"invoiceNumber\": \"13645\",\n" +
                "      \"title\": \"Journey to Sahara $pageNo\",\n" +
                "      \"totalPrice\": \"1000000\",\n" +
                "      \"status\": \"$bookingStatus\",\n" +
                "      \"userName\": \"Test User\",\n" +
                "      \"userImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"createdAt\": 1528083979000\n" +
                "    }\n" +
                "  ]\n" +
                "}"
    }

    /**
     * Uses the same entry shape as the full page but only four entries, all with id 1, alternating
     * Ujung Kulon and Sahara titles. It is used once the page number falls outside 0..3.
     */
    private fun buildBookingListShort(bookingStatus: String, pageNo: Long): String {
        // The last entry is followed directly by the closing bracket with no trailing comma.
        // Adding or removing an entry must keep that shape for the text to stay valid JSON.
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"bookings\": [\n" +
                "    {\n" +
                "      \"id\": 1,\n" +
                "      \"invoiceNumber\": \"13645\",\n" +
                "      \"title\": \"Journey to Ujung Kulon $pageNo\",\n" +
                "      \"totalPrice\": \"1000000\",\n" +
                "      \"status\": \"$bookingStatus\",\n" +
                "      \"userName\": \"Demo User\",\n" +
                "      \"userImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"createdAt\": 1528083976000\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 1,\n" +
                "      \"invoiceNumber\": \"13645\",\n" +
                "      \"title\": \"Journey to Sahara $pageNo\",\n" +
                "      \"totalPrice\": \"1000000\",\n" +
                "      \"status\": \"$bookingStatus\",\n" +
                "      \"userName\": \"Test User\",\n" +
                "      \"userImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"createdAt\": 1528083979000\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 1,\n" +
                "      \"invoiceNumber\": \"13645\",\n" +
                "      \"title\": \"Journey to Ujung Kulon $pageNo\",\n" +
                "      \"totalPrice\": \"1000000\",\n" +
                "      \"status\": \"$bookingStatus\",\n" +
                "      \"userName\": \"Demo User\",\n" +
                "      \"userImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"createdAt\": 1528083976000\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 1,\n" +
                "      \"invoiceNumber\": \"13645\",\n" +
                "      \"title\": \"Journey to Sahara $pageNo\",\n" +
                "      \"totalPrice\": \"1000000\",\n" +
                "      \"status\": \"$bookingStatus\",\n" +
                "      \"userName\": \"Test User\",\n" +
                "      \"userImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"createdAt\": 1528083979000\n" +
                "    }\n" +
                "  ]\n" +
                "}"
    }

    /**
     * Returns one REQUESTED entry (id 1) and one ACCEPTED entry (id 2). Unlike the user-side
     * builders, these entries carry sellerName and sellerImgUrl instead of userName and
     * userImgUrl, and their titles have no page suffix.
     */
    private fun buildRequestedAcceptedBookings(): String {
        // The two status values come from string templates on the BookingStatus constants, so they
        // follow that enum's string form rather than a fixed literal.
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"bookings\": [\n" +
                "    {\n" +
                "      \"id\": 1,\n" +
                "      \"invoiceNumber\": \"13645\",\n" +
                "      \"title\": \"Journey to Sahara\",\n" +
                "      \"totalPrice\": \"1000000\",\n" +
                "      \"status\": \"${BookingStatus.REQUESTED}\",\n" +
                "      \"sellerName\": \"Demo Seller\",\n" +
                "      \"sellerImgUrl\": \"https://images.example/seller_avatar.png\",\n" +
                "      \"createdAt\": 1530256584000\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 2,\n" +
                "      \"invoiceNumber\": \"13645\",\n" +
                "      \"title\": \"Journey to Sahara\",\n" +
                "      \"totalPrice\": \"1000000\",\n" +
                "      \"status\": \"${BookingStatus.ACCEPTED}\",\n" +
                "      \"sellerName\": \"Test Seller\",\n" +
                "      \"sellerImgUrl\": \"https://images.example/seller_avatar.png\",\n" +
                "      \"createdAt\": 1530256584000\n" +
                "    }\n" +
                "  ]\n" +
                "}"
    }

    /**
     * Returns ten entries that cycle through COMPLETED (id 5), CANCELED (id 4) and REJECTED (id 3)
     * three times, then add one more REJECTED entry. REJECTED therefore appears four times and the
     * other two statuses three times each.
     */
    private fun buildMixedStatusBookings(): String {
        // COMPLETED is written as a literal, while CANCELED and REJECTED are taken from
        // BookingStatus. Only the latter two would follow a change to that enum's string form.
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"bookings\": [\n" +
                "    {\n" +
                "      \"id\": 5,\n" +
                "      \"invoiceNumber\": \"13645\",\n" +
                "      \"title\": \"Journey to Sahara\",\n" +
                "      \"totalPrice\": \"1000000\",\n" +
                "      \"status\": \"COMPLETED\",\n" +
                "      \"userName\": \"Demo User\",\n" +
                "      \"userImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"createdAt\": 1528083976000\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 4,\n" +
                "      \"invoiceNumber\": \"13645\",\n" +
                "      \"title\": \"Journey to Sahara\",\n" +
                "      \"totalPrice\": \"1000000\",\n" +
                "      \"status\": \"${BookingStatus.CANCELED}\",\n" +
                "      \"userName\": \"Test User\",\n" +
                "      \"userImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"createdAt\": 1528083979000\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 3,\n" +
                "      \"invoiceNumber\": \"13645\",\n" +
                "      \"title\": \"Journey to Sahara\",\n" +
                "      \"totalPrice\": \"1000000\",\n" +
                "      \"status\": \"${BookingStatus.REJECTED}\",\n" +
                "      \"userName\": \"Test User\",\n" +
                "      \"userImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"createdAt\": 1528083979000\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 5,\n" +
                "      \"invoiceNumber\": \"13645\",\n" +
                "      \"title\": \"Journey to Sahara\",\n" +
                "      \"totalPrice\": \"1000000\",\n" +
                "      \"status\": \"COMPLETED\",\n" +
                "      \"userName\": \"Demo User\",\n" +
                "      \"userImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"createdAt\": 1528083976000\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 4,\n" +
                "      \"invoiceNumber\": \"13645\",\n" +
                "      \"title\": \"Journey to Sahara\",\n" +
                "      \"totalPrice\": \"1000000\",\n" +
                "      \"status\": \"${BookingStatus.CANCELED}\",\n" +
                "      \"userName\": \"Test User\",\n" +
                "      \"userImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"createdAt\": 1528083979000\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 3,\n" +
                "      \"invoiceNumber\": \"13645\",\n" +
                "      \"title\": \"Journey to Sahara\",\n" +
                "      \"totalPrice\": \"1000000\",\n" +
                "      \"status\": \"${BookingStatus.REJECTED}\",\n" +
                "      \"userName\": \"Test User\",\n" +
                "      \"userImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"createdAt\": 1528083979000\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 5,\n" +
                "      \"invoiceNumber\": \"13645\",\n" +
                "      \"title\": \"Journey to Sahara\",\n" +
                "      \"totalPrice\": \"1000000\",\n" +
                "      \"status\": \"COMPLETED\",\n" +
                "      \"userName\": \"Demo User\",\n" +
                "      \"userImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"createdAt\": 1528083976000\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 4,\n" +
                "      \"invoiceNumber\": \"13645\",\n" +
                "      \"title\": \"Journey to Sahara\",\n" +
                "      \"totalPrice\": \"1000000\",\n" +
                "      \"status\": \"${BookingStatus.CANCELED}\",\n" +
                "      \"userName\": \"Test User\",\n" +
                "      \"userImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"createdAt\": 1528083979000\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 3,\n" +
                "      \"invoiceNumber\": \"13645\",\n" +
                "      \"title\": \"Journey to Sahara\",\n" +
                "      \"totalPrice\": \"1000000\",\n" +
                "      \"status\": \"${BookingStatus.REJECTED}\",\n" +
                "      \"userName\": \"Test User\",\n" +
                "      \"userImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"createdAt\": 1528083979000\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 3,\n" +
                "      \"invoiceNumber\": \"13645\",\n" +
                "      \"title\": \"Journey to Sahara\",\n" +
                "      \"totalPrice\": \"1000000\",\n" +
                "      \"status\": \"${BookingStatus.REJECTED}\",\n" +
                "      \"userName\": \"Test User\",\n" +
                "      \"userImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"createdAt\": 1528083979000\n" +
                "    }\n" +
                "  ]\n" +
                "}"
    }

    /**
     * Does nothing with the key or value, so this mock's responses cannot be altered at runtime.
     */
    override fun configure(key: String, value: Any) {

    }

    /**
     * Reports the name of MockHandler's BOOKINGLISTUSER constant. The getter recomputes it on
     * every read, but the result is always the same text.
     */
    override val className: String get() {
        return MockHandler.BOOKINGLISTUSER.name
    }

    /**
     * Returns two CANCELED entries, both with id 3, carrying seller fields. It is served for
     * statuses other than WAITINGPAYMENT and the combined text when the page is outside 0..3, so
     * later pages of that filter switch from user fields to seller fields.
     */
    private fun buildCanceledBookings(): String {
        // The status here is the literal "CANCELED" rather than a template on BookingStatus,
        // unlike the CANCELED entries in the mixed list.
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"bookings\": [\n" +
                "    {\n" +
                "      \"id\": 3,\n" +
                "      \"invoiceNumber\": \"13645\",\n" +
                "      \"title\": \"Journey to Sahara\",\n" +
                "      \"totalPrice\": \"1000000\",\n" +
                "      \"status\": \"CANCELED\",\n" +
                "      \"sellerName\": \"Demo Seller\",\n" +
                "      \"sellerImgUrl\": \"https://images.example/seller_avatar.png\",\n" +
                "      \"createdAt\": 1530256584000\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 3,\n" +
                "      \"invoiceNumber\": \"13645\",\n" +
                "      \"title\": \"Journey to Sahara\",\n" +
                "      \"totalPrice\": \"1000000\",\n" +
                "      \"status\": \"CANCELED\",\n" +
                "      \"sellerName\": \"Test Seller\",\n" +
                "      \"sellerImgUrl\": \"https://images.example/seller_avatar.png\",\n" +
                "      \"createdAt\": 1530256584000\n" +
                "    }\n" +
                "  ]\n" +
                "}"
    }

    /**
     * Produces the error shape for this mock: status holds the text "500" and statusCode holds a
     * message string. This is the reverse of the success bodies, where status is "OK" and
     * statusCode is the number 200.
     */
    private fun buildServerError(): String {
        // Both keys hold strings here, so a reader that expects statusCode to be a number gets a
        // string on this path.
        return "{\n" +
                "  \"status\": \"500\",\n" +
                "  \"statusCode\": \"Server Problem\"\n" +
                "}"
    }
}
