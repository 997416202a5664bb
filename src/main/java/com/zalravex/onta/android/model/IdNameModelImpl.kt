/*
 * Carries an id and a label as an Item. It is built from the JSON id and name, or rebuilt from a
 * parcel. Parceling writes plain values with defaults, so nulls do not survive the round trip.
 */
package com.zalravex.onta.android.model

import android.os.Parcel
import android.os.Parcelable
import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.common.models.Item
import org.json.JSONObject

class IdNameModelImpl : Item, Parcelable {
    constructor(): super()

    constructor(parcel: Parcel): this() {
        id = parcel.readLong()
        label = parcel.readString()
    }

    constructor(json: JSONObject) : this() {

        id = JsonReader.getInstance().getLongAttribute(json, "id")
        // The JSON name goes into label.
        label = JsonReader.getInstance().getStringAttribute(json, "name")
    }

    //region [Parcelable Implementation]
    companion object {
        @JvmField @Suppress("UNUSED")
        val CREATOR = IdNameModelCreator()
    }

    /**
     * Creator used through the static CREATOR field to rebuild IdNameModelImpl instances and
     * arrays.
     */
    class IdNameModelCreator: Parcelable.Creator<IdNameModelImpl> {
        override fun createFromParcel(parcel: Parcel): IdNameModelImpl {
            return createInstance(parcel)
        }

        override fun newArray(size: Int): Array<IdNameModelImpl?> {
            return createArray(size)
        }

        fun createInstance(parcel: Parcel): IdNameModelImpl {
            return IdNameModelImpl(parcel)
        }

        fun createArray(size: Int): Array<IdNameModelImpl?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null id comes back as 0 and a null label as an empty string, because the read side has
        // no null marker.
        parcel.writeLong(id ?: 0)
        parcel.writeString(label ?: "")
    }

    override fun describeContents(): Int {
        return 0
    }
    //endregion
}
