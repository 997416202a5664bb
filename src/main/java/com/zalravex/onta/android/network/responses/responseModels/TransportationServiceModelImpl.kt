/*
 * Carries a DateRange across Android component boundaries as a Parcelable. writeToParcel and the
 * Parcel constructor handle the same five fields in the same order: dayName and timeZone as
 * strings, and the two hours and duration as nullable boxed values.
 */
package com.zalravex.onta.android.network.responses.responseModels

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator
import com.zalravex.onta.common.models.DateRange

class TransportationServiceModelImpl : DateRange, Parcelable {

    constructor(): super()

    constructor(inparcel: Parcel): this() {
        // this will be used to read the data back from Parcel object
        dayName = inparcel.readString()
        timeZone = inparcel.readString()
        // writeValue/readValue keep null distinct from 0, so an unset startHour, endHour or
        // duration stays null after unparceling.
        startHour = inparcel.readValue(Int::class.java.classLoader) as? Int
        endHour = inparcel.readValue(Int::class.java.classLoader) as? Int
        duration = inparcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(dayName)
        parcel.writeString(timeZone)
        parcel.writeValue(startHour)
        parcel.writeValue(endHour)
        parcel.writeValue(duration)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Creator<TransportationServiceModelImpl> {
        override fun createFromParcel(parcel: Parcel): TransportationServiceModelImpl {
            return TransportationServiceModelImpl(parcel)
        }

        override fun newArray(size: Int): Array<TransportationServiceModelImpl?> {
            return arrayOfNulls(size)
        }
    }

}
