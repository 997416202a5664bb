/*
 * Turns a service listing from JSON or a Parcel into the inherited PropertyListing fields, which
 * hold service data under unrelated names, and joins the "languageSpoken" array into slug. The
 * Parcel constructor and writeToParcel share a fixed order of twenty-one fields. slug is not among
 * them, so it is lost after a Parcel round trip.
 */
package com.zalravex.onta.android.model

import android.os.Parcel
import android.os.Parcelable
import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.common.models.PropertyListing
import org.json.JSONArray
import org.json.JSONObject

class ServiceModelImpl() : PropertyListing(), Parcelable{
    constructor(parcel: Parcel) : this() {
        listingId = parcel.readValue(Long::class.java.classLoader) as? Long
        ownerId = parcel.readValue(Long::class.java.classLoader) as? Long
        name = parcel.readString()
        city = parcel.readString()
        description = parcel.readString()
        // price is read as a plain double, and isAvailable below is read as a byte. The nullable
        // fields around them use readValue instead.
        price = parcel.readDouble()
        currency = parcel.readString()
        bedrooms = parcel.readValue(Int::class.java.classLoader) as? Int
        areaId = parcel.readValue(Long::class.java.classLoader) as? Long
        agencyId = parcel.readValue(Long::class.java.classLoader) as? Long
        rating = parcel.readValue(Double::class.java.classLoader) as? Double
        createdAt = parcel.readValue(Long::class.java.classLoader) as? Long
        updatedAt = parcel.readValue(Long::class.java.classLoader) as? Long
        viewCount = parcel.readValue(Long::class.java.classLoader) as? Long
        favoriteCount = parcel.readValue(Long::class.java.classLoader) as? Long
        isAvailable = parcel.readByte() != 0.toByte()
        imageUrl = parcel.readString()
        address = parcel.readString()
        categoryId = parcel.readValue(Long::class.java.classLoader) as? Long
        featured = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        bathrooms = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    constructor(json: JSONObject):this(){
        val jsonReader : JsonReader = JsonReader.getInstance()
        listingId = jsonReader.getLongAttribute(json, "id")
        // Most fields take a JSON key of another meaning: createdAt goes into ownerId, description
        // into city, price into description, discount into price, discountPrice into currency,
        // quota into bedrooms, and dateStart and dateEnd into areaId and agencyId.
        ownerId = jsonReader.getLongAttribute(json, "createdAt")
        name = jsonReader.getStringAttribute(json, "title")
        city = jsonReader.getStringAttribute(json, "description")
        description = jsonReader.getStringAttribute(json, "price")
        price = jsonReader.getDoubleAttribute(json, "discount")
        currency = jsonReader.getStringAttribute(json, "discountPrice")
        bedrooms = jsonReader.getIntAttribute(json, "quota")
        areaId = jsonReader.getLongAttribute(json, "dateStart")
        agencyId = jsonReader.getLongAttribute(json, "dateEnd")
        rating = jsonReader.getDoubleAttribute(json, "rating")
        // soldCount, viewCount, categoryId and userId go into createdAt, updatedAt, viewCount and
        // favoriteCount. license sets isAvailable, location sets imageUrl, flightDetails sets
        // address, departureDate sets categoryId, isWishList sets featured and remainingQuota sets
        // bathrooms.
        createdAt = jsonReader.getLongAttribute(json, "soldCount")
        updatedAt = jsonReader.getLongAttribute(json, "viewCount")
        viewCount = jsonReader.getLongAttribute(json, "categoryId")
        favoriteCount = jsonReader.getLongAttribute(json, "userId")
        isAvailable = jsonReader.getBooleanAttribute(json, "license")
        imageUrl = jsonReader.getStringAttribute(json, "location")
        address = jsonReader.getStringAttribute(json, "flightDetails")
        categoryId = jsonReader.getLongAttribute(json, "departureDate")
        featured = jsonReader.getBooleanAttribute(json, "isWishList")
        bathrooms = jsonReader.getIntAttribute(json, "remainingQuota")
        // A missing array becomes an empty JSONArray, so the loop below runs zero times and slug
        // stays the empty string.
        val jsonArray = jsonReader.getJsonArrayAttribute(json, "languageSpoken")?:JSONArray()
        // Joins the spoken languages into a comma-separated text
        slug = ""
        // Adds ", " after every element except the last. For example, ["English", "French"] gives
        // "English, French", and a single element gives just that element.
        for (i in 0 until jsonArray.length()){
            slug = "$slug${jsonArray.getString(i)}"
            if (i != jsonArray.length() - 1){
                slug = "$slug, "
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(listingId)
        parcel.writeValue(ownerId)
        parcel.writeString(name)
        parcel.writeString(city)
        parcel.writeString(description)
        parcel.writeDouble(price)
        parcel.writeString(currency)
        parcel.writeValue(bedrooms)
        parcel.writeValue(areaId)
        parcel.writeValue(agencyId)
        parcel.writeValue(rating)
        parcel.writeValue(createdAt)
        parcel.writeValue(updatedAt)
        parcel.writeValue(viewCount)
        parcel.writeValue(favoriteCount)
        // isAvailable is stored as 1 or 0, and the Parcel constructor treats any nonzero byte as
        // true.
        parcel.writeByte(if (isAvailable) 1 else 0)
        parcel.writeString(imageUrl)
        parcel.writeString(address)
        parcel.writeValue(categoryId)
        parcel.writeValue(featured)
        parcel.writeValue(bathrooms)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ServiceModelImpl> {
        override fun createFromParcel(parcel: Parcel): ServiceModelImpl {
            return ServiceModelImpl(parcel)
        }

        override fun newArray(size: Int): Array<ServiceModelImpl?> {
            return arrayOfNulls(size)
        }
    }

}
