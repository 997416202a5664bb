/*
 * Copies statusCode and status from a JSON response into the given BaseResponse, using 0 and empty
 * text when absent, and stores the whole JSON text as its detail.
 */
package com.zalravex.onta.android.dialog

import com.zalravex.onta.common.networks.responses.BaseResponse
import org.json.JSONObject

class ResponseParser {
    fun parseResponse(baseResponse: BaseResponse, response: JSONObject) {
        baseResponse.setStatusCode(response.optInt("statusCode"))
        baseResponse.setMessage(response.optString("status"))
        baseResponse.setDetail(response.toString())
    }

    companion object {
        private var instance : ResponseParser = ResponseParser()

        @JvmStatic
        fun getInstance() : ResponseParser {
            return instance
        }
    }
}
