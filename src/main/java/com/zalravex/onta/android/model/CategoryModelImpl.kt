/*
 * Carries a category through the Contact2 fields (id, name, type, imageUrl, zipCode). It has only
 * an empty constructor and the parcel path. The creator in the companion object rebuilds instances
 * from what writeToParcel wrote, and both sides must keep the same order.
 */
package com.zalravex.onta.android.model

import android.os.Parcel
import android.os.Parcelable
import com.zalravex.onta.common.models.Contact2

class CategoryModelImpl: Contact2, Parcelable {

    constructor(): super()

    /**
     * Reads in the order writeToParcel writes: id, name, type, imageUrl, zipCode.
     */
    constructor(parcel: Parcel): this() {
        id = parcel.readLong()
        name = parcel.readString()
        type = parcel.readString()
        imageUrl = parcel.readString()
        zipCode = parcel.readString()
    }

    //region [Parcelable Implementation]
    companion object {
        /**
         * Static field that the platform reads when rebuilding a CategoryModelImpl from a parcel.
         */
        @JvmField @Suppress("UNUSED")
        val CREATOR = CategoryModelCreator()
    }

    class CategoryModelCreator: Parcelable.Creator<CategoryModelImpl> {
        override fun createFromParcel(parcel: Parcel): CategoryModelImpl {
            return createInstance(parcel)
        }

        override fun newArray(size: Int): Array<CategoryModelImpl?> {
            return createArray(size)
        }

        fun createInstance(parcel: Parcel): CategoryModelImpl {
            return CategoryModelImpl(parcel)
        }

        fun createArray(size: Int): Array<CategoryModelImpl?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The id is written as a plain long, so a null id comes back as 0 after the round trip,
        // not as null.
        parcel.writeLong(id ?: 0)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeString(imageUrl)
        parcel.writeString(zipCode)
    }

    override fun describeContents(): Int {
        return 0
    }
    //endregion
}
