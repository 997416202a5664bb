/*
 * Parses a "categories" array into models that pair each category with its price types and
 * transportation types, and stores the result as the inherited component list during construction.
 * Each entry is read as a JSON object. Its nested "priceTypes" and "transportationCategory" arrays
 * are mapped element by element into PriceModelImpl and TransportationTypeResponseModelImpl, and
 * "categoryName" is read last. The no-argument constructor leaves the array null, so
 * buildCategories then returns an empty list.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.component.utility.tourTypeLabel
import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.android.model.CategoryModelImpl
import com.zalravex.onta.android.model.PriceModelImpl
import com.zalravex.onta.android.network.responses.responseModels.CategoryWithPricesResponseModelImpl
import com.zalravex.onta.android.network.responses.responseModels.TransportationTypeResponseModelImpl
import com.zalravex.onta.common.networks.responses.ComponentListResponse
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CategoryWithPricesResponse : ComponentListResponse {
    private var categoryArray: JSONArray? = null

    constructor() : super()

    constructor(response: JSONObject) : super() {
        ResponseParser.getInstance().parseResponse(this, response)
        categoryArray = JsonReader.getInstance().getJsonArrayAttribute(response, "categories")
        setComponents(buildCategories())
    }

    /**
     * The try covers the whole entry, so any JSONException drops that category together with any
     * prices already parsed for it; a nested element that is not an object is one such case.
     */
    fun buildCategories(): List<CategoryWithPricesResponseModelImpl> {
        val categories: ArrayList<CategoryWithPricesResponseModelImpl> = ArrayList()
        val size = categoryArray?.length() ?: 0
        for (i in 0 until size) {
            try {
                val category = CategoryWithPricesResponseModelImpl()
                category.category = CategoryModelImpl()
                category.category?.id = categoryArray?.getJSONObject(i)?.optLong("id")
                category.category?.name = categoryArray?.getJSONObject(i)?.optString("name")?.tourTypeLabel()
                // optJSONArray yields null for a missing or non-array key, which gives a size of 0
                // and an empty list rather than an error.
                val priceArray = categoryArray?.getJSONObject(i)?.optJSONArray("priceTypes")
                val prices = ArrayList<PriceModelImpl>()
                val priceSize = priceArray?.length() ?: 0
                for (j in 0 until priceSize) {
                    priceArray?.getJSONObject(j)?.let { PriceModelImpl(it) }?.let { prices.add(it) }
                }
                category.prices = prices.toMutableList()

                val transportationArray = categoryArray?.getJSONObject(i)?.optJSONArray("transportationCategory")
                val transportations = ArrayList<TransportationTypeResponseModelImpl>()
                val transportationSize = transportationArray?.length() ?: 0
                for (j in 0 until transportationSize) {
                    transportationArray?.getJSONObject(j)?.let { TransportationTypeResponseModelImpl(it) }?.let { transportations.add(it) }
                }
                category.transportationTypes = transportations.toList()
                // Unlike the opt reads above, getString throws when "categoryName" is absent, so
                // an entry without it is left out of the result.
                category.categoryName = categoryArray?.getJSONObject(i)?.getString("categoryName")
                categories.add(category)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return categories
    }
}
