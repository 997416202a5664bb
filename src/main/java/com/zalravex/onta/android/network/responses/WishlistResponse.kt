/*
 * Keeps the raw "services" array and builds wishlist entries from it on each read of
 * wishlistItems, each holding a PropertyListing with id and title plus provider and image fields.
 * A missing array yields an empty list.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.android.network.responses.responseModels.WishlistResponseModelImpl
import com.zalravex.onta.common.models.PropertyListing
import com.zalravex.onta.common.networks.responses.LabelListResponse
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class WishlistResponse : LabelListResponse {

    private var services: JSONArray? = null

    constructor()

    constructor(response: JSONObject) : this() {
        ResponseParser.getInstance().parseResponse(this, response)

        services = JsonReader.getInstance().getJsonArrayAttribute(response, "services")
    }

    val wishlistItems: List<WishlistResponseModelImpl>
        get() {
            val models = ArrayList<WishlistResponseModelImpl>()

            for (i in 0 until (services?.length() ?: 0)) try {
                val service = WishlistResponseModelImpl()
                service.listing = PropertyListing()
                // Each field re-fetches the element; a non-object entry throws on the first fetch,
                // before models.add, so the partly built entry is discarded and the loop
                // continues. Missing keys give 0 for the id and an empty string for text.
                service.listing?.listingId = services?.getJSONObject(i)?.optLong("id")
                service.listing?.name = services?.getJSONObject(i)?.optString("title")
                service.provider = services?.getJSONObject(i)?.optString("provider")
                service.imageUrl = services?.getJSONObject(i)?.optString("imgUrl")
                models.add(service)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return models
        }
}
