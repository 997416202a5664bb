/*
 * Holds a country code and a user id, read from the countryCode and userId attributes in JSON, and
 * parcelled as label then id.
 */
package com.zalravex.onta.android.model

import android.os.Parcel
import android.os.Parcelable
import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.common.models.Tag
import org.json.JSONObject

class UserCountryModelImpl() : Tag(), Parcelable {

    private val parser = JsonReader.getInstance()

    /**
     * Must read label then id, the order writeToParcel writes them; readValue keeps a null id
     * null.
     */
    constructor(parcel: Parcel) : this() {
        label = parcel.readString()
        id = parcel.readValue(Long::class.java.classLoader) as? Long
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(label)
        parcel.writeValue(id)
    }

    constructor(json: JSONObject) : this() {
        label = parser.getStringAttribute(json, "countryCode")
        // The user id sits in the id slot, not a dedicated field.
        id = parser.getLongAttribute(json, "userId")

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserCountryModelImpl> {
        override fun createFromParcel(parcel: Parcel): UserCountryModelImpl {
            return UserCountryModelImpl(parcel)
        }

        override fun newArray(size: Int): Array<UserCountryModelImpl?> {
            return arrayOfNulls(size)
        }
    }
}
