/*
 * Parses a payment reply into fields inherited from AuthResponse: accessToken carries
 * "midtransToken", refreshToken carries "imageUrl" and verified carries "isNoPassword". The
 * "priceList" array fills a separate list of prices in array order.
 */
package com.zalravex.onta.android.network.responses

import com.zalravex.onta.android.dialog.JsonReader
import com.zalravex.onta.android.dialog.ResponseParser
import com.zalravex.onta.android.manager.AppPreferences
import com.zalravex.onta.android.model.PriceModelImpl
import com.zalravex.onta.common.networks.responses.AuthResponse
import org.json.JSONArray
import org.json.JSONObject

class PaymentTokenResponse : AuthResponse {
    val prices: ArrayList<PriceModelImpl> = ArrayList()

    /** The payment token ("midtransToken"). */
    val token: String? get() = accessToken

    /** The service image ("imageUrl"). */
    val imageList: String? get() = refreshToken

    constructor() : super()

    constructor(response: JSONObject) : super() {
        ResponseParser.getInstance().parseResponse(this, response)
        accessToken = JsonReader.getInstance().getStringAttribute(response, "midtransToken")
        // Only a non-blank token is saved to AppPreferences, so a reply without one leaves any
        // stored token in place.
        if (!accessToken.isNullOrBlank()) {
            AppPreferences.getInstance().setMidtransToken(accessToken)
        }
        verified = JsonReader.getInstance().getBooleanAttribute(response, "isNoPassword")
        refreshToken = JsonReader.getInstance().getStringAttribute(response, "imageUrl")
        val jsonArray: JSONArray = JsonReader.getInstance().getJsonArrayAttribute(response, "priceList") ?: JSONArray()
        jsonArray.let {
            val size: Int = it.length()
            for (i in 0 until size) {
                // getJSONObject throws for an element that is not an object, and that exception
                // escapes the constructor.
                PriceModelImpl(it.getJSONObject(i) ?: JSONObject()).let { priceImpl ->
                    prices.add(priceImpl)
                }
            }
        }

    }
}
