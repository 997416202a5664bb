/*
 * Makes a ProfileRequest Parcelable without carrying any of its data.
 */
package com.zalravex.onta.android.network.responses.responseModels

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator
import com.zalravex.onta.common.networks.responses.entities.ProfileRequest

class WishlistResponseModelImpl: ProfileRequest, Parcelable {

    constructor(): super()

    constructor(inparcel: Parcel): this() {
        // this will be used to read the data back from Parcel object
    }

    /**
     * Nothing is written, and the Parcel constructor reads nothing. An unparceled copy is
     * therefore a fresh no-arg instance with whatever ProfileRequest sets by default.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Creator<WishlistResponseModelImpl> {
        override fun createFromParcel(parcel: Parcel): WishlistResponseModelImpl {
            return WishlistResponseModelImpl(parcel)
        }

        override fun newArray(size: Int): Array<WishlistResponseModelImpl?> {
            return arrayOfNulls(size)
        }
    }
}
