package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.android.network.responses.responseModels.ServiceDetailResponseModelImpl
import com.zalravex.onta.common.networks.responses.DetailResponse
import org.json.JSONObject

class ServiceDetailResponse : DetailResponse {

    constructor()

    constructor(response: JSONObject) : this() {
        ResponseParser.getInstance().parseResponse(this, response)

        // The model is given the whole response object, not a nested attribute.
        serviceRequest = ServiceDetailResponseModelImpl(response)
    }
}
