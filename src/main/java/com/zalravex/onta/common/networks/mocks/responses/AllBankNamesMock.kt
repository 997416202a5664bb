/*
 * Answers requests with fixed JSON strings. respond checks only the runtime type of the request:
 * an AllBankNamesRequest gets a list of two bank names and anything else gets a generic error
 * body. className ties this responder to the ALLBANKNAME entry of MockHandler.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.AllBankNamesRequest
import com.zalravex.onta.common.networks.requests.BaseRequest

class AllBankNamesMock: MockResponder {

    override fun respond(request: BaseRequest): String {
        return when(request) {
            is AllBankNamesRequest -> successResponse()
            else -> errorResponse()
        }
    }

    override val className: String get() {
        return MockHandler.ALLBANKNAME.name
    }

    private fun successResponse(): String {
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"banks\": [\n" +
                "    \"BCA\",\n" +
                "    \"MANDIRI\"\n" +
                "  ]\n" +
                "}"
    }

    private fun errorResponse(): String {
        return "{\n" +
                "  \"status\": \"500\",\n" +
                "  \"statusCode\": \"Server Problem\"\n" +
                "}"
    }

    /**
     * Both arguments are ignored, so neither reply can be altered at runtime.
     */
    override fun configure(key: String, value: Any) { }

}
