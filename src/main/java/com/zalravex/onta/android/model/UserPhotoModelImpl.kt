/*
 * Holds a user photo built from JSON or a Parcel: the photo id in id, the owner in accountId, the
 * full image URL in reference and the creation time in amount.
 */
package com.zalravex.onta.android.model

import android.os.Parcel
import android.os.Parcelable
import com.zalravex.onta.android.dialog.ImageHelper
import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.common.models.Transaction
import org.json.JSONObject

class UserPhotoModelImpl() : Transaction(), Parcelable {

    private val parser = JsonReader.getInstance()

    /**
     * Reads the four slots in writeToParcel's order; readValue keeps nulls null.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Long::class.java.classLoader) as? Long
        accountId = parcel.readValue(Long::class.java.classLoader) as? Long
        reference = parcel.readString()
        amount = parcel.readValue(Long::class.java.classLoader) as? Long
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeValue(accountId)
        parcel.writeString(reference)
        parcel.writeValue(amount)
    }

    constructor(json: JSONObject) : this() {
        id = parser.getLongAttribute(json, "id")
        accountId = parser.getLongAttribute(json, "userId")
        val photoPath = parser.getStringAttribute(json, "photoPath")
        // reference keeps the full URL, base URL plus photoPath, so it is parcelled and read back
        // without prefixing again.
        reference = ImageHelper.getInstance().baseUrl + photoPath
        // The dateCreated attribute is kept as a long in amount.
        amount = parser.getLongAttribute(json, "dateCreated")

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserPhotoModelImpl> {
        override fun createFromParcel(parcel: Parcel): UserPhotoModelImpl {
            return UserPhotoModelImpl(parcel)
        }

        override fun newArray(size: Int): Array<UserPhotoModelImpl?> {
            return arrayOfNulls(size)
        }
    }
}
