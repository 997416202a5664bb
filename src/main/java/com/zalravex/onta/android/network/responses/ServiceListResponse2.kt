package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.android.model.ImageModelImpl
import com.zalravex.onta.android.network.responses.responseModels.ServiceResponseModelImpl
import com.zalravex.onta.common.networks.responses.GroupListResponse
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Parse a server response that provides a list of services.
 */
class ServiceListResponse2 : GroupListResponse {

    /**
     * Holds the raw array. Each getServices call converts it into new model objects.
     */
    private var services: JSONArray? = null

    constructor() {}
    constructor(response: JSONObject) {
        ResponseParser.getInstance().parseResponse(this, response)
        services = JsonReader.getInstance().getJsonArrayAttribute(response, "services")
    }

    /**
     * Get the service objects inside the response
     * @return List of the services inside the server response
     */
    fun getServices(): List<ServiceResponseModelImpl> {
        val serviceList = ArrayList<ServiceResponseModelImpl>()
        val jsonReader = JsonReader()
        // A missing "services" array gives zero passes, so the result is an empty list.
        for (i in 0 until (services?.length() ?: 0)) {
            // Each service is parsed inside its own try, so a JSONException drops only that entry.
            // optJSONArray gives null when "serviceImages" is absent or not an array, so such a
            // service is kept with an empty image list.
            try {
                val currentService: JSONObject = services?.getJSONObject(i) ?: JSONObject()
                val serviceResponseModelImpl = ServiceResponseModelImpl()

                serviceResponseModelImpl.service.listingId = jsonReader.getLongAttribute(currentService, "id")
                serviceResponseModelImpl.service.name = jsonReader.getStringAttribute(currentService, "title")
                serviceResponseModelImpl.provider = jsonReader.getStringAttribute(currentService, "provider")

                serviceResponseModelImpl.service.description = jsonReader.getStringAttribute(currentService,"price")
                serviceResponseModelImpl.service.currency = jsonReader.getStringAttribute(currentService,"discountPrice")

                // parse image from service
                val jsonImages = currentService.optJSONArray("serviceImages")
                val imageList = ArrayList<ImageModelImpl>()
                for (j in 0 until (jsonImages?.length() ?: 0)) {
                    val jsonImage = jsonImages?.getJSONObject(j) ?: JSONObject()
                    imageList.add(ImageModelImpl(jsonImage))
                }
                serviceResponseModelImpl.images = imageList

                serviceList.add(serviceResponseModelImpl)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }

        return serviceList
    }
}
