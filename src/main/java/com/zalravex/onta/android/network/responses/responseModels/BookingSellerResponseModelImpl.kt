/*
 * Lets a booking seller entry travel as a Parcelable, writing booking, title, seller name and
 * seller image URL and reading them back in that same order.
 */
package com.zalravex.onta.android.network.responses.responseModels

import android.os.Parcel
import android.os.Parcelable
import com.zalravex.onta.android.model.BookingModelImpl
import com.zalravex.onta.common.networks.responses.entities.BookingSellerBase

class BookingSellerResponseModelImpl() : BookingSellerBase(), Parcelable{
    /**
     * Named CREATOR, the companion becomes the static field Android looks up to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<BookingSellerResponseModelImpl> {
        override fun createFromParcel(parcel: Parcel): BookingSellerResponseModelImpl {
            return BookingSellerResponseModelImpl(parcel)
        }

        override fun newArray(size: Int): Array<BookingSellerResponseModelImpl?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Any change to this read order must be matched in writeToParcel.
     */
    constructor(parcel: Parcel) : this() {
        setBooking(parcel.readParcelable<BookingModelImpl>(BookingModelImpl::class.java.classLoader))
        setTitle(parcel.readString())
        setSellerName(parcel.readString())
        setSellerImgUrl(parcel.readString())
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Requires the booking to be a non-null BookingModelImpl; otherwise the cast throws.
        parcel.writeParcelable(getBooking() as BookingModelImpl, flags)
        parcel.writeString(getTitle())
        parcel.writeString(getSellerName())
        parcel.writeString(getSellerImgUrl())
    }

    override fun describeContents(): Int {
        return 0
    }
}
