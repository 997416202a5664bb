/*
 * Turns a service-detail JSON payload into a ServiceRequest that can travel between Android
 * components as a Parcelable. The JSON constructor fills the inherited ServiceRequest slots from
 * differently named keys and builds the nested image, price, add-on and comment models. The
 * getters then re-expose those slots under the names two screens use. writeToParcel and the Parcel
 * constructor handle the same fourteen values in one order. items, active, durationMinutes and
 * unit are not among them, so a parcel copy does not carry the comment list, seats or vehicleCode.
 */
package com.zalravex.onta.android.network.responses.responseModels

import android.os.Parcel
import android.os.Parcelable
import android.os.Parcelable.Creator
import com.zalravex.onta.android.dialog.ImageHelper
import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.android.model.ImageModelImpl
import com.zalravex.onta.android.model.PriceModelImpl
import com.zalravex.onta.android.model.ServiceModelImpl
import com.zalravex.onta.common.networks.responses.entities.ServiceRequest
import org.json.JSONArray
import org.json.JSONObject

class ServiceDetailResponseModelImpl : ServiceRequest, Parcelable {

    /**
     * Both lists stay null after the no-arg constructor. The JSON and Parcel constructors set them
     * to lists, which may be empty. writeToParcel needs them non-null because of its casts.
     */
    var prices: List<PriceModelImpl>? = null
    var addons: List<PriceModelImpl>? = null

    // The names the service form reads the ServiceRequest slots by (the JSON constructor shows
    // which key fills which slot).
    val listing get() = detailInfo
    /**
     * serviceType and categoryId below both read quantity, so the two names always return the same
     * value.
     */
    val serviceType get() = quantity
    val startDate get() = location
    val endDate get() = city
    val seats get() = durationMinutes
    val extraTime get() = currency
    val vehicleCode get() = unit
    // and the names the service detail screen reads them by
    val userData get() = description
    val category get() = address
    val dateCreated get() = phone
    val categoryId get() = quantity
    val rating get() = price

    constructor(): super()

    constructor(inparcel: Parcel): this() {
        // this will be used to read the data back from Parcel object
        detailInfo = inparcel.readParcelable<ServiceModelImpl>(ServiceModelImpl::class.java.classLoader)
        name = inparcel.readString()
        description = inparcel.readString()
        images = inparcel.createTypedArrayList(ImageModelImpl.CREATOR)
        address = inparcel.readString()
        phone = inparcel.readString()
        location = inparcel.readString()
        city = inparcel.readString()
        prices = ArrayList<PriceModelImpl>().also { inparcel.readTypedList(it, PriceModelImpl.CREATOR) }
        addons = ArrayList<PriceModelImpl>().also { inparcel.readTypedList(it, PriceModelImpl.CREATOR) }
        currency = inparcel.readString()
        // quantity and price go through writeValue/readValue, so a null survives the round trip.
        // The safe cast turns any other type into null.
        quantity = inparcel.readValue(Int::class.java.classLoader) as? Int
        timezone = inparcel.readString()
        price = inparcel.readValue(Double::class.java.classLoader) as? Double
    }

    constructor(jsonObject: JSONObject): this() {
        val helper = JsonReader.getInstance()
        // When the helper returns null for "service", an empty JSONObject is used, so detailInfo
        // is still a ServiceModelImpl.
        val servicePayload = helper.getJsonObjectAttribute(jsonObject, "service") ?: JSONObject()

        detailInfo = ServiceModelImpl(servicePayload)
        name = helper.getStringAttribute(jsonObject, "provider")
        val providerImgUrl = helper.getStringAttribute(jsonObject, "providerImgUrl")
        // a non-empty provider image path is prefixed with the image base URL
        description = when (providerImgUrl) {
            "" -> ""
            else -> ImageHelper.getInstance().baseUrl + providerImgUrl
        }
        address = helper.getStringAttribute(jsonObject, "category")
        phone = helper.getStringAttribute(jsonObject, "date")
        location = helper.getStringAttribute(jsonObject, "departureDate")
        city = helper.getStringAttribute(jsonObject, "endDate")

        // Images are optional. optJSONArray returns null for a missing or non-array key, which
        // gives an empty list. Each element must be a JSON object, or getJSONObject throws.
        val imagesArray = jsonObject.optJSONArray("serviceImages") ?: JSONArray()
        val imagesList: MutableList<ImageModelImpl> = ArrayList()
        var i = 0
        val imagesSize = imagesArray.length()
        while (i < imagesSize) {
            val obj = imagesArray.getJSONObject(i)
            ImageModelImpl(obj).also { imagesList.add(it) }
            i += 1
        }
        images = imagesList

        // Unlike serviceImages, "prices", "addons" and "comments" are required. getJSONArray
        // throws JSONException when a key is missing or not an array, which aborts the whole
        // constructor.
        val pricesArray = jsonObject.getJSONArray("prices")
        val pricesList: MutableList<PriceModelImpl> = ArrayList()

        var j = 0
        val pricersSize = pricesArray.length()
        while (j < pricersSize) {
            val obj = pricesArray.getJSONObject(j)
            PriceModelImpl(obj).also { pricesList.add(it) }
            j += 1
        }
        prices = pricesList

        val addonsArray = jsonObject.getJSONArray("addons")
        val optionsList: MutableList<PriceModelImpl> = ArrayList()
        var k = 0
        val optionSize = addonsArray.length()
        while (k < optionSize) {
            val obj = addonsArray.getJSONObject(k)
            PriceModelImpl(obj).also { optionsList.add(it) }
            k += 1
        }
        addons = optionsList

        val commentsArray = jsonObject.getJSONArray("comments")
        val commentsList: MutableList<ServiceDetailCommentResponseModelImpl> = ArrayList()
        var m = 0
        val commentsSize = commentsArray.length()
        while (m < commentsSize) {
            val obj = commentsArray.getJSONObject(m)
            ServiceDetailCommentResponseModelImpl(obj).also {
                // Each comment's inner comment, when present, gets its balance set to the
                // service's listingId. This is why detailInfo must be assigned before this loop.
                it.comment?.balance = detailInfo.listingId
                commentsList.add(it)
            }
            m += 1
        }
        items = commentsList
        active = helper.getBooleanAttribute(jsonObject, "isBookable")
        currency = helper.getStringAttribute(jsonObject, "extraHourPrice")
        quantity = helper.getIntAttribute(jsonObject, "categoryId")
        timezone = helper.getStringAttribute(jsonObject, "languageSpoken")
        durationMinutes = helper.getIntAttribute(jsonObject, "seaters")
        unit = helper.getStringAttribute(jsonObject, "transportationType")
        price = helper.getDoubleAttribute(jsonObject, "providerRating")
    }

    /**
     * The casts require detailInfo to be a ServiceModelImpl and images, prices and addons to be
     * non-null lists of the named types. The JSON constructor sets them that way.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(detailInfo as ServiceModelImpl, flags)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeTypedList(images as List<ImageModelImpl>)
        parcel.writeString(address)
        parcel.writeString(phone)
        parcel.writeString(location)
        parcel.writeString(city)
        parcel.writeTypedList(prices as List<PriceModelImpl>)
        parcel.writeTypedList(addons as List<PriceModelImpl>)
        parcel.writeString(currency)
        parcel.writeValue(quantity)
        parcel.writeString(timezone)
        parcel.writeValue(price)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Creator<ServiceDetailResponseModelImpl> {
        override fun createFromParcel(parcel: Parcel): ServiceDetailResponseModelImpl {
            return ServiceDetailResponseModelImpl(parcel)
        }

        override fun newArray(size: Int): Array<ServiceDetailResponseModelImpl?> {
            return arrayOfNulls(size)
        }
    }

}
