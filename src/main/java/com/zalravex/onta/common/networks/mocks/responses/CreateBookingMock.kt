/*
 * Returns a fixed booking confirmation for HalfdayBookingRequest and the server-error body for any
 * other request; configure is a no-op, so every booking gets the same token, addons and image.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.HalfdayBookingRequest

class CreateBookingMock : MockResponder {
    /**
     * Built as one line with a single line break before the closing brace; addons holds two
     * identical Visa Fee entries whose priceValue is a JSON string, so a parser must convert it
     * before doing arithmetic.
     */
    private fun successBody(): String{
        return "{" +
                "\"status\": \"OK\"," +
                "\"statusCode\": 200," +

                "\"midtransToken\": \"MIDTRANS_TOKEN_PLACEHOLDER\"," +

                "\"addons\": [" +
                " {" +
                "      \"priceTitle\": \"Visa Fee\"," +
                "      \"priceValue\": \"1000000\"" +
                "    }"+
                ","+
                "{" +
                "      \"priceTitle\": \"Visa Fee\"," +
                "      \"priceValue\": \"1000000\"" +
                "    }" +
                "]," +
                "\"imageUrl\" : \"www.images.example/service.jpg\" \n"+
                "}"
    }

    private fun errorBody(): String{
        return "{\n" +
                "  \"status\": \"500\",\n" +
                "  \"statusCode\": \"Server Problem\"\n" +
                "}"
    }

    override val className: String get() {
        return MockHandler.CREATEBOOKING.name
    }

    override fun configure(key: String, value: Any) {
    }

    override fun respond(request: BaseRequest): String {
        return if (request is HalfdayBookingRequest)
            successBody()
        else
            errorBody()
    }

}
