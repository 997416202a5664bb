/*
 * Links a user to an interest: userId fills key and interestId fills count, and both travel
 * through a Parcel as primitives.
 */
package com.zalravex.onta.android.model

import android.os.Parcel
import android.os.Parcelable
import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.common.models.ValueRecord
import org.json.JSONObject

class UserInterestModelImpl() : ValueRecord(), Parcelable {

    private val parser = JsonReader.getInstance()

    constructor(parcel: Parcel) : this() {
        // Reads the long, then the int, matching writeToParcel's order.
        key = parcel.readLong()
        count = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        // A null key or count is written as 0, so a round trip turns a missing value into 0.
        parcel.writeLong(key ?: 0L)
        parcel.writeInt(count ?: 0)
    }

    constructor(json: JSONObject) : this() {
        key = parser.getLongAttribute(json, "userId")
        count = parser.getIntAttribute(json, "interestId")

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserInterestModelImpl> {
        override fun createFromParcel(parcel: Parcel): UserInterestModelImpl {
            return UserInterestModelImpl(parcel)
        }

        override fun newArray(size: Int): Array<UserInterestModelImpl?> {
            return arrayOfNulls(size)
        }
    }
}
