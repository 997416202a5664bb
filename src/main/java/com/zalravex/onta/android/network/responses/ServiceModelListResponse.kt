/*
 * Stores the "services" array after the shared parser runs and builds ServiceResponseModelImpl
 * items from it on each read of serviceModels.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.android.model.ServiceResponseModelImpl
import com.zalravex.onta.common.networks.responses.ItemListResponse
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ServiceModelListResponse : ItemListResponse {
    private var services: JSONArray? = null

    constructor()

    constructor(response: JSONObject) : this() {
        ResponseParser.getInstance().parseResponse(this, response)

        // Unlike the other service lists, a missing array is stored as null here; the loop bound
        // then becomes 0, so serviceModels is still an empty list.
        services = JsonReader.getInstance().getJsonArrayAttribute(response, "services")
    }

    val serviceModels: List<ServiceResponseModelImpl>
        get() {
            val models = ArrayList<ServiceResponseModelImpl>()

            // Non-object elements are logged and skipped.
            for (i in 0 until (services?.length() ?: 0)) try {
                models.add(ServiceResponseModelImpl(services?.getJSONObject(i) ?: JSONObject()))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return models
        }
}
