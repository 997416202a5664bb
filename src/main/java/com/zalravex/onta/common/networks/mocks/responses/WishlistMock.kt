/*
 * Mocks a paged list of services. respond accepts only a PagedUserListRequest, reads its pageNo
 * and picks one of two fixed lists whose titles embed that page number. Every other request gets
 * the common error object. Because the list is chosen from pageNo alone and neither list is empty,
 * every page number, including negative ones, yields a non-empty list. configure keeps no state.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.PagedUserListRequest

/**
 * Keeps no fields; the page number arrives with each request, so calls share no state and can come
 * in any order.
 */
class WishlistMock: MockResponder {

    override fun respond(request: BaseRequest): String {
        // pageNo is compared as a Long (0L) and against the Int literal 3, which Kotlin widens, so
        // the range test is exact for any Long value; only the later toInt() narrows it.
        return when(request) {
            is PagedUserListRequest -> {
                // Pages 0..3 get the English titles, anything else the Indonesian ones
                if (request.pageNo < 0L || request.pageNo > 3) {
                    // For example, pageNo -1 lands here and yields "Jalan ke Eropa -1", and pageNo
                    // 4 yields "Jalan ke Eropa 4". toInt() keeps only the low 32 bits, so a pageNo
                    // of 4294967296 passes the range test into this branch yet prints as 0.
                    indonesianServicesResponse(request.pageNo.toInt())
                } else {
                    // Here pageNo lies in 0..3, so toInt() loses nothing; pageNo 3 gives ten items
                    // whose titles end in 3.
                    englishServicesResponse(request.pageNo.toInt())
                }
            }
            else -> errorResponse()
        }
    }

    /**
     * Name of MockHandler.WISHLIST, read anew on each access.
     */
    override val className: String get() {
        return MockHandler.WISHLIST.name
    }

    /**
     * Ten services with ids 1..10. The ids restart at 1 on every page, so they are unique only
     * within one page. Every title carries the page number; page 2 gives "Travel ke Eropa 2". Every
     * item has the same provider and the same placeholder image URL.
     */
    private fun englishServicesResponse(page: Int): String {
        // Each item has the same four keys (id, title, provider, imgUrl), the shape shared with
        // indonesianServicesResponse, so a single parser handles both branches.
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"services\": [\n" +
                "    {\n" +
                "      \"id\": 1,\n" +
                "      \"title\": \"Travel ke Eropa $page\",\n" +
                "      \"provider\": \"Chicken Tour\",\n" +
                "      \"imgUrl\": \"http://via.placeholder.com/400x300\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 2,\n" +
                "      \"title\": \"Journey to National Park $page\",\n" +
                "      \"provider\": \"Chicken Tour\",\n" +
                "      \"imgUrl\": \"http://via.placeholder.com/400x300\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 3,\n" +
                "      \"title\": \"Travel ke Congo $page\",\n" +
                "      \"provider\": \"Chicken Tour\",\n" +
                "      \"imgUrl\": \"http://via.placeholder.com/400x300\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 4,\n" +
                "      \"title\": \"Journey to Belgium $page\",\n" +
                "      \"provider\": \"Chicken Tour\",\n" +
                "      \"imgUrl\": \"http://via.placeholder.com/400x300\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 5,\n" +
                "      \"title\": \"Travel ke France $page\",\n" +
                "      \"provider\": \"Chicken Tour\",\n" +
                "      \"imgUrl\": \"http://via.placeholder.com/400x300\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 6,\n" +
                "      \"title\": \"Journey to Japan $page\",\n" +
                "      \"provider\": \"Chicken Tour\",\n" +
                "      \"imgUrl\": \"http://via.placeholder.com/400x300\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 7,\n" +
                "      \"title\": \"Travel ke South Korea $page\",\n" +
                "      \"provider\": \"Chicken Tour\",\n" +
                "      \"imgUrl\": \"http://via.placeholder.com/400x300\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 8,\n" +
                "      \"title\": \"Journey to Indonesia $page\",\n" +
                "      \"provider\": \"Chicken Tour\",\n" +
                "      \"imgUrl\": \"http://via.placeholder.com/400x300\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 9,\n" +
                "      \"title\": \"Travel ke Sweden $page\",\n" +
                "      \"provider\": \"Chicken Tour\",\n" +
                "      \"imgUrl\": \"http://via.placeholder.com/400x300\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 10,\n" +
                "      \"title\": \"Journey to Canada $page\",\n" +
                "      \"provider\": \"Chicken Tour\",\n" +
                "      \"imgUrl\": \"http://via.placeholder.com/400x300\"\n" +
                "    }\n" +
                "  ]\n" +
                "}"
    }

    /**
     * Eight services with ids 1..8, against ten in the English list. Only the first two titles
     * carry the page number, so page 5 shows "Jalan ke Eropa 5" and "Jalan ke National Park 5",
     * followed by six titles with no number. As in the English list, the ids restart at 1 on every
     * page.
     */
    private fun indonesianServicesResponse(page: Int): String {
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"services\": [\n" +
                "    {\n" +
                "      \"id\": 1,\n" +
                "      \"title\": \"Jalan ke Eropa $page\",\n" +
                "      \"provider\": \"Chicken Tour\",\n" +
                "      \"imgUrl\": \"http://via.placeholder.com/400x300\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 2,\n" +
                "      \"title\": \"Jalan ke National Park $page\",\n" +
                "      \"provider\": \"Chicken Tour\",\n" +
                "      \"imgUrl\": \"http://via.placeholder.com/400x300\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 3,\n" +
                "      \"title\": \"Jalan ke Congo\",\n" +
                "      \"provider\": \"Chicken Tour\",\n" +
                "      \"imgUrl\": \"http://via.placeholder.com/400x300\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 4,\n" +
                "      \"title\": \"Jalan ke Belgium\",\n" +
                "      \"provider\": \"Chicken Tour\",\n" +
                "      \"imgUrl\": \"http://via.placeholder.com/400x300\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 5,\n" +
                "      \"title\": \"Jalan ke France\",\n" +
                "      \"provider\": \"Chicken Tour\",\n" +
                "      \"imgUrl\": \"http://via.placeholder.com/400x300\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 6,\n" +
                "      \"title\": \"Jalan ke Japan\",\n" +
                "      \"provider\": \"Chicken Tour\",\n" +
                "      \"imgUrl\": \"http://via.placeholder.com/400x300\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 7,\n" +
                "      \"title\": \"Jalan ke South Korea\",\n" +
                "      \"provider\": \"Chicken Tour\",\n" +
                "      \"imgUrl\": \"http://via.placeholder.com/400x300\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 8,\n" +
                "      \"title\": \"Jalan ke Indonesia\",\n" +
                "      \"provider\": \"Chicken Tour\",\n" +
                "      \"imgUrl\": \"http://via.placeholder.com/400x300\"\n" +
                "    }\n" +
                "  ]\n" +
                "}"
    }

    /**
     * Same error object as the other mocks: it has no services key, and status and statusCode are
     * both strings.
     */
    private fun errorResponse(): String {
        return "{\n" +
                "  \"status\": \"500\",\n" +
                "  \"statusCode\": \"Server Problem\"\n" +
                "}"
    }

    /**
     * Key and value are ignored, so page contents cannot be reconfigured at runtime.
     */
    override fun configure(key: String, value: Any) { }

}
