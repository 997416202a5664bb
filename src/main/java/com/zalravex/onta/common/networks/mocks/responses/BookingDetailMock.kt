/*
 * Serves fixed JSON bodies for booking-detail requests. respond checks the request's runtime type.
 * A BookingIdRequest is routed by its bookingId to one of seven private builders, each of which
 * returns a preset JSON string for one booking status. Any other request type gets the error body.
 * No state is kept between calls, configure takes no settings, and className supplies the
 * identifier that links this responder to its MockHandler entry.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.BookingIdRequest

/**
 * Implements MockResponder and declares no fields, so the result of a call never depends on
 * earlier calls.
 */
class BookingDetailMock : MockResponder {

    /**
     * Returns the body as a JSON string. The result depends only on the request's runtime type
     * and, for a BookingIdRequest, its bookingId, so the same id always yields the same text.
     */
    override fun respond(request: BaseRequest): String {
        // The smart cast in the is-branch makes bookingId readable. A request of any other
        // BaseRequest subtype falls through to else and receives errorResponse instead of a
        // booking.
        return when (request) {
            is BookingIdRequest -> {
                // the booking id selects which booking status is mocked
                when(request.bookingId){
                    // Ids are matched against Long literals. The booking.id inside a body does not
                    // always echo the request: id 1 returns a booking with id 3.
                    1L -> requestedResponse()
                    // Id 2 also returns a booking with id 3, the same as id 1.
                    2L -> acceptedResponse()
                    // Id 3 maps to REJECTED, whose booking.id is 3, so the request id and the body
                    // id agree from here through id 6.
                    3L -> rejectedResponse()
                    4L -> canceledResponse()
                    // Id 5 returns COMPLETED with booking id 5.
                    5L -> completedResponse()
                    // Id 6 and every unlisted id (0, negatives, 7 and above) all report
                    // WAITINGPAYMENT with booking id 6. Only the else branch adds virtualAccount,
                    // so an id such as 7 is needed to get that variant.
                    6L -> waitingPaymentResponse()
                    else -> waitingPaymentAccountResponse()
                }
            }
            else -> errorResponse()
        }
    }

    /**
     * Both arguments are ignored, so a configuration call has no effect on later responses.
     */
    override fun configure(key: String, value: Any) {
        // this mock takes no parameters
    }

    /**
     * A custom getter that is evaluated on each read instead of being stored. It yields the name
     * of MockHandler.BOOKINGDETAIL.
     */
    override val className: String get() {
        return MockHandler.BOOKINGDETAIL.name
    }

    /**
     * Body for id 1. This body and the ACCEPTED body are the only ones with a bookingUser array,
     * here holding two travelers. Here each traveler's title sits under the key bookingUserTitle.
     */
    private fun requestedResponse(): String {
        // Built by joining literals that each end in \n, which produces indented JSON. When
        // editing a field, keep the escaped quotes and the commas between members. In this body
        // and the ACCEPTED body, createdAt is a quoted string, while the later bodies use a bare
        // number.
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"bookingStatus\": \"REQUESTED\",\n" +
                "  \"sellerName\": \"Sample Seller\",\n" +
                "  \"sellerImgUrl\": \"www.google.com/image.jpg\",\n" +
                "  \"title\": \"Journey to Sahara\",\n" +
                "  \"selectedDate\": \"11 - 20 Juni 2018\",\n" +
                "  \"booking\": {\n" +
                "    \"id\": 3,\n" +
                "    \"invoiceNumber\": \"13645\",\n" +
                "    \"createdAt\": \"1528083976000\",\n" +
                "    \"totalPrice\": \"1000000\",\n" +
                "    \"fullName\": \"Sample Customer\",\n" +
                "    \"email\": \"customer@example.com\",\n" +
                "    \"mobileNumber\": \"080000000000\",\n" +
                "    \"quantity\": 3\n" +
                "  },\n" +
                "  \"bookingUser\": [\n" +
                "    {\n" +
                "      \"id\": 3,\n" +
                "      \"bookingUserTitle\": \"Mr\",\n" +
                "      \"fullName\": \"John Traveler\",\n" +
                "      \"birthDate\": 632106061000,\n" +
                "      \"nationality\": \"Indonesian\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 4,\n" +
                "      \"bookingUserTitle\": \"Mrs\",\n" +
                "      \"fullName\": \"Jane Traveler\",\n" +
                "      \"birthDate\": 716259660000,\n" +
                "      \"nationality\": \"Indonesian\"\n" +
                "    }\n" +
                "  ]\n" +
                "}"
    }

    /**
     * Body for id 2. It matches the REQUESTED body except for bookingStatus and the traveler key,
     * which is title instead of bookingUserTitle.
     */
    private fun acceptedResponse(): String {
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"bookingStatus\": \"ACCEPTED\",\n" +
                "  \"sellerName\": \"Sample Seller\",\n" +
                "  \"sellerImgUrl\": \"www.google.com/image.jpg\",\n" +
                "  \"title\": \"Journey to Sahara\",\n" +
                "  \"selectedDate\": \"11 - 20 Juni 2018\",\n" +
                "  \"booking\": {\n" +
                "    \"id\": 3,\n" +
                "    \"invoiceNumber\": \"13645\",\n" +
                "    \"createdAt\": \"1528083976000\",\n" +
                "    \"totalPrice\": \"1000000\",\n" +
                "    \"fullName\": \"Sample Customer\",\n" +
                "    \"email\": \"customer@example.com\",\n" +
                "    \"mobileNumber\": \"080000000000\",\n" +
                "    \"quantity\": 3\n" +
                "  },\n" +
                "  \"bookingUser\": [\n" +
                "    {\n" +
                "      \"id\": 3,\n" +
                "      \"title\": \"Mr\",\n" +
                "      \"fullName\": \"John Traveler\",\n" +
                "      \"birthDate\": 632106061000,\n" +
                "      \"nationality\": \"Indonesian\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 4,\n" +
                "      \"title\": \"Mrs\",\n" +
                "      \"fullName\": \"Jane Traveler\",\n" +
                "      \"birthDate\": 716259660000,\n" +
                "      \"nationality\": \"Indonesian\"\n" +
                "    }\n" +
                "  ]\n" +
                "}"
    }

    /**
     * Body for id 3. From this body on there is no bookingUser array. booking.id varies by status,
     * while the other booking fields, such as invoiceNumber, totalPrice and quantity, stay the
     * same.
     */
    private fun rejectedResponse(): String {
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"bookingStatus\": \"REJECTED\",\n" +
                "  \"sellerName\": \"Sample Seller\",\n" +
                "  \"sellerImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "  \"title\": \"Journey to Sahara\",\n" +
                "  \"selectedDate\": \"11 - 20 Juni 2018\",\n" +
                "  \"booking\": {\n" +
                "    \"id\": 3,\n" +
                "    \"invoiceNumber\": \"13645\",\n" +
                "    \"createdAt\": 1528083976000,\n" +
                "    \"totalPrice\": \"1000000\",\n" +
                "    \"fullName\": \"Sample Customer\",\n" +
                "    \"email\": \"customer@example.com\",\n" +
                "    \"mobileNumber\": \"080000000000\",\n" +
                "    \"quantity\": 3\n" +
                "  }\n" +
                "}"
    }

    /**
     * Body for id 4. It has the same shape as REJECTED, with bookingStatus CANCELED and booking id
     * 4.
     */
    private fun canceledResponse(): String {
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"bookingStatus\": \"CANCELED\",\n" +
                "  \"sellerName\": \"Sample Seller\",\n" +
                "  \"sellerImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "  \"title\": \"Journey to Sahara\",\n" +
                "  \"selectedDate\": \"11 - 20 Juni 2018\",\n" +
                "  \"booking\": {\n" +
                "    \"id\": 4,\n" +
                "    \"invoiceNumber\": \"13645\",\n" +
                "    \"createdAt\": 1528083976000,\n" +
                "    \"totalPrice\": \"1000000\",\n" +
                "    \"fullName\": \"Sample Customer\",\n" +
                "    \"email\": \"customer@example.com\",\n" +
                "    \"mobileNumber\": \"080000000000\",\n" +
                "    \"quantity\": 3\n" +
                "  }\n" +
                "}"
    }

    /**
     * Body for id 5. It has the same shape as the previous two, with bookingStatus COMPLETED and
     * booking id 5.
     */
    private fun completedResponse(): String {
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"bookingStatus\": \"COMPLETED\",\n" +
                "  \"sellerName\": \"Sample Seller\",\n" +
                "  \"sellerImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "  \"title\": \"Journey to Sahara\",\n" +
                "  \"selectedDate\": \"11 - 20 Juni 2018\",\n" +
                "  \"booking\": {\n" +
                "    \"id\": 5,\n" +
                "    \"invoiceNumber\": \"13645\",\n" +
                "    \"createdAt\": 1528083976000,\n" +
                "    \"totalPrice\": \"1000000\",\n" +
                "    \"fullName\": \"Sample Customer\",\n" +
                "    \"email\": \"customer@example.com\",\n" +
                "    \"mobileNumber\": \"080000000000\",\n" +
                "    \"quantity\": 3\n" +
                "  }\n" +
                "}"
    }

    /**
     * Body for id 6 only. It has the same shape as the previous three and no virtualAccount field.
     */
    private fun waitingPaymentResponse(): String {
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"bookingStatus\": \"WAITINGPAYMENT\",\n" +
                "  \"sellerName\": \"Sample Seller\",\n" +
                "  \"sellerImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "  \"title\": \"Journey to Sahara\",\n" +
                "  \"selectedDate\": \"11 - 20 Juni 2018\",\n" +
                "  \"booking\": {\n" +
                "    \"id\": 6,\n" +
                "    \"invoiceNumber\": \"13645\",\n" +
                "    \"createdAt\": 1528083976000,\n" +
                "    \"totalPrice\": \"1000000\",\n" +
                "    \"fullName\": \"Sample Customer\",\n" +
                "    \"email\": \"customer@example.com\",\n" +
                "    \"mobileNumber\": \"080000000000\",\n" +
                "    \"quantity\": 3\n" +
                "  }\n" +
                "}"
    }

    /**
     * Returned for every id outside 1 to 6. It equals waitingPaymentResponse plus a trailing
     * virtualAccount field. That field is why a comma follows the booking object's closing brace
     * here, unlike the other bodies without bookingUser.
     */
    private fun waitingPaymentAccountResponse(): String {
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"bookingStatus\": \"WAITINGPAYMENT\",\n" +
                "  \"sellerName\": \"Sample Seller\",\n" +
                "  \"sellerImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "  \"title\": \"Journey to Sahara\",\n" +
                "  \"selectedDate\": \"11 - 20 Juni 2018\",\n" +
                "  \"booking\": {\n" +
                "    \"id\": 6,\n" +
                "    \"invoiceNumber\": \"13645\",\n" +
                "    \"createdAt\": 1528083976000,\n" +
                "    \"totalPrice\": \"1000000\",\n" +
                "    \"fullName\": \"Sample Customer\",\n" +
                "    \"email\": \"customer@example.com\",\n" +
                "    \"mobileNumber\": \"080000000000\",\n" +
                "    \"quantity\": 3\n" +
                "  },\n" +
                "  \"virtualAccount\": \"11223344556\"\n" +
                "}"
    }

    /**
     * Returned for any request that is not a BookingIdRequest. It has no booking fields at all.
     * Unlike the booking bodies, status holds a quoted number and statusCode holds text, so code
     * that reads statusCode as a number will not find one here.
     */
    private fun errorResponse(): String {
        return "{\n" +
                "  \"status\": \"500\",\n" +
                "  \"statusCode\": \"Server Problem\"\n" +
                "}"
    }
}
