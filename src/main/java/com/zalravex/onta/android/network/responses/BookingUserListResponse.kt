/*
 * Follows the same flow as the seller list, for a user's bookings: the constructor keeps the raw
 * "bookings" array after the shared parser runs, and each read of bookingModels builds new models
 * from it, with an empty list when the array is null. The displayed name here comes from
 * "userName" through the reader instead of "sellerName".
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.ImageHelper
import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.android.model.BookingModelImpl
import com.zalravex.onta.android.network.responses.responseModels.BookingSellerResponseModelImpl
import com.zalravex.onta.common.models.enums.BookingStatus
import com.zalravex.onta.common.networks.responses.BookingListResponse
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class BookingUserListResponse : BookingListResponse {

    private var bookings: JSONArray? = null

    constructor()

    constructor(response: JSONObject) : this() {
        ResponseParser.getInstance().parseResponse(this, response)

        bookings = JsonReader.getInstance().getJsonArrayAttribute(response, "bookings")
    }

    val bookingModels: List<BookingSellerResponseModelImpl>
        get() {
            val jsonHelper = JsonReader.getInstance()

            val models: MutableList<BookingSellerResponseModelImpl> = ArrayList()

            // A non-object element throws inside getJSONObject and is logged; the loop continues,
            // so only that booking is dropped.
            for (i in 0 until (bookings?.length() ?: 0)) try {
                val model = BookingSellerResponseModelImpl()
                val booking = bookings?.getJSONObject(i) ?: JSONObject()
                model.booking = BookingModelImpl()
                model.booking?.id = booking.optLong("id")
                model.booking?.code = booking.optString("invoiceNumber")
                model.booking?.firstName = booking.optString("totalPrice")
                // Exact name match against BookingStatus constants; a missing status arrives as an
                // empty string and so yields null.
                model.booking?.status =
                    booking.optString("status")?.let { s -> BookingStatus.values().firstOrNull { it.name == s } }
                model.booking?.userId = booking.optLong("createdAt")
                model.title = booking.optString("title")
                model.sellerName = jsonHelper.getStringAttribute(booking, "userName")
                val photoUrl = jsonHelper.getStringAttribute(booking, "profilePhoto")
                // A blank photo path leaves the URL empty; otherwise the base URL is prefixed,
                // e.g. a path "p/1.jpg" becomes the base followed by "p/1.jpg".
                model.sellerImgUrl =
                    if (photoUrl.isBlank()) "" else ImageHelper.getInstance().baseUrl + photoUrl
                models.add(model)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return models
        }
}
