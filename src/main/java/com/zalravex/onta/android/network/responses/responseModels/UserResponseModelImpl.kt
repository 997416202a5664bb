/*
 * Wraps an API user response. The JSON constructor hands the whole response to ResponseParser
 * together with this instance, then keeps its "data" object. getUserData maps that object into a
 * new Listing on each call, placing user fields in generic Listing slots and building profile,
 * vendor, country, language, interest and visited-country models from nested JSON. getUserModel
 * instead re-parses the inherited detail string. After the no-arg constructor, data is an empty
 * object, so getUserData then reads from empty JSON.
 */
package com.zalravex.onta.android.network.responses.responseModels

import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.android.model.CountryModelImpl
import com.zalravex.onta.android.model.InterestsModelImpl
import com.zalravex.onta.android.model.ProfileModelImpl
import com.zalravex.onta.android.model.ProfileVendorModelImpl
import com.zalravex.onta.android.model.SpokenLanguageModelImpl
import com.zalravex.onta.android.model.VisitedCountryModelImpl
import com.zalravex.onta.common.models.Listing
import com.zalravex.onta.common.networks.responses.ValueResponse
import id.code.onta.android.model.ApiResponse
import id.code.onta.android.model.user.UserModel
import org.json.JSONArray
import org.json.JSONObject

class UserResponseModelImpl: ValueResponse {

    private var data: JSONObject = JSONObject()

    constructor(): super()
    /**
     * Property initializers run right after super() in the no-arg constructor, and the JSON
     * constructor delegates to it. So jsonHelper is already set when the JSON constructor reads
     * "data".
     */
    private val jsonHelper = JsonReader.getInstance()

    constructor(response: JSONObject): this() {
        ResponseParser.getInstance().parseResponse(this, response)
        // When the helper returns null for "data", an empty object is stored, so getUserData can
        // still run.
        data = jsonHelper.getJsonObjectAttribute(response, "data") ?: JSONObject()
    }

    /**
     * The raw response (detail) is parsed again on each call, so every call builds a new UserModel.
     */
    fun getUserModel() = UserModel(ApiResponse(JSONObject(detail)))

    /**
     * Keys land in slots whose names differ from the keys. For example, "email" goes to slug,
     * "memberType" to priceCents, "balance" (read as a string) to color, "followers_count" to
     * rating and the numeric "rating" to price.
     */
    fun getUserData(): Listing {
        val userData = data

        return Listing().apply {
            id = jsonHelper.getLongAttribute(userData, "id")
            title = jsonHelper.getStringAttribute(userData, "fullName")
            slug = jsonHelper.getStringAttribute(userData, "email")
            summary = jsonHelper.getStringAttribute(userData, "nickName")
            description = jsonHelper.getStringAttribute(userData, "domicileCountryCode")
            ownerId = jsonHelper.getLongAttribute(userData, "dateCreated")
            priceCents = jsonHelper.getIntAttribute(userData, "memberType")
            currency = jsonHelper.getStringAttribute(userData, "profilePhoto")
            quantity = jsonHelper.getIntAttribute(userData, "banned")
            imageUrl = jsonHelper.getStringAttribute(userData, "reasonBanned")
            thumbnailUrl = jsonHelper.getStringAttribute(userData, "verificationId")
            stock = jsonHelper.getIntAttribute(userData, "isVerified")
            color = jsonHelper.getStringAttribute(userData, "balance")
            size = jsonHelper.getStringAttribute(userData, "referralCode")
            rating = jsonHelper.getIntAttribute(userData, "followers_count")
            reviewCount = jsonHelper.getIntAttribute(userData, "following_count")
            isActive = jsonHelper.getBooleanAttribute(userData, "is_following")

            // When the helper returns null for a nested object, an empty JSONObject is used, so
            // location, schedule and contact are always model instances.
            val profile = jsonHelper.getJsonObjectAttribute(userData, "profile") ?: JSONObject()
            location = ProfileModelImpl(profile)

            val vendor = jsonHelper.getJsonObjectAttribute(userData, "profile_vendor") ?: JSONObject()
            schedule = ProfileVendorModelImpl(vendor)

            val country = jsonHelper.getJsonObjectAttribute(userData, "domicile_country") ?: JSONObject()
            contact = CountryModelImpl(country)

            // Each list keeps the array order. A "spoken_languages" array of two objects gives
            // photos two SpokenLanguageModelImpl entries, and a null from the helper gives an
            // empty list. An element that is not an object makes getJSONObject throw
            // JSONException.
            val languagesArray = jsonHelper.getJsonArrayAttribute(userData, "spoken_languages") ?: JSONArray()
            val languageList: MutableList<SpokenLanguageModelImpl> = ArrayList()
            var i = 0
            val imagesSize = languagesArray.length()
            while (i < imagesSize) {
                val obj = languagesArray.getJSONObject(i)
                SpokenLanguageModelImpl(obj).also { languageList.add(it) }
                i += 1
            }
            photos = languageList

            val interestsArray = jsonHelper.getJsonArrayAttribute(userData, "interests") ?: JSONArray()
            val interestsList: MutableList<InterestsModelImpl> = ArrayList()
            var j = 0
            val optionSize = interestsArray.length()
            while (j < optionSize) {
                val obj = interestsArray.getJSONObject(j)
                InterestsModelImpl(obj).also { interestsList.add(it) }
                j += 1
            }
            categories = interestsList

            val visitedCountriesArray = jsonHelper.getJsonArrayAttribute(userData, "visited_countries") ?: JSONArray()
            val visitedCountryList: MutableList<VisitedCountryModelImpl> = ArrayList()
            var k = 0
            val commentsSize = visitedCountriesArray.length()
            while (k < commentsSize) {
                val obj = visitedCountriesArray.getJSONObject(k)
                VisitedCountryModelImpl(obj).also { visitedCountryList.add(it) }
                k += 1
            }
            tags = visitedCountryList

            price = jsonHelper.getDoubleAttribute(userData, "rating")
        }
    }
}
