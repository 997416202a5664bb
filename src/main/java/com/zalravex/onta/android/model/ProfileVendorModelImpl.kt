/*
 * Holds a vendor's business profile in the inherited BookingDetails fields, parsed from JSON or
 * restored from a Parcel. The nested "vendor_position" object is kept in detail as an
 * IdNameModelImpl. The Parcel constructor and writeToParcel share one thirteen-field order.
 */
package com.zalravex.onta.android.model

import android.os.Parcel
import android.os.Parcelable
import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.common.models.BookingDetails
import org.json.JSONObject

class ProfileVendorModelImpl() : BookingDetails(), Parcelable{
    private val jsonReader : JsonReader = JsonReader.getInstance()

    constructor(parcel: Parcel) : this() {
        bookingId = parcel.readValue(Long::class.java.classLoader) as? Long
        userId = parcel.readValue(Long::class.java.classLoader) as? Long
        title = parcel.readString()
        subtitle = parcel.readString()
        count = parcel.readValue(Int::class.java.classLoader) as? Int
        total = parcel.readValue(Int::class.java.classLoader) as? Int
        note = parcel.readString()
        status = parcel.readString()
        code = parcel.readString()
        email = parcel.readString()
        phone = parcel.readString()
        address = parcel.readString()
        detail = parcel.readParcelable(IdNameModelImpl::class.java.classLoader)
    }

    /**
     * The field names do not follow the JSON keys: fax goes to title, businessPhone to subtitle,
     * businessTypeId and vendorPositionId to count and total, and companyName to note. website
     * goes to status, domicileCity to code, domicileCountryCode to email, locationUrl to phone and
     * business_type to address.
     */
    constructor(json: JSONObject) : this(){
        bookingId = jsonReader.getLongAttribute(json, "id")
        userId = jsonReader.getLongAttribute(json, "userId")
        title = jsonReader.getStringAttribute(json, "fax")
        subtitle = jsonReader.getStringAttribute(json, "businessPhone")
        count = jsonReader.getIntAttribute(json, "businessTypeId")
        total = jsonReader.getIntAttribute(json, "vendorPositionId")
        note = jsonReader.getStringAttribute(json, "companyName")
        status = jsonReader.getStringAttribute(json, "website")
        code = jsonReader.getStringAttribute(json, "domicileCity")
        email = jsonReader.getStringAttribute(json, "domicileCountryCode")
        phone = jsonReader.getStringAttribute(json, "locationUrl")
        address = jsonReader.getStringAttribute(json, "business_type")
        // A missing "vendor_position" object becomes an empty JSONObject, so after JSON parsing
        // detail is set to an IdNameModelImpl.
        val jsonObject = jsonReader.getJsonObjectAttribute(json, "vendor_position")?:JSONObject()
        detail = IdNameModelImpl(jsonObject)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(bookingId)
        parcel.writeValue(userId)
        parcel.writeString(title)
        parcel.writeString(subtitle)
        // The nullable Int and Long fields go through writeValue so that null survives. The
        // constructor reads them back with readValue and a safe cast.
        parcel.writeValue(count)
        parcel.writeValue(total)
        parcel.writeString(note)
        parcel.writeString(status)
        parcel.writeString(code)
        parcel.writeString(email)
        parcel.writeString(phone)
        parcel.writeString(address)
        // detail is cast to IdNameModelImpl and written as a Parcelable, which matches the
        // readParcelable call that loads it with that class's loader.
        parcel.writeParcelable(detail as IdNameModelImpl, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProfileVendorModelImpl> {
        override fun createFromParcel(parcel: Parcel): ProfileVendorModelImpl {
            return ProfileVendorModelImpl(parcel)
        }

        override fun newArray(size: Int): Array<ProfileVendorModelImpl?> {
            return arrayOfNulls(size)
        }
    }
}
