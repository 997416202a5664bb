/*
 * Holds an image as a Rating. The JSON constructor sets only id and puts the full image address
 * into comment. The parcel path carries id, targetId, comment and score in that order, and the
 * companion's creator rebuilds instances from it.
 */
package com.zalravex.onta.android.model

import android.os.Parcel
import android.os.Parcelable
import com.zalravex.onta.android.dialog.ImageHelper
import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.common.models.Rating
import org.json.JSONObject

class ImageModelImpl: Rating, Parcelable {


    constructor(): super()

    constructor(json: JSONObject): this() {
        JsonReader.getInstance().let {
            id = it.getLongAttribute(json,"id")

            // The address is the ImageHelper baseUrl followed directly by the JSON url value;
            // nothing is inserted between them, so any separator must already be part of one of
            // the two strings.
            ImageHelper.getInstance().also { helper->
                comment = helper.baseUrl+JsonReader.getInstance().getStringAttribute(json,"url") //comment
            }

        }
    }

    constructor(parcel: Parcel): this() {
        // The reads use readLong, so the three numeric fields always come back non-null.
        id = parcel.readLong()
        targetId = parcel.readLong()
        comment = parcel.readString()
        score = parcel.readLong()
    }

    //region [Parcelable Implementation]
    companion object {
        /**
         * Static field that the platform reads when rebuilding an ImageModelImpl from a parcel.
         */
        @JvmField
        @Suppress("UNUSED")
        val CREATOR = ImageModelCreator()
    }

    class ImageModelCreator : Parcelable.Creator<ImageModelImpl> {
        override fun createFromParcel(parcel: Parcel): ImageModelImpl {
            return createInstance(parcel)
        }

        override fun newArray(size: Int): Array<ImageModelImpl?> {
            return createArray(size)
        }

        fun createInstance(parcel: Parcel): ImageModelImpl {
            return ImageModelImpl(parcel)
        }

        fun createArray(size: Int): Array<ImageModelImpl?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Null numbers are written as 0. For example, an image built from JSON has no targetId or
     * score, and both come back as 0 after parceling.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id ?: 0)
        parcel.writeLong(targetId ?: 0)
        parcel.writeString(comment)
        parcel.writeLong(score ?: 0)
    }

    override fun describeContents(): Int {
        return 0
    }
    //endregion
}
