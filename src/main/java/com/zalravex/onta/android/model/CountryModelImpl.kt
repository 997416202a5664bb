/*
 * Holds a country as a Localization. The JSON code goes into language and the JSON name into
 * country. Only those two strings are parceled, written and read in that order, and the
 * companion's creator rebuilds instances from them.
 */
package com.zalravex.onta.android.model

import android.os.Parcel
import android.os.Parcelable
import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.common.models.Localization
import org.json.JSONObject

class CountryModelImpl : Localization, Parcelable {

    /**
     * Set by the property initializer, which runs before the body of each secondary constructor,
     * so the JSON constructor can already use it; it is never parceled.
     */
    private val jsonHelper = JsonReader.getInstance()

    constructor(): super()

    constructor(parcel: Parcel) : this() {
        language = parcel.readString()
        country = parcel.readString()
    }

    /**
     * Takes the two attributes through the shared reader held in jsonHelper.
     */
    constructor(json: JSONObject) : this() {

        language = jsonHelper.getStringAttribute(json, "code")
        country = jsonHelper.getStringAttribute(json, "name")
    }

    //region [Parcelable Implementation]
    companion object {
        /**
         * Static field that the platform reads when rebuilding a CountryModelImpl from a parcel.
         */
        @JvmField @Suppress("UNUSED")
        val CREATOR = CountryModelCreator()
    }

    class CountryModelCreator: Parcelable.Creator<CountryModelImpl> {
        override fun createFromParcel(parcel: Parcel): CountryModelImpl {
            return createInstance(parcel)
        }

        override fun newArray(size: Int): Array<CountryModelImpl?> {
            return createArray(size)
        }

        fun createInstance(parcel: Parcel): CountryModelImpl {
            return CountryModelImpl(parcel)
        }

        fun createArray(size: Int): Array<CountryModelImpl?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        parcel.writeString(language)
        parcel.writeString(country)
    }

    override fun describeContents(): Int {
        return 0
    }
    //endregion
}
