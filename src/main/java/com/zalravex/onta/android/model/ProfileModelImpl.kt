/*
 * Maps a user profile JSON object onto the inherited Property fields and can rebuild one from an
 * Android Parcel. The nested "occupation" object becomes an IdNameModelImpl held in owner.
 */
package com.zalravex.onta.android.model

import android.os.Parcel
import android.os.Parcelable
import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.common.models.Property
import org.json.JSONObject

class ProfileModelImpl() : Property(), Parcelable{
    private val jsonReader : JsonReader = JsonReader.getInstance()

    /**
     * Each JSON key goes into a Property field of matching type but unrelated name: phone into
     * street, sex into region, birthDate into countryId, premiumMember into floor and about into
     * note. inboxUnreadCount, occupationId, postCount and commentCount go into bedrooms,
     * bathrooms, parkingSpaces and yearBuilt.
     */
    constructor(json: JSONObject) : this(){
        id = jsonReader.getLongAttribute(json, "id")
        latitude = jsonReader.getDoubleAttribute(json, "locationLat")
        longitude = jsonReader.getDoubleAttribute(json, "locationLng")
        areaId = jsonReader.getLongAttribute(json, "locationDate")
        street = jsonReader.getStringAttribute(json, "phone")
        city = jsonReader.getStringAttribute(json, "domicileCity")
        region = jsonReader.getIntAttribute(json, "sex")
        countryId = jsonReader.getLongAttribute(json, "birthDate")
        postalCode = jsonReader.getStringAttribute(json, "whatsappNumber")
        floor = jsonReader.getIntAttribute(json, "premiumMember")
        description = jsonReader.getStringAttribute(json, "lastLocationName")
        // The last known location's latitude and longitude go into width and depth, kept apart
        // from the current location in latitude and longitude.
        width = jsonReader.getDoubleAttribute(json, "lastLocationLat")
        depth = jsonReader.getDoubleAttribute(json, "lastLocationLng")
        ownerId = jsonReader.getLongAttribute(json, "workingExperienceDate")
        note = jsonReader.getStringAttribute(json, "about")
        bedrooms = jsonReader.getIntAttribute(json, "inboxUnreadCount")
        bathrooms = jsonReader.getIntAttribute(json, "occupationId")
        parkingSpaces = jsonReader.getIntAttribute(json, "postCount")
        yearBuilt = jsonReader.getIntAttribute(json, "commentCount")
        // A missing "occupation" object becomes an empty JSONObject, so owner is still set to an
        // IdNameModelImpl.
        val jsonObject = jsonReader.getJsonObjectAttribute(json, "occupation")?:JSONObject()
        owner = IdNameModelImpl(jsonObject)
    }

    /**
     * Reads the primitive fields with readLong, readDouble, readInt and readString in a fixed
     * order that ends with owner. Whatever writes the Parcel must write the same types in this
     * same order.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        latitude = parcel.readDouble()
        longitude = parcel.readDouble()
        areaId = parcel.readLong()
        street = parcel.readString()
        city = parcel.readString()
        region = parcel.readInt()
        countryId = parcel.readLong()
        postalCode = parcel.readString()
        floor = parcel.readInt()
        description = parcel.readString()
        width = parcel.readDouble()
        depth = parcel.readDouble()
        ownerId = parcel.readLong()
        note = parcel.readString()
        bedrooms = parcel.readInt()
        bathrooms = parcel.readInt()
        parkingSpaces = parcel.readInt()
        yearBuilt = parcel.readInt()
        owner = parcel.readParcelable(IdNameModelImpl::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = Unit

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProfileModelImpl> {
        override fun createFromParcel(parcel: Parcel): ProfileModelImpl {
            return ProfileModelImpl(parcel)
        }

        override fun newArray(size: Int): Array<ProfileModelImpl?> {
            return arrayOfNulls(size)
        }
    }

}
