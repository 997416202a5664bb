/*
 * Answers seller booking-list requests with fixed JSON text in place of a network call, choosing
 * the body from the request's booking status and page number. respond is the only entry point: it
 * checks the request type, compares the status string with BookingStatus values, and hands off to
 * one of the private builders, each returning a raw string literal. Builders that take status and
 * pageNo splice them into every entry's status and title, so pages can be told apart; the others
 * return the same body on every call. No state is kept between calls.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.models.enums.BookingStatus
import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.SellerBookingListRequest

/**
 * Implements MockResponder; it identifies itself through className and produces bodies only
 * through respond.
 */
class BookingListMockResponder : MockResponder {

    /**
     * Accepts any key and value and discards them, so nothing can tune the responses at runtime;
     * changing the mock data means editing the literals below.
     */
    override fun configure(key: String, value: Any) {
    }

    /**
     * Computed on each read from the name of MockHandler.BOOKINGLISTSELLER, so renaming that
     * constant changes this value too.
     */
    override val className: String get() = MockHandler.BOOKINGLISTSELLER.name

    /**
     * Returns a JSON string for any BaseRequest; only a SellerBookingListRequest gets booking
     * data, and every other request gets the error body.
     */
    override fun respond(request: BaseRequest): String {
        // The is-check smart-casts request, which is what lets the branches below read
        // bookingStatus and pageNo.
        if (request is SellerBookingListRequest) {
            // Branches are tried top to bottom and compare plain strings, so a status must equal
            // BookingStatus.X.toString() exactly, case included; a status matching none of the
            // four falls through to else.
            when {
                // Pages 0 through 3 get the ten-entry list, and any other page, negative ones
                // included, gets the four-entry list. For example, pageNo 2 yields ten entries
                // whose titles end in 2, while pageNo 4 yields four entries whose titles end in 4.
                request.bookingStatus == BookingStatus.REQUESTED.toString() ->
                    return if (0 > request.pageNo || 3 < request.pageNo) {
                        buildShortBookingList(request.bookingStatus, request.pageNo)
                    } else {
                        buildBookingList(request.bookingStatus, request.pageNo)
                    }
                // Same page rule as REQUESTED; only the status text spliced into each entry
                // differs.
                request.bookingStatus == BookingStatus.ACCEPTED.toString() ->
                    return if (0 > request.pageNo || 3 < request.pageNo) {
                        buildShortBookingList(request.bookingStatus, request.pageNo)
                    } else {
                        buildBookingList(request.bookingStatus, request.pageNo)
                    }
                // REJECTED and CANCELED ignore pageNo, so every page returns the same two entries.
                request.bookingStatus == BookingStatus.REJECTED.toString() ->
                    return buildRejectedBookings()
                request.bookingStatus == BookingStatus.CANCELED.toString() ->
                    return buildCanceledBookings()
                else -> return if (0 > request.pageNo || 3 < request.pageNo) {
                    // For an unmatched status, an out-of-range page such as -1 or 4 returns the
                    // canceled list, while pages 0 to 3 return the mixed list.
                    buildCanceledBookings()
                } else {
                    buildMixedBookings()
                }
            }
        } else {
            // A request of any other type gets the error body as an ordinary return value rather
            // than a thrown exception.
            return buildServerError()
        }
    }

    /**
     * Builds ten entries that alternate between two titles, each suffixed with pageNo, with every
     * status set to the given text. status is spliced in without escaping, so it must not contain
     * quotes or backslashes for the result to stay valid JSON.
     */
    private fun buildBookingList(status: String, pageNo: Long): String {
        // The raw string is not trimmed, so its indentation is returned exactly as written; that
        // whitespace sits between JSON tokens and does not change the parsed data.
        return """{
  "status": "OK",
  "statusCode": 200,
  "bookings": [
    {
      "id": 1,
      "invoiceNumber": "13645",
      "title": "Journey to Ujung Kulon $pageNo",
      "totalPrice": "1000000",
      "status": "$status",
      "userName": "Jane Doe",
      "userImgUrl": "http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg",
      "createdAt": 1528083976000
    },
    {
      "id": 1,
      "invoiceNumber": "13645",
      "title": "Journey to Sahara $pageNo",
      "totalPrice": "1000000",
      "status": "$status",
      "userName": "John Roe",
      "userImgUrl": "http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg",
      "createdAt": 1528083979000
    },
    {
      "id": 1,
      "invoiceNumber": "13645",
      "title": "Journey to Ujung Kulon $pageNo",
      "totalPrice": "1000000",
      "status": "$status",
      "userName": "Jane Doe",
      "userImgUrl": "http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg",
      "createdAt": 1528083976000
    },
    {
      "id": 1,
      "invoiceNumber": "13645",
      "title": "Journey to Sahara $pageNo",
      "totalPrice": "1000000",
      "status": "$status",
      "userName": "John Roe",
      "userImgUrl": "http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg",
      "createdAt": 1528083979000
    },
    {
      "id": 1,
      "invoiceNumber": "13645",
      "title": "Journey to Ujung Kulon $pageNo",
      "totalPrice": "1000000",
      "status": "$status",
      "userName": "Jane Doe",
      "userImgUrl": "http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg",
      "createdAt": 1528083976000
    },
    {
      "id": 1,
      "invoiceNumber": "13645",
      "title": "Journey to Sahara $pageNo",
      "totalPrice": "1000000",
      "status": "$status",
      "userName": "John Roe",
      "userImgUrl": "http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg",
      "createdAt": 1528083979000
    },
    {
      "id": 1,
      "invoiceNumber": "13645",
      "title": "Journey to Ujung Kulon $pageNo",
      "totalPrice": "1000000",
      "status": "$status",
      "userName": "Jane Doe",
      "userImgUrl": "http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg",
      "createdAt": 1528083976000
    },
    {
      "id": 1,
      "invoiceNumber": "13645",
      "title": "Journey to Sahara $pageNo",
      "totalPrice": "1000000",
      "status": "$status",
      "userName": "John Roe",
      "userImgUrl": "http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg",
      "createdAt": 1528083979000
    },
    {
      "id": 1,
      "invoiceNumber": "13645",
      "title": "Journey to Ujung Kulon $pageNo",
      "totalPrice": "1000000",
      "status": "$status",
      "userName": "Jane Doe",
      "userImgUrl": "http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg",
      "createdAt": 1528083976000
    },
    {
      "id": 1,
      "invoiceNumber": "13645",
      "title": "Journey to Sahara $pageNo",
      "totalPrice": "1000000",
      "status": "$status",
      "userName": "John Roe",
      "userImgUrl": "http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg",
      "createdAt": 1528083979000
    }
  ]
}"""
    }

    /**
     * Produces the same entries as the first four of buildBookingList, with the same status and
     * pageNo splicing, and respond uses it for pages outside 0 to 3.
     */
    private fun buildShortBookingList(status: String, pageNo: Long): String {
        return """{
  "status": "OK",
  "statusCode": 200,
  "bookings": [
    {
      "id": 1,
      "invoiceNumber": "13645",
      "title": "Journey to Ujung Kulon $pageNo",
      "totalPrice": "1000000",
      "status": "$status",
      "userName": "Jane Doe",
      "userImgUrl": "http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg",
      "createdAt": 1528083976000
    },
    {
      "id": 1,
      "invoiceNumber": "13645",
      "title": "Journey to Sahara $pageNo",
      "totalPrice": "1000000",
      "status": "$status",
      "userName": "John Roe",
      "userImgUrl": "http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg",
      "createdAt": 1528083979000
    },
    {
      "id": 1,
      "invoiceNumber": "13645",
      "title": "Journey to Ujung Kulon $pageNo",
      "totalPrice": "1000000",
      "status": "$status",
      "userName": "Jane Doe",
      "userImgUrl": "http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg",
      "createdAt": 1528083976000
    },
    {
      "id": 1,
      "invoiceNumber": "13645",
      "title": "Journey to Sahara $pageNo",
      "totalPrice": "1000000",
      "status": "$status",
      "userName": "John Roe",
      "userImgUrl": "http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg",
      "createdAt": 1528083979000
    }
  ]
}""";
    }

    /**
     * Ten entries with fixed statuses, cycling COMPLETED, CANCELED and REJECTED three times and
     * ending with one more REJECTED; each id follows its status (5, 4 or 3), so ids repeat.
     * CANCELED and REJECTED come from BookingStatus.toString(), whereas COMPLETED is literal text.
     */
    private fun buildMixedBookings(): String {
        return """{
  "status": "OK",
  "statusCode": 200,
  "bookings": [
    {
      "id": 5,
      "invoiceNumber": "13645",
      "title": "Journey to Sahara",
      "totalPrice": "1000000",
      "status": "COMPLETED",
      "userName": "Jane Doe",
      "userImgUrl": "http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg",
      "createdAt": 1528083976000
    },
    {
      "id": 4,
      "invoiceNumber": "13645",
      "title": "Journey to Sahara",
      "totalPrice": "1000000",
      "status": "${BookingStatus.CANCELED}",
      "userName": "John Roe",
      "userImgUrl": "http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg",
      "createdAt": 1528083979000
    },
    {
      "id": 3,
      "invoiceNumber": "13645",
      "title": "Journey to Sahara",
      "totalPrice": "1000000",
      "status": "${BookingStatus.REJECTED}",
      "userName": "John Roe",
      "userImgUrl": "http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg",
      "createdAt": 1528083979000
    },
    {
      "id": 5,
      "invoiceNumber": "13645",
      "title": "Journey to Sahara",
      "totalPrice": "1000000",
      "status": "COMPLETED",
      "userName": "Jane Doe",
      "userImgUrl": "http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg",
      "createdAt": 1528083976000
    },
    {
      "id": 4,
      "invoiceNumber": "13645",
      "title": "Journey to Sahara",
      "totalPrice": "1000000",
      "status": "${BookingStatus.CANCELED}",
      "userName": "John Roe",
      "userImgUrl": "http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg",
      "createdAt": 1528083979000
    },
    {
      "id": 3,
      "invoiceNumber": "13645",
      "title": "Journey to Sahara",
      "totalPrice": "1000000",
      "status": "${BookingStatus.REJECTED}",
      "userName": "John Roe",
      "userImgUrl": "http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg",
      "createdAt": 1528083979000
    },
    {
      "id": 5,
      "invoiceNumber": "13645",
      "title": "Journey to Sahara",
      "totalPrice": "1000000",
      "status": "COMPLETED",
      "userName": "Jane Doe",
      "userImgUrl": "http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg",
      "createdAt": 1528083976000
    },
    {
      "id": 4,
      "invoiceNumber": "13645",
      "title": "Journey to Sahara",
      "totalPrice": "1000000",
      "status": "${BookingStatus.CANCELED}",
      "userName": "John Roe",
      "userImgUrl": "http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg",
      "createdAt": 1528083979000
    },
    {
      "id": 3,
      "invoiceNumber": "13645",
      "title": "Journey to Sahara",
      "totalPrice": "1000000",
      "status": "${BookingStatus.REJECTED}",
      "userName": "John Roe",
      "userImgUrl": "http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg",
      "createdAt": 1528083979000
    },
    {
      "id": 3,
      "invoiceNumber": "13645",
      "title": "Journey to Sahara",
      "totalPrice": "1000000",
      "status": "${BookingStatus.REJECTED}",
      "userName": "John Roe",
      "userImgUrl": "http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg",
      "createdAt": 1528083979000
    }
  ]
}"""
    }

    /**
     * Two entries with id 3 and the status written literally as REJECTED; because the text is not
     * taken from BookingStatus, changing that enum's toString would leave this body unchanged.
     */
    private fun buildRejectedBookings(): String {
        return """{
  "status": "OK",
  "statusCode": 200,
  "bookings": [
    {
      "id": 3,
      "invoiceNumber": "13645",
      "title": "Journey to Sahara",
      "totalPrice": "1000000",
      "status": "REJECTED",
      "userName": "Jane Doe",
      "userImgUrl": "http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg",
      "createdAt": 1528083976000
    },
    {
      "id": 3,
      "invoiceNumber": "13645",
      "title": "Journey to Sahara",
      "totalPrice": "1000000",
      "status": "REJECTED",
      "userName": "John Roe",
      "userImgUrl": "http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg",
      "createdAt": 1528083979000
    }
  ]
}"""
    }

    /**
     * Same shape as buildRejectedBookings but with id 4 and literal CANCELED; respond also reaches
     * it from its else branch for pages outside 0 to 3.
     */
    private fun buildCanceledBookings(): String {
        return """{
  "status": "OK",
  "statusCode": 200,
  "bookings": [
    {
      "id": 4,
      "invoiceNumber": "13645",
      "title": "Journey to Sahara",
      "totalPrice": "1000000",
      "status": "CANCELED",
      "userName": "Jane Doe",
      "userImgUrl": "http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg",
      "createdAt": 1528083976000
    },
    {
      "id": 4,
      "invoiceNumber": "13645",
      "title": "Journey to Sahara",
      "totalPrice": "1000000",
      "status": "CANCELED",
      "userName": "John Roe",
      "userImgUrl": "http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg",
      "createdAt": 1528083979000
    }
  ]
}"""
    }

    /**
     * Unlike the success bodies, statusCode here is a JSON string and there is no bookings array,
     * so whatever parses this body has to accept both shapes.
     */
    private fun buildServerError(): String {
        return """{
  "status": "500",
  "statusCode": "Server Problem"
}"""
    }

}
