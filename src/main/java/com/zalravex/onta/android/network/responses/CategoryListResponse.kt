/*
 * Keeps the raw "categories" array from a reply and turns it into category models only on request.
 * The constructor just stores the array, so callers must call buildCategories to get models, and
 * each call builds new objects.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.component.utility.tourTypeLabel
import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.android.model.CategoryModelImpl
import com.zalravex.onta.common.networks.responses.StatusResponse
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CategoryListResponse : StatusResponse {
    private var categoryArray: JSONArray? = null

    constructor() : super()

    constructor(response: JSONObject) : super() {
        ResponseParser.getInstance().parseResponse(this, response)
        categoryArray = JsonReader.getInstance().getJsonArrayAttribute(response, "categories")
    }

    /**
     * An element that is not a JSON object makes getJSONObject throw, and the catch works per
     * element, so only that entry is dropped; for example, three entries with a bare number in the
     * middle give two models.
     */
    fun buildCategories(): List<CategoryModelImpl> {
        val categories: ArrayList<CategoryModelImpl> = ArrayList()
        val size = categoryArray?.length() ?: 0
        for (i in 0 until size) {
            try {
                val category = CategoryModelImpl()
                // optLong and optString fall back to 0 and an empty string when a key is missing,
                // so a partial entry still becomes a model.
                category.id = categoryArray?.getJSONObject(i)?.optLong("id")
                category.name = categoryArray?.getJSONObject(i)?.optString("name")?.tourTypeLabel()
                category.type = categoryArray?.getJSONObject(i)?.optString("type")
                category.imageUrl = categoryArray?.getJSONObject(i)?.optString("imgUrl")
                categories.add(category)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return categories
    }
}
