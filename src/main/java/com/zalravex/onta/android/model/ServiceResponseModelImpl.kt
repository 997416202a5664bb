/*
 * Builds a service listing from a server JSON object or an Android Parcel, storing each attribute
 * in a generic ServiceItem slot and exposing it again under the names the service screens use. The
 * JSON constructor decides which attribute lands in which slot, so the alias properties are only
 * right while that mapping holds. writeToParcel and the Parcel constructor move the same sixteen
 * slots in the same order, and CREATOR rebuilds instances when Android unparcels them. toUser
 * repackages the provider fields as a Listing.
 */
package com.zalravex.onta.android.model

import com.zalravex.onta.common.models.Listing
import android.os.Parcel
import android.os.Parcelable
import com.zalravex.onta.android.dialog.ImageHelper
import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.common.models.ServiceItem
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ServiceResponseModelImpl() : ServiceItem(), Parcelable {

    /**
     * Set up by the primary constructor, which every secondary constructor delegates to, so it is
     * ready before the JSON constructor body reads attributes.
     */
    private val parser = JsonReader.getInstance()
    var deleted = false
        private set

    /**
     * Reads the slots in writeToParcel's order; a change to either side must be mirrored in the
     * other, or every later slot is misread.
     */
    constructor(parcel: Parcel) : this() {
        itemId = parcel.readValue(Long::class.java.classLoader) as? Long
        title = parcel.readString()
        categoryId = parcel.readValue(Long::class.java.classLoader) as? Long
        description = parcel.readString()
        options = parcel.createTypedArrayList(ImageModelImpl.CREATOR)
        imageUrl = parcel.readString()
        thumbnail = parcel.readString()
        code = parcel.readString()
        label = parcel.readString()
        unit = parcel.readString()
        sku = parcel.readString()
        quantity = parcel.readValue(Int::class.java.classLoader) as? Int
        notes = parcel.readString()
        active = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        sortOrder = parcel.readValue(Int::class.java.classLoader) as? Int
        price = parcel.readValue(Double::class.java.classLoader) as? Double
    }

    // The names the service lists read the ServiceItem slots by (the JSON constructor shows
    // which attribute fills which slot).
    var id: Long?
        get() = itemId
        set(value) { itemId = value }
    val serviceId get() = itemId
    val name get() = title
    var userId: Long?
        get() = categoryId
        set(value) { categoryId = value }
    val providerName get() = sku
    val location get() = code
    val profileImageUrl get() = label
    val avatarUrl get() = label
    /**
     * Both prices stay strings: originalPrice is the price attribute and discountPrice the
     * discountPrice attribute, held in the imageUrl and thumbnail slots.
     */
    val originalPrice get() = imageUrl
    val discountPrice get() = thumbnail
    val category get() = unit
    val categoryName get() = unit
    val date get() = notes
    /**
     * The provider's rating from providerRating, held in the price slot.
     */
    val rating get() = price
    @Suppress("UNCHECKED_CAST")
    val ratings get() = options as List<ImageModelImpl>?
    var inWishlist: Boolean?
        get() = active
        set(value) { active = value }
    /**
     * inWishlist, wishlistState, favorite, isWishlisted and addedToWishlist all read the one
     * active slot, so setting either writable one changes them all.
     */
    val wishlistState get() = active
    val favorite get() = active
    /** True while a wishlist change of this service is on its way to the server. */
    var wishlistLoading: Boolean
        get() = wishlisted
        set(value) { wishlisted = value }

    // The names the seller's own service list reads them by: status is the "isDeleted" slot
    // (1 = inactive), addedToWishlist / isWishlisted the wishlist state.
    val status get() = sortOrder
    val images get() = ratings
    var isWishlisted: Boolean?
        get() = active
        set(value) { active = value }
    val addedToWishlist get() = active
    var isWishlistLoading: Boolean
        get() = wishlisted
        /**
         * Without this name the setter would compile to setWishlistLoading and clash on the JVM
         * with the wishlistLoading setter, since both wrap the same wishlisted flag.
         */
        @JvmName("setIsWishlistLoading")
        set(value) { wishlisted = value }

    /**
     * The provider as the profile popup holds a user (UserResponseModelImpl.getUserData): title
     * holds the full name, currency the profile photo.
     */
    fun toUser(): Listing = Listing().also {
        it.id = userId
        it.title = providerName
        it.currency = profileImageUrl
    }

    /**
     * An element of serviceImages that is not an object makes getJSONObject throw JSONException
     * out of this constructor.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject) : this() {
        itemId = parser.getLongAttribute(json, "id")
        title = parser.getStringAttribute(json, "title")
        categoryId = parser.getLongAttribute(json, "userId")
        sku = parser.getStringAttribute(json, "provider")

        // A missing serviceImages array yields an empty options list rather than null, which
        // writeToParcel needs because it throws on null options.
        val serviceImageArray = parser.getJsonArrayAttribute(json, "serviceImages") ?: JSONArray()
        val services = mutableListOf<ImageModelImpl>()

        for (index in 0 until serviceImageArray.length()) {
            val imageJObj = serviceImageArray.getJSONObject(index)
            val image = ImageModelImpl(imageJObj)
            services.add(image)
        }
        options = services
        imageUrl = parser.getStringAttribute(json, "price")
        thumbnail = parser.getStringAttribute(json, "discountPrice")
        code = parser.getStringAttribute(json, "location")
        val imagePath = parser.getStringAttribute(json, "providerImgUrl")
        // A provider image path p becomes getBaseUrl() + p; an empty path stays empty instead of
        // becoming the bare base URL.
        label = if (imagePath != "") ImageHelper.getInstance().getBaseUrl() + imagePath
        else ""

        unit = parser.getStringAttribute(json, "category")
        description = parser.getStringAttribute(json, "description")
        quantity = parser.getIntAttribute(json, "license")

        notes = parser.getStringAttribute(json, "date")
        active = parser.getBooleanAttribute(json, "isWishlist")
        sortOrder = parser.getIntAttribute(json, "isDeleted")
        price = parser.getDoubleAttribute(json, "providerRating")

    }

    /**
     * Not written to the Parcel, so an unparcelled copy reads false; wishlistLoading and
     * isWishlistLoading both wrap it.
     */
    var wishlisted: Boolean = false

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(itemId)
        parcel.writeString(title)
        parcel.writeValue(categoryId)
        parcel.writeString(description)
        val options1 = options
        // Null options throws TypeCastException instead of writing; the JSON constructor always
        // sets a list.
        if (options1 == null) {
            throw TypeCastException("null cannot be cast to non-null type kotlin.collections.List<com.zalravex.onta.android.model.ImageModelImpl>")
        }
        parcel.writeTypedList(options1 as List<ImageModelImpl>)

        parcel.writeString(imageUrl)
        parcel.writeString(thumbnail)
        parcel.writeString(code)
        parcel.writeString(label)
        parcel.writeString(unit)
        parcel.writeString(sku)
        parcel.writeValue(quantity)
        parcel.writeString(notes)
        parcel.writeValue(active)
        parcel.writeValue(sortOrder)
        parcel.writeValue(price)

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the companion compiles to the static CREATOR field Android looks up when
     * unparcelling this class.
     */
    companion object CREATOR : Parcelable.Creator<ServiceResponseModelImpl> {
        override fun createFromParcel(parcel: Parcel): ServiceResponseModelImpl {
            return ServiceResponseModelImpl(parcel)
        }

        override fun newArray(size: Int): Array<ServiceResponseModelImpl?> {
            return arrayOfNulls(size)
        }
    }
}
