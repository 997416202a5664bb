/*
 * Reads the "serviceCharge" object into a new ServiceSummary in the inherited service field, each
 * value pulled by key through the reader. The summary is created before the null check, so even
 * when the object is missing, service is set, left with its defaults.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.common.models.ServiceSummary
import com.zalravex.onta.common.networks.responses.ServiceResponse
import org.json.JSONObject

class ServiceChargeResponse : ServiceResponse {
    /**
     * Only the no-arg constructor keeps this empty default; the JSON constructor overwrites it,
     * possibly with null.
     */
    private var serviceCharge: JSONObject? = JSONObject()

    constructor()

    constructor(response: JSONObject) : this() {
        ResponseParser.getInstance().parseResponse(this, response)

        val jsonReader = JsonReader.getInstance()
        serviceCharge = jsonReader.getJsonObjectAttribute(response, "serviceCharge")
        service = ServiceSummary()
        serviceCharge?.also {
            with(service) {
                serviceId = jsonReader.getLongAttribute(it, "id")
                providerId = jsonReader.getLongAttribute(it, "createdAt")
                categoryId = jsonReader.getLongAttribute(it, "validAt")
                rating = jsonReader.getDoubleAttribute(it, "charge")
                description = jsonReader.getStringAttribute(it, "chargePrice")
            }
        }
    }
}
