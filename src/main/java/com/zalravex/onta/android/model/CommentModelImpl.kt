/*
 * Parcels an Invoice with its id, number, customerId, status, total and balance, and rebuilds it
 * from the parcel through the companion's creator. Every numeric field goes through writeValue and
 * readValue, which keeps null values null across the round trip. Any change to the field list must
 * be made at the same position in writeToParcel and the Parcel constructor.
 */
package com.zalravex.onta.android.model

import android.os.Parcel
import android.os.Parcelable
import com.zalravex.onta.common.models.Invoice

class CommentModelImpl : Invoice, Parcelable {
    constructor(): super()

    constructor(parcel: Parcel): this() {
        id = parcel.readValue(Long::class.java.classLoader) as? Long
        number = parcel.readString()
        customerId = parcel.readValue(Long::class.java.classLoader) as? Long
        // status is an Int here while the other numbers are Long; the read type must match the
        // type written, or the safe cast yields null.
        status = parcel.readValue(Int::class.java.classLoader) as? Int
        total = parcel.readValue(Long::class.java.classLoader) as? Long
        balance = parcel.readValue(Long::class.java.classLoader) as? Long
    }

    //region [Parcelable Implementation]
    companion object {
        /**
         * Static field that the platform reads when rebuilding a CommentModelImpl from a parcel.
         */
        @JvmField @Suppress("UNUSED")
        val CREATOR = CommentModelCreator()
    }

    class CommentModelCreator: Parcelable.Creator<CommentModelImpl> {
        override fun createFromParcel(parcel: Parcel): CommentModelImpl {
            return createInstance(parcel)
        }

        override fun newArray(size: Int): Array<CommentModelImpl?> {
            return createArray(size)
        }

        fun createInstance(parcel: Parcel): CommentModelImpl {
            return CommentModelImpl(parcel)
        }

        fun createArray(size: Int): Array<CommentModelImpl?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Write order is id, number, customerId, status, total, balance, matching the reads in the
     * Parcel constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeValue(id)
        parcel.writeString(number)
        parcel.writeValue(customerId)
        parcel.writeValue(status)
        parcel.writeValue(total)
        parcel.writeValue(balance)
    }

    override fun describeContents(): Int {
        return 0
    }
    //endregion
}
