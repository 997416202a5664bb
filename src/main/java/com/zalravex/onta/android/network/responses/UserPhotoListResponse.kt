/*
 * Keeps the "data" array of a photo reply and turns it into UserPhotoModelImpl objects only when
 * buildPhotos is called; the array starts empty, so it is non-null after either constructor.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.android.model.UserPhotoModelImpl
import com.zalravex.onta.common.networks.responses.ModelListResponse
import org.json.JSONArray
import org.json.JSONObject

class UserPhotoListResponse : ModelListResponse {
    private var photos: JSONArray = JSONArray()
    private val parser = JsonReader.getInstance()

    constructor() : super()

    constructor(response: JSONObject) : super() {
        ResponseParser.getInstance().parseResponse(this, response)
        photos = parser.getJsonArrayAttribute(response, "data") ?: JSONArray()
    }

    /**
     * Each call builds new models in array order; an element that is not a JSON object makes
     * getJSONObject throw, and that exception reaches the caller.
     */
    fun buildPhotos(): ArrayList<UserPhotoModelImpl> {
        val results: ArrayList<UserPhotoModelImpl> = java.util.ArrayList<UserPhotoModelImpl>()

        for (i in 0 until photos.length()) {
            photos.getJSONObject(i).let { photo ->
                results.add(UserPhotoModelImpl(photo))
            }
        }
        return results
    }
}
