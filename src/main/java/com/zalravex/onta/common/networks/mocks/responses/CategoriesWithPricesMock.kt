/*
 * Fakes the categories-with-prices call with one fixed JSON body. Each category in that body lists
 * the price types it can carry, each with an id, a title and an isOptional flag. respond only
 * checks the request's type, one private builder produces the success text, and another produces
 * the error text. No state is kept, so repeated calls return identical strings.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.CategoriesWithPricesRequest

/**
 * Every CategoriesWithPricesRequest gets the same list of four categories with their price types.
 * Other request types get the server-error body, and configure has no effect.
 */
class CategoriesWithPricesMock : MockResponder {
    /**
     * Only the request's type decides the branch; none of its fields are read.
     */
    override fun respond(request: BaseRequest): String {
        // The smart cast is not used further, because the success body does not depend on the
        // request.
        return if (request is CategoriesWithPricesRequest) {
            buildCategoriesWithPrices()
        } else {
            buildServerError()
        }
    }

    override fun configure(key: String, value: Any) {
    }

    /**
     * Reports the name of MockHandler's CATEGORIESWITHPRICES constant, recomputed on each read but
     * always the same text.
     */
    override val className: String get() {
        return MockHandler.CATEGORIESWITHPRICES.name
    }

    /**
     * Builds four categories with ids 1 to 4: tours with 8 price types, excursion with 7,
     * adventureTour with 4 and transport with 6, for 25 in all. Price-type ids 1 to 25 each appear
     * exactly once across the categories, so a price-type id identifies its category. Within each
     * category the required types come first and the optional ones after. Ids are not in ascending
     * order; tours, for example, lists 4, 2, 6, 5, 19, 3, 7, 1.
     */
    private fun buildCategoriesWithPrices(): String {
        // isOptional is true for exactly the titles ending in "(Optional)". The tours title "Child
        // 2-12 yrs (No Bed) " ends with a space that the excursion title lacks, so the two do not
        // compare equal as strings. adventureTour has only adult types, and transport uses
        // duration titles instead of traveller types.
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"categories\": [\n" +
                "    {\n" +
                "      \"id\": 1,\n" +
                "      \"name\": \"tours\",\n" +
                "      \"priceTypes\": [\n" +
                "        {\n" +
                "          \"id\": 4,\n" +
                "          \"priceTitle\": \"Adult (Single Room)\",\n" +
                "          \"isOptional\": false\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 2,\n" +
                "          \"priceTitle\": \"Adult (Twin Share)\",\n" +
                "          \"isOptional\": false\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 6,\n" +
                "          \"priceTitle\": \"Child 2-12 yrs (No Bed) \",\n" +
                "          \"isOptional\": false\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 5,\n" +
                "          \"priceTitle\": \"Child 2-12 yrs (Twin Share)\",\n" +
                "          \"isOptional\": false\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 19,\n" +
                "          \"priceTitle\": \"test (Optional)\",\n" +
                "          \"isOptional\": true\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 3,\n" +
                "          \"priceTitle\": \"Tips (Optional)\",\n" +
                "          \"isOptional\": true\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 7,\n" +
                "          \"priceTitle\": \"Travel Insurance (Optional)\",\n" +
                "          \"isOptional\": true\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 1,\n" +
                "          \"priceTitle\": \"Visa Fee (Optional)\",\n" +
                "          \"isOptional\": true\n" +
                "        }\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 2,\n" +
                "      \"name\": \"excursion\",\n" +
                "      \"priceTypes\": [\n" +
                "        {\n" +
                "          \"id\": 12,\n" +
                "          \"priceTitle\": \"Adult (Single Room)\",\n" +
                "          \"isOptional\": false\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 11,\n" +
                "          \"priceTitle\": \"Adult (Twin Share)\",\n" +
                "          \"isOptional\": false\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 14,\n" +
                "          \"priceTitle\": \"Child 2-12 yrs (No Bed)\",\n" +
                "          \"isOptional\": false\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 13,\n" +
                "          \"priceTitle\": \"Child 2-12 yrs (Twin Share)\",\n" +
                "          \"isOptional\": false\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 9,\n" +
                "          \"priceTitle\": \"Tips (Optional)\",\n" +
                "          \"isOptional\": true\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 10,\n" +
                "          \"priceTitle\": \"Travel Insurance (Optional)\",\n" +
                "          \"isOptional\": true\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 8,\n" +
                "          \"priceTitle\": \"Visa Fee (Optional)\",\n" +
                "          \"isOptional\": true\n" +
                "        }\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 3,\n" +
                "      \"name\": \"adventureTour\",\n" +
                "      \"priceTypes\": [\n" +
                "        {\n" +
                "          \"id\": 18,\n" +
                "          \"priceTitle\": \"Adult (Single Room)\",\n" +
                "          \"isOptional\": false\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 17,\n" +
                "          \"priceTitle\": \"Adult (Twin Share)\",\n" +
                "          \"isOptional\": false\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 16,\n" +
                "          \"priceTitle\": \"Tips (Optional)\",\n" +
                "          \"isOptional\": true\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 15,\n" +
                "          \"priceTitle\": \"Visa Fee (Optional)\",\n" +
                "          \"isOptional\": true\n" +
                "        }\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 4,\n" +
                "      \"name\": \"transport\",\n" +
                "      \"priceTypes\": [\n" +
                "        {\n" +
                "          \"id\": 22,\n" +
                "          \"priceTitle\": \"Full day 10 hours\",\n" +
                "          \"isOptional\": false\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 23,\n" +
                "          \"priceTitle\": \"Full day 12 hours\",\n" +
                "          \"isOptional\": false\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 20,\n" +
                "          \"priceTitle\": \"Half day 4 hours\",\n" +
                "          \"isOptional\": false\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 21,\n" +
                "          \"priceTitle\": \"Half day 5 hours\",\n" +
                "          \"isOptional\": false\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 24,\n" +
                "          \"priceTitle\": \"Insurance \\\\/ day (Optional)\",\n" +
                "          \"isOptional\": true\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 25,\n" +
                "          \"priceTitle\": \"Local guide \\\\/ day (Optional)\",\n" +
                "          \"isOptional\": true\n" +
                "        }\n" +
                "      ]\n" +
                "    }\n" +
                "  ]\n" +
                "}"
    }

    /**
     * Returns status "500" with a message string in statusCode and no categories array. Callers
     * therefore see a different shape from the success body rather than an empty list.
     */
    private fun buildServerError(): String {
        // In the transport titles, the four backslashes in the Kotlin source become two in the
        // JSON text. A JSON parser reads those as one literal backslash before the slash, so the
        // decoded title is Insurance \/ day (Optional), not Insurance / day (Optional).
        return "{\n" +
                "  \"status\": \"500\",\n" +
                "  \"statusCode\": \"Server Problem\"\n" +
                "}"
    }

}
