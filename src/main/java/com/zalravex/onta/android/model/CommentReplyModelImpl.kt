/*
 * Parcels a Room with its id, name, capacity, floor and buildingId, and rebuilds it through the
 * companion's creator. The nullable numbers are written with writeValue and read with readValue
 * plus a safe cast to Long, so nulls survive. The write and read orders must stay identical.
 */
package com.zalravex.onta.android.model

import android.os.Parcel
import android.os.Parcelable
import com.zalravex.onta.common.models.Room

class CommentReplyModelImpl : Room, Parcelable {

    constructor(): super()

    constructor(parcel: Parcel): this() {
        id = parcel.readValue(Long::class.java.classLoader) as? Long
        name = parcel.readString()
        // A value that does not come back as a Long, such as one written from a different type, is
        // turned into null by the safe cast instead of throwing.
        capacity = parcel.readValue(Long::class.java.classLoader) as? Long
        floor = parcel.readValue(Long::class.java.classLoader) as? Long
        buildingId = parcel.readValue(Long::class.java.classLoader) as? Long
    }

    //region [Parcelable Implementation]
    companion object {
        /**
         * Static field that the platform reads when rebuilding a CommentReplyModelImpl from a
         * parcel.
         */
        @JvmField @Suppress("UNUSED")
        val CREATOR = CommentReplyModelCreator()
    }

    class CommentReplyModelCreator: Parcelable.Creator<CommentReplyModelImpl> {
        override fun createFromParcel(parcel: Parcel): CommentReplyModelImpl {
            return createInstance(parcel)
        }

        override fun newArray(size: Int): Array<CommentReplyModelImpl?> {
            return createArray(size)
        }

        fun createInstance(parcel: Parcel): CommentReplyModelImpl {
            return CommentReplyModelImpl(parcel)
        }

        fun createArray(size: Int): Array<CommentReplyModelImpl?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Write order is id, name, capacity, floor, buildingId, the same as the reads in the Parcel
     * constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(name)
        parcel.writeValue(capacity)
        parcel.writeValue(floor)
        parcel.writeValue(buildingId)
    }

    override fun describeContents(): Int {
        return 0
    }
    //endregion
}
