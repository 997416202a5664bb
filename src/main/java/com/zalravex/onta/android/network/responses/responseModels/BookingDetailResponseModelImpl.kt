/*
 * Builds a booking detail from a server JSON object and passes it between Android components as a
 * Parcelable. The JSON constructor reads the booking, contact fields and selected date from the
 * nested "booking" object. It reads everything else from the top level and fills the base class
 * through its setters. writeToParcel and the Parcel constructor must write and read the same
 * values in the same order. Booking users and halfday dates are filled only by the JSON
 * constructor.
 */
package com.zalravex.onta.android.network.responses.responseModels

import android.os.Parcel
import android.os.Parcelable
import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.android.model.BookingModelImpl
import com.zalravex.onta.android.model.BookingUserModelImpl
import com.zalravex.onta.common.models.enums.BookingStatus
import com.zalravex.onta.common.networks.responses.entities.BookingDetailBase
import org.json.JSONArray
import org.json.JSONObject

class BookingDetailResponseModelImpl() : BookingDetailBase(), Parcelable{
    val bookingUsers: MutableList<BookingUserModelImpl> = mutableListOf()
    private var halfdayDatesJson: JSONArray? = null

    constructor(json: JSONObject) : this() {
        val jsonReader = JsonReader.getInstance()
        // A missing "booking" object becomes an empty one, so the fields below are read from it
        // without a null check.
        val booking = jsonReader.getJsonObjectAttribute(json, "booking") ?: JSONObject()
        setBooking(BookingModelImpl(booking))
        getBooking()?.email = jsonReader.getStringAttribute(booking, "userEmail")
        getBooking()?.lastName = jsonReader.getStringAttribute(booking, "userFullName")
        getBooking()?.phone = jsonReader.getStringAttribute(booking, "userMobileNumber")
        try{
            // valueOf needs the exact constant name; any other string throws, and the catch leaves
            // status as BookingModelImpl set it.
            getBooking()?.status = BookingStatus.valueOf(jsonReader.getStringAttribute(json, "bookingStatus"))
        }catch (ignored: IllegalArgumentException){}

        setTitle(jsonReader.getStringAttribute(json, "title"))
        setSellerName(jsonReader.getStringAttribute(json, "sellerName"))

        val sellerImgUrl = jsonReader.getStringAttribute(json, "sellerImgUrl")
        // A blank value such as "  " is stored as an empty string.
        setSellerImgUrl(if(sellerImgUrl.isBlank()) "" else sellerImgUrl)

        setSelectedDate(jsonReader.getStringAttribute(booking, "selectedDate"))
        setRating(jsonReader.getIntAttribute(json, "rating"))

        val bookingUserArray = jsonReader.getJsonArrayAttribute(json, "bookingUser")
        for(i in 0 until (bookingUserArray?.length() ?: 0)) {
            // A missing array gives no iterations; an entry that is not an object makes
            // getJSONObject throw out of the constructor.
            val currentBookingUser = bookingUserArray?.getJSONObject(i) ?: JSONObject()
            val currentBookingUserModelImpl = BookingUserModelImpl(currentBookingUser)
            bookingUsers.add(currentBookingUserModelImpl)
        }

        setVirtualAccount(jsonReader.getStringAttribute(json, "virtualAccount"))

        // The field must be set before parseHalfdayDates runs, since that method reads it.
        halfdayDatesJson = jsonReader.getJsonArrayAttribute(json, "halfdayDates")
        setHalfdayDates(parseHalfdayDates())

        setCategoryId(jsonReader.getLongAttribute(json, "categoryId"))
    }
    companion object CREATOR : Parcelable.Creator<BookingDetailResponseModelImpl> {
        override fun createFromParcel(parcel: Parcel): BookingDetailResponseModelImpl {
            return BookingDetailResponseModelImpl(parcel)
        }

        override fun newArray(size: Int): Array<BookingDetailResponseModelImpl?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads in the order writeToParcel writes; readValue with as? gives null when a null rating or
     * category id was written.
     */
    constructor(parcel: Parcel) : this() {
        setBooking(parcel.readParcelable<BookingModelImpl>(BookingModelImpl::class.java.classLoader))
        setTitle(parcel.readString())
        setSellerName(parcel.readString())
        setSellerImgUrl(parcel.readString())
        setSelectedDate(parcel.readString())
        setRating(parcel.readValue(Int::class.java.classLoader) as? Int)
        setVirtualAccount(parcel.readString())
        setCategoryId(parcel.readValue(Long::class.java.classLoader) as? Long)
    }

    /**
     * Each entry becomes its toString, so the number 5 turns into "5".
     */
    private fun parseHalfdayDates(): List<String> {
        val halfdays: MutableList<String> = mutableListOf()

        for(i in 0 until (halfdayDatesJson?.length() ?: 0)){
            halfdays.add(halfdayDatesJson?.get(i).toString())
        }
        return halfdays
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The booking must be a non-null BookingModelImpl, or this cast throws.
        parcel.writeParcelable(getBooking() as BookingModelImpl, flags)
        parcel.writeString(getTitle())
        parcel.writeString(getSellerName())
        parcel.writeString(getSellerImgUrl())
        parcel.writeString(getSelectedDate())
        parcel.writeValue(getRating())
        parcel.writeString(getVirtualAccount())
        parcel.writeValue(getCategoryId())
    }

    override fun describeContents(): Int {
        return 0
    }

}
