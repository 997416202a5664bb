/*
 * Builds a FilterOption with a type, a numeric id and a value, either from a JSON object with
 * those same keys or from a Parcel, and can write it back to a Parcel. The two parcel methods must
 * keep type, id and value in the same order.
 */
package com.zalravex.onta.android.network.responses.responseModels

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator
import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.common.networks.responses.entities.FilterOption
import org.json.JSONObject

class TransportationTypeResponseModelImpl : FilterOption, Parcelable {

    constructor(): super()

    constructor(inparcel: Parcel): this() {
        // this will be used to read the data back from Parcel object
        type = inparcel.readString()
        // id is written with writeValue, so a null id reads back as null. The safe cast also turns
        // any non-Long value into null.
        id = inparcel.readValue(Long::class.java.classLoader) as? Long
        value = inparcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeValue(id)
        parcel.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Creator<TransportationTypeResponseModelImpl> {
        override fun createFromParcel(parcel: Parcel): TransportationTypeResponseModelImpl {
            return TransportationTypeResponseModelImpl(parcel)
        }

        override fun newArray(size: Int): Array<TransportationTypeResponseModelImpl?> {
            return arrayOfNulls(size)
        }
    }

    constructor(jsonObject: JSONObject): this() {
        val helper = JsonReader.getInstance()
        type = helper.getStringAttribute(jsonObject, "type")
        id = helper.getLongAttribute(jsonObject, "id")
        value = helper.getStringAttribute(jsonObject, "value")
    }
}
