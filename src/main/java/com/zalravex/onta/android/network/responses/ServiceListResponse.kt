/*
 * Parses the same way as the fallback list, under the common ServiceListResponse type: the
 * "services" array is stored, empty when absent, and each read of serviceModels wraps every
 * element anew.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.android.model.ServiceResponseModelImpl
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The superclass is named by its full package because it shares this class's simple name.
 */
class ServiceListResponse : com.zalravex.onta.common.networks.responses.ServiceListResponse {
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

            // Entries that are not JSON objects throw, get logged and are left out; the rest keep
            // their order.
            for (i in 0 until (services?.length() ?: 0)) try {
                models.add(ServiceResponseModelImpl(services?.getJSONObject(i) ?: JSONObject()))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return models
        }
}
