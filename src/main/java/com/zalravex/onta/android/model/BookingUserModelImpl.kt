/*
 * Models one traveller on a booking. It is built from JSON through the JsonReader singleton, or
 * rebuilt from a parcel written by writeToParcel. Lead flag, remarks and type title are local
 * fields beyond BookingUser. Of these, only lead and remarks travel in the parcel, together with
 * firstName, age, lastName and title.
 */
package com.zalravex.onta.android.model

import android.os.Parcel
import android.os.Parcelable
import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.common.models.BookingUser
import com.zalravex.onta.common.models.enums.BookingUserTitle
import org.json.JSONObject

class BookingUserModelImpl : BookingUser, Parcelable {

    var lead: Boolean = false
    var remarks: String = ""
    /** The traveller's slot in the booking, e.g. "Adult 1"; it is not parceled. */
    var typeTitle: String = ""

    constructor(): super()

    constructor(json: JSONObject): this() {
        JsonReader.getInstance().also {
            id = it.getLongAttribute(json,"id")
            try {
                // An unknown title string makes valueOf throw IllegalArgumentException; it is
                // caught, so this constructor leaves title unassigned.
                title = BookingUserTitle.valueOf(it.getStringAttribute(json,"bookingUserTitle"))
            }catch (ex: IllegalArgumentException){}

            // The JSON fullName, birthDate and nationality go into firstName, age and lastName as
            // written.
            firstName = it.getStringAttribute(json,"fullName")
            age = it.getLongAttribute(json,"birthDate")
            lastName = it.getStringAttribute(json,"nationality")
        }
    }

    constructor(parcel: Parcel): this() {
        // The boolean travels as one byte: 1 for true, 0 for false.
        lead  = parcel.readByte() != 0.toByte()
        firstName = parcel.readString()
        age = parcel.readValue(Long::class.java.classLoader) as? Long
        lastName = parcel.readString()
        // writeToParcel always writes the non-null remarks field, so the value read back is
        // non-null; a parcel written elsewhere with a null here would throw.
        remarks = parcel.readString()!!

        val titleValue = parcel.readInt()

        // The title travels as its enum ordinal, for example the second constant as 1 and no title
        // as -1, which maps back to null. Both sides must use the same order of BookingUserTitle
        // constants.
        title = if(titleValue>=0) BookingUserTitle.values()[titleValue] else null
    }

    //region [Parcelable Implementation]
    companion object {
        @JvmField @Suppress("UNUSED")
        val CREATOR = BookingUserModelCreator()
    }

    class BookingUserModelCreator: Parcelable.Creator<BookingUserModelImpl> {
        override fun createFromParcel(parcel: Parcel): BookingUserModelImpl {
            return createInstance(parcel)
        }

        override fun newArray(size: Int): Array<BookingUserModelImpl?> {
            return createArray(size)
        }

        fun createInstance(parcel: Parcel): BookingUserModelImpl {
            return BookingUserModelImpl(parcel)
        }

        fun createArray(size: Int): Array<BookingUserModelImpl?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * id and typeTitle are not written, so a traveller rebuilt from a parcel has neither set by
     * the parcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if(lead) 1 else 0)
        parcel.writeString(firstName)
        parcel.writeValue(age)
        parcel.writeString(lastName)
        parcel.writeString(remarks)
        parcel.writeInt(title?.ordinal ?: -1)

    }

    override fun describeContents(): Int {
        return 0
    }
    //endregion
}
