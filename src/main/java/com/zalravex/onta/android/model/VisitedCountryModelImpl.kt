/*
 * Holds a visited country's id and name plus its pivot object parsed as a UserCountryModelImpl,
 * built from JSON or a Parcel.
 */
package com.zalravex.onta.android.model

import android.os.Parcel
import android.os.Parcelable
import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.common.models.Section
import org.json.JSONObject

class VisitedCountryModelImpl() : Section(), Parcelable {

    private val parser = JsonReader.getInstance()

    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Long::class.java.classLoader) as? Long
        label = parcel.readString()
        // readValue needs UserCountryModelImpl's class loader to find its CREATOR when rebuilding
        // the nested country.
        item = parcel.readValue(UserCountryModelImpl::class.java.classLoader) as? UserCountryModelImpl
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(label)
        // writeValue writes the item as a Parcelable tagged with its class name, matching
        // readValue above; a null item stays null.
        parcel.writeValue(item)
    }

    constructor(json: JSONObject) : this() {
        id = parser.getLongAttribute(json, "id")
        label = parser.getStringAttribute(json, "name")
        // A missing pivot still yields an item, parsed from an empty JSONObject.
        val pivotJSON = parser.getJsonObjectAttribute(json, "pivot") ?: JSONObject()
        item = UserCountryModelImpl(pivotJSON)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VisitedCountryModelImpl> {
        override fun createFromParcel(parcel: Parcel): VisitedCountryModelImpl {
            return VisitedCountryModelImpl(parcel)
        }

        override fun newArray(size: Int): Array<VisitedCountryModelImpl?> {
            return arrayOfNulls(size)
        }
    }
}
