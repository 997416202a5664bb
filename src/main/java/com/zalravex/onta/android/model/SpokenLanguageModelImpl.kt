/*
 * Holds a spoken language's id and name, plus the nested pivot object parsed into a
 * LanguageModelImpl as its owner, built from JSON or a Parcel.
 */
package com.zalravex.onta.android.model

import android.os.Parcel
import android.os.Parcelable
import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.common.models.LabeledItem
import com.zalravex.onta.common.models.Range
import org.json.JSONObject

class SpokenLanguageModelImpl() : LabeledItem(), Parcelable {

    private val parser = JsonReader.getInstance()

    /**
     * Reads id, label and the nested owner in writeToParcel's order.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        label = parcel.readString()
        owner = parcel.readParcelable<LanguageModelImpl>(LanguageModelImpl::class.java.classLoader)
    }

    constructor(json: JSONObject): this() {
        id = parser.getLongAttribute(json, "id")
        label = parser.getStringAttribute(json, "name")

        // A missing pivot object still yields an owner, parsed from an empty JSONObject.
        val pivotJSON = parser.getJsonObjectAttribute(json, "pivot") ?: JSONObject()
        owner = LanguageModelImpl(pivotJSON)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null id or label is written as 0 or an empty string, so after a round trip neither
        // comes back null.
        parcel.writeLong(id ?: 0L)
        parcel.writeString(label ?: "")
        // A null owner throws TypeCastException; the JSON constructor always sets one.
        val owner1 = owner ?: throw TypeCastException("null cannot be cast to non-null type com.zalravex.onta.android.model.LanguageModelImpl")
        parcel.writeParcelable(owner1 as LanguageModelImpl, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SpokenLanguageModelImpl> {
        override fun createFromParcel(parcel: Parcel): SpokenLanguageModelImpl {
            return SpokenLanguageModelImpl(parcel)
        }

        override fun newArray(size: Int): Array<SpokenLanguageModelImpl?> {
            return arrayOfNulls(size)
        }
    }
}
