/*
 * Keeps the raw "services" array, with an empty array when the reader gives null, and wraps each
 * element in a ServiceResponseModelImpl on every read of serviceModels, so each access builds new
 * models.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.android.model.ServiceResponseModelImpl
import com.zalravex.onta.common.networks.responses.ObjectListResponse
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ServiceListFallbackResponse : ObjectListResponse {
    private var services: JSONArray? = null

    constructor()

    constructor(response: JSONObject) : this() {
        ResponseParser.getInstance().parseResponse(this, response)

        services = JsonReader.getInstance().getJsonArrayAttribute(response, "services")
            ?: JSONArray()
    }

    val serviceModels: List<ServiceResponseModelImpl>
        get() {
            val models = ArrayList<ServiceResponseModelImpl>()

            // A non-object element throws in getJSONObject; it is logged and skipped, leaving the
            // list shorter than the array.
            for (i in 0 until (services?.length() ?: 0)) try {
                models.add(ServiceResponseModelImpl(services?.getJSONObject(i) ?: JSONObject()))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return models
        }
}
