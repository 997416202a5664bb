/*
 * Supplies a fixed country list for paged requests: respond checks whether the request is a
 * PageRequest and returns the two-entry success body, otherwise the server-error body. configure
 * accepts and drops every key, so paging values in the request never change which countries come
 * back.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.PageRequest

class CountriesMock : MockResponder {
    /**
     * The success envelope carries status fields under meta and the list under data; each item
     * pairs a two-letter code with a display name, and the same two items come back for every
     * page.
     */
    private fun successBody(): String{
        return "{\n" +
                "    \"meta\": {\n" +
                "        \"status\": true,\n" +
                "        \"status_code\": 200,\n" +
                "        \"message\": \"Success\",\n" +
                "        \"http_code\": 200\n" +
                "    },\n" +
                "    \"data\": [\n" +
                "        {\n" +
                "            \"code\": \"AF\",\n" +
                "            \"name\": \"Afghanistan\"\n" +
                "        },\n" +
                "        {\n" +
                "            \"code\": \"AX\",\n" +
                "            \"name\": \"Aland Islands\"\n" +
                "        }\n" +
                "    ]\n" +
                "}"
    }

    private fun errorBody(): String{
        return "{\n" +
                "  \"status\": \"500\",\n" +
                "  \"statusCode\": \"Server Problem\"\n" +
                "}"
    }

    override val className: String get() {
        return MockHandler.COUNTRIES.name
    }

    override fun configure(key: String, value: Any) {
    }

    override fun respond(request: BaseRequest): String {
        return if (request is PageRequest)
            successBody()
        else
            errorBody()
    }

}
