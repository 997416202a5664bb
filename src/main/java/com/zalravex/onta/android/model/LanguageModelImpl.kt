/*
 * Stores a user and language pair in an inherited range, with min holding the JSON "userId" and
 * max holding "languageId", and converts the pair to and from an Android Parcel.
 */
package com.zalravex.onta.android.model

import android.os.Parcel
import android.os.Parcelable
import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.common.models.Range
import org.json.JSONObject

class LanguageModelImpl() : Range(), Parcelable {

    private val jsonReader : JsonReader = JsonReader.getInstance()

    constructor(parcel: Parcel) : this() {
        min = parcel.readLong()
        max = parcel.readLong()
    }

    constructor(json: JSONObject) : this(){
        min = jsonReader.getLongAttribute(json, "userId")
        max = jsonReader.getLongAttribute(json, "languageId")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null min or max is written as 0, so after a Parcel round trip a missing id comes back
        // as 0 rather than null.
        parcel.writeLong(min?:0)
        parcel.writeLong(max?:0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LanguageModelImpl> {
        override fun createFromParcel(parcel: Parcel): LanguageModelImpl {
            return LanguageModelImpl(parcel)
        }

        override fun newArray(size: Int): Array<LanguageModelImpl?> {
            return arrayOfNulls(size)
        }
    }
}
