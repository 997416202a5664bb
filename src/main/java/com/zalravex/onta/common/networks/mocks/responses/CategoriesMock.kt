/*
 * Fakes the categories call. A CategoriesRequest always gets the same two categories, Tour and
 * Local Guide, both of type travel, and any other request type gets the error body. configure does
 * nothing and className reports the CATEGORIES handler name.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.CategoriesRequest

class CategoriesMock : MockResponder {
    override fun respond(request: BaseRequest): String {
        // No request fields are read, so every CategoriesRequest receives identical text.
        return if (request is CategoriesRequest) {
            buildCategories()
        } else {
            buildServerError()
        }
    }

    override fun configure(key: String, value: Any) {
    }

    override val className: String get() {
        return MockHandler.CATEGORIES.name
    }

    /**
     * Category ids 1 and 2 also appear in the categories-with-prices mock, but there the names are
     * "tours" and "excursion", not "Tour" and "Local Guide".
     */
    private fun buildCategories(): String {
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"categories\": [\n" +
                "    {\n" +
                "      \"id\": 1,\n" +
                "      \"name\": \"Tour\",\n" +
                "      \"type\": \"travel\",\n" +
                "      \"imgUrl\": \"http://via.placeholder.com/40x40\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 2,\n" +
                "      \"name\": \"Local Guide\",\n" +
                "      \"type\": \"travel\",\n" +
                "      \"imgUrl\": \"http://via.placeholder.com/40x40\"\n" +
                "    }\n" +
                "  ]\n" +
                "}"
    }

    /**
     * Returns status "500" with a message string in statusCode and no categories array.
     */
    private fun buildServerError(): String {
        return "{\n" +
                "  \"status\": \"500\",\n" +
                "  \"statusCode\": \"Server Problem\"\n" +
                "}"
    }
}
