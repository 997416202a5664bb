/*
 * Serves a fixed JSON response to the mock network layer for a service-detail lookup. respond
 * looks only at the runtime type of the incoming request. A ServiceUserGetRequest gets the full
 * service-detail body from buildServiceDetailJson, and any other BaseRequest gets the two-field
 * body from buildErrorJson. Both bodies are string literals joined again on every call, so the
 * class keeps no state, needs no setup or call order, and returns the same text whatever the
 * request carries. configure accepts settings and discards them, and className returns the name
 * held by MockHandler.SERVICEDETAIL.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.ServiceUserGetRequest

/**
 * Has no constructor parameters and no fields, so nothing carries over from one call to the next.
 * One instance can answer any number of requests, and two calls with requests of the same type
 * always produce equal strings. The only behaviour that varies is the choice between the two
 * bodies in respond.
 */
class ServiceDetailMockResponder : MockResponder {
    /**
     * Picks the body by request type alone and never reads the request's fields, so two
     * ServiceUserGetRequest objects with different contents get identical text. The result is
     * never null and neither branch throws. For an unexpected request type the caller gets the
     * error body rather than a failure, so mock callers always have a JSON string to parse.
     */
    override fun respond(request: BaseRequest): String {
        // A when without a subject tests its conditions from top to bottom and runs the first one
        // that is true. With one type check and an else, the order cannot matter yet. If another
        // check is added for a type related to ServiceUserGetRequest, the more specific type has
        // to come first, or the broader branch takes its requests.
        when {
            // The is test also matches any subclass of ServiceUserGetRequest, so subclasses get
            // the detail body too. The parameter type is a non-null BaseRequest, so null never
            // reaches this check or the else branch.
            request is ServiceUserGetRequest -> {
                // The body always describes the service with id 1 and the same comments, whatever
                // the request holds, so every request of this type receives the same data. Within
                // it, rating 4.7 is the only number with a fraction, so the field that receives it
                // needs a floating type. The date fields hold display text such as "3 days ago",
                // not timestamps. price, discount and discountPrice are separate literals with no
                // relation computed here.
                return buildServiceDetailJson()
            }
            else -> {
                // Every other BaseRequest subtype lands here. It receives the error body instead
                // of an exception, so a request routed to this responder by mistake still gets
                // valid JSON. That JSON has status "500" rather than the detail body's "OK", which
                // is the only field a caller can use to tell the two apart by status.
                return buildErrorJson()
            }
        }
    }

    /**
     * A custom getter with no backing field, so nothing is stored in this object. The value is
     * read from MockHandler.SERVICEDETAIL on every access. It therefore always reports whatever
     * that entry's name holds at the moment of the read, and it does not change while one object
     * is in use unless that name changes.
     */
    override val className: String get() {
          return MockHandler.SERVICEDETAIL.name
    }


    /**
     * Builds the service-detail body: status "OK", the number 200 as statusCode, the service and
     * transportation objects, two image entries, 23 comments with ids 1 to 23, three prices with
     * ids 72 to 74, and two addons without ids. The comments hold 25 replies with ids 115 to 139:
     * comment 1 has four, comment 3 has an empty list, and the rest have one each. The first
     * bracketed half ends with comment 11 and its trailing comma. Entries moved across the split
     * must keep one comma between neighbours, or the joined text is invalid JSON.
     */
    private fun buildServiceDetailJson() : String {
        // Several money-like values are quoted and so reach the parser as JSON strings: service
        // price and discountPrice, the transportation ratePerDay and insuranceRate, and each
        // addons priceValue. Others are bare numbers: extraHour, and every priceValue inside
        // "prices". For example, "price": "1000000" is a string, while "priceValue": 100000 under
        // "prices" is a number. Moving a value between the two forms changes its JSON type, so the
        // receiving model's field type has to change with it.
        // Two bracketed halves: one 500-term chain overflows the Kotlin compiler's stack.
        return ("{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"service\": {\n" +
                "    \"id\": 1,\n" +
                "    \"title\": \"Travel ke Eropa\",\n" +
                "    \"description\": \"Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.\",\n" +
                "    \"rating\": 4.7,\n" +
                "    \"price\": \"1000000\",\n" +
                "    \"discount\": 3,\n" +
                "    \"discountPrice\": \"800000\",\n" +
                "    \"soldCount\": 10,\n" +
                "    \"viewCount\": 100,\n" +
                "    \"location\": \"Rome, Italy\",\n" +
                "    \"flightDetails\": \"GA 123\",\n" +
                "    \"quota\": 10,\n" +
                "    \"isWishlist\" : false,\n" +
                "    \"userId\" : 22\n" +
                "  },\n" +
                "\"transportation\": {\n" +
                "    \"type\": \"SUV\",\n" +
                "    \"transmission\": \"Automatic\",\n" +
                "    \"seaters\": 6,\n" +
                "    \"ratePerDay\": \"1000000\",\n" +
                "    \"year\": 2017,\n" +
                "    \"luggages\": 2,\n" +
                "    \"insuranceRate\": \"100000\"\n" +
                "  }," +
                "  \"serviceImages\": [\n" +
                "    {\n" +
                "      \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "    }\n" +
                "  ],\n" +
                "  \"provider\": \"Chicken Tour\",\n" +
                "  \"providerImgUrl\": \"http://via.placeholder.com/80x80\",\n" +
                "  \"category\": \"Transport Rental\",\n" +
                "  \"categoryId\": 4,\n" +
                "  \"extraHour\": 30000,\n" +
                "  \"languageSpoken\": \"Indonesian, Germany, Spanish\",\n" +
                "  \"date\": \"3 days ago\",\n" +
                "  \"comments\": [\n" +
                "    {\n" +
                "      \"id\": 1,\n" +
                "      \"userId\": 3,\n" +
                "      \"username\": \"Joko\",\n" +
                "      \"userImgUrl\": \"http://via.placeholder.com/80x80\",\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"content\": \"1 comment\",\n" +
                "      \"commentReplies\": [\n" +
                "        {\n" +
                "          \"id\": 115,\n" +
                "          \"userId\": 15,\n" +
                "          \"username\": \"Budi\",\n" +
                "          \"userImgUrl\": \"http://via.placeholder.com/85x85\",\n" +
                "          \"date\": \"3 days ago\",\n" +
                "          \"content\": \"comment reply lorem 1\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 116,\n" +
                "          \"userId\": 16,\n" +
                "          \"username\": \"Cinta\",\n" +
                "          \"userImgUrl\": \"http://via.placeholder.com/85x85\",\n" +
                "          \"date\": \"3 days ago\",\n" +
                "          \"content\": \"comment reply lorem 2\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 117,\n" +
                "          \"userId\": 17,\n" +
                "          \"username\": \"Dono\",\n" +
                "          \"userImgUrl\": \"http://via.placeholder.com/85x85\",\n" +
                "          \"date\": \"3 days ago\",\n" +
                "          \"content\": \"comment reply lorem 3\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 118,\n" +
                "          \"userId\": 18,\n" +
                "          \"username\": \"Earl\",\n" +
                "          \"userImgUrl\": \"http://via.placeholder.com/85x85\",\n" +
                "          \"date\": \"3 days ago\",\n" +
                "          \"content\": \"comment reply lorem 4\"\n" +
                "        }\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 2,\n" +
                "      \"userId\": 3,\n" +
                "      \"username\": \"Budi\",\n" +
                "      \"userImgUrl\": \"http://via.placeholder.com/80x80\",\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"content\": \"2 Comment\",\n" +
                "      \"commentReplies\": [\n" +
                "        {\n" +
                "          \"id\": 119,\n" +
                "          \"userId\": 5,\n" +
                "          \"username\": \"Budi\",\n" +
                "          \"userImgUrl\": \"http://via.placeholder.com/85x85\",\n" +
                "          \"date\": \"3 days ago\",\n" +
                "          \"content\": \"comment reply mantap\"\n" +
                "        }\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 3,\n" +
                "      \"userId\": 3,\n" +
                "      \"username\": \"Gugun\",\n" +
                "      \"userImgUrl\": \"http://via.placeholder.com/80x80\",\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"content\": \"3 Comment\",\n" +
                "      \"commentReplies\": []\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 4,\n" +
                "      \"userId\": 3,\n" +
                "      \"username\": \"Joko\",\n" +
                "      \"userImgUrl\": \"http://via.placeholder.com/80x80\",\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"content\": \"4 comment\",\n" +
                "      \"commentReplies\": [\n" +
                "        {\n" +
                "          \"id\": 120,\n" +
                "          \"userId\": 5,\n" +
                "          \"username\": \"Budi\",\n" +
                "          \"userImgUrl\": \"http://via.placeholder.com/85x85\",\n" +
                "          \"date\": \"3 days ago\",\n" +
                "          \"content\": \"Ikutan yuk\"\n" +
                "        }\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 5,\n" +
                "      \"userId\": 3,\n" +
                "      \"username\": \"Budi\",\n" +
                "      \"userImgUrl\": \"http://via.placeholder.com/80x80\",\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"content\": \"5 comment\",\n" +
                "      \"commentReplies\": [\n" +
                "        {\n" +
                "          \"id\": 121,\n" +
                "          \"userId\": 5,\n" +
                "          \"username\": \"Budi\",\n" +
                "          \"userImgUrl\": \"http://via.placeholder.com/85x85\",\n" +
                "          \"date\": \"3 days ago\",\n" +
                "          \"content\": \"Ikutan yuk\"\n" +
                "        }\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 6,\n" +
                "      \"userId\": 3,\n" +
                "      \"username\": \"Gugun\",\n" +
                "      \"userImgUrl\": \"http://via.placeholder.com/80x80\",\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"content\": \"6 comment\",\n" +
                "      \"commentReplies\": [\n" +
                "        {\n" +
                "          \"id\": 122,\n" +
                "          \"userId\": 5,\n" +
                "          \"username\": \"Budi\",\n" +
                "          \"userImgUrl\": \"http://via.placeholder.com/85x85\",\n" +
                "          \"date\": \"3 days ago\",\n" +
                "          \"content\": \"Ikutan yuk\"\n" +
                "        }\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 7,\n" +
                "      \"userId\": 3,\n" +
                "      \"username\": \"Joko\",\n" +
                "      \"userImgUrl\": \"http://via.placeholder.com/80x80\",\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"content\": \"7 comment\",\n" +
                "      \"commentReplies\": [\n" +
                "        {\n" +
                "          \"id\": 123,\n" +
                "          \"userId\": 5,\n" +
                "          \"username\": \"Budi\",\n" +
                "          \"userImgUrl\": \"http://via.placeholder.com/85x85\",\n" +
                "          \"date\": \"3 days ago\",\n" +
                "          \"content\": \"Ikutan yuk\"\n" +
                "        }\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 8,\n" +
                "      \"userId\": 3,\n" +
                "      \"username\": \"Budi\",\n" +
                "      \"userImgUrl\": \"http://via.placeholder.com/80x80\",\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"content\": \"8 comment\",\n" +
                "      \"commentReplies\": [\n" +
                "        {\n" +
                "          \"id\": 124,\n" +
                "          \"userId\": 5,\n" +
                "          \"username\": \"Budi\",\n" +
                "          \"userImgUrl\": \"http://via.placeholder.com/85x85\",\n" +
                "          \"date\": \"3 days ago\",\n" +
                "          \"content\": \"Ikutan yuk\"\n" +
                "        }\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 9,\n" +
                "      \"userId\": 3,\n" +
                "      \"username\": \"Gugun\",\n" +
                "      \"userImgUrl\": \"http://via.placeholder.com/80x80\",\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"content\": \"9 comment\",\n" +
                "      \"commentReplies\": [\n" +
                "        {\n" +
                "          \"id\": 125,\n" +
                "          \"userId\": 5,\n" +
                "          \"username\": \"Budi\",\n" +
                "          \"userImgUrl\": \"http://via.placeholder.com/85x85\",\n" +
                "          \"date\": \"3 days ago\",\n" +
                "          \"content\": \"Ikutan yuk\"\n" +
                "        }\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 10,\n" +
                "      \"userId\": 3,\n" +
                "      \"username\": \"Joko\",\n" +
                "      \"userImgUrl\": \"http://via.placeholder.com/80x80\",\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"content\": \"10 comment\",\n" +
                "      \"commentReplies\": [\n" +
                "        {\n" +
                "          \"id\": 126,\n" +
                "          \"userId\": 5,\n" +
                "          \"username\": \"Budi\",\n" +
                "          \"userImgUrl\": \"http://via.placeholder.com/85x85\",\n" +
                "          \"date\": \"3 days ago\",\n" +
                "          \"content\": \"Ikutan yuk\"\n" +
                "        }\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 11,\n" +
                "      \"userId\": 3,\n" +
                "      \"username\": \"Budi\",\n" +
                "      \"userImgUrl\": \"http://via.placeholder.com/80x80\",\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"content\": \"11 comment\",\n" +
                "      \"commentReplies\": [\n" +
                "        {\n" +
                "          \"id\": 127,\n" +
                "          \"userId\": 5,\n" +
                "          \"username\": \"Budi\",\n" +
                "          \"userImgUrl\": \"http://via.placeholder.com/85x85\",\n" +
                "          \"date\": \"3 days ago\",\n" +
                "          \"content\": \"Ikutan yuk\"\n" +
                "        }\n" +
                "      ]\n" +
                "    },\n") +
                ("    {\n" +
                "      \"id\": 12,\n" +
                "      \"userId\": 3,\n" +
                "      \"username\": \"Gugun\",\n" +
                "      \"userImgUrl\": \"http://via.placeholder.com/80x80\",\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"content\": \"12 comment\",\n" +
                "      \"commentReplies\": [\n" +
                "        {\n" +
                "          \"id\": 128,\n" +
                "          \"userId\": 5,\n" +
                "          \"username\": \"Budi\",\n" +
                "          \"userImgUrl\": \"http://via.placeholder.com/85x85\",\n" +
                "          \"date\": \"3 days ago\",\n" +
                "          \"content\": \"Ikutan yuk\"\n" +
                "        }\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 13,\n" +
                "      \"userId\": 3,\n" +
                "      \"username\": \"Gugun\",\n" +
                "      \"userImgUrl\": \"http://via.placeholder.com/80x80\",\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"content\": \"13 comment\",\n" +
                "      \"commentReplies\": [\n" +
                "        {\n" +
                "          \"id\": 129,\n" +
                "          \"userId\": 5,\n" +
                "          \"username\": \"Budi\",\n" +
                "          \"userImgUrl\": \"http://via.placeholder.com/85x85\",\n" +
                "          \"date\": \"3 days ago\",\n" +
                "          \"content\": \"Ikutan yuk\"\n" +
                "        }\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 14,\n" +
                "      \"userId\": 3,\n" +
                "      \"username\": \"Gugun\",\n" +
                "      \"userImgUrl\": \"http://via.placeholder.com/80x80\",\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"content\": \"14 comment\",\n" +
                "      \"commentReplies\": [\n" +
                "        {\n" +
                "          \"id\": 130,\n" +
                "          \"userId\": 5,\n" +
                "          \"username\": \"Budi\",\n" +
                "          \"userImgUrl\": \"http://via.placeholder.com/85x85\",\n" +
                "          \"date\": \"3 days ago\",\n" +
                "          \"content\": \"Ikutan yuk\"\n" +
                "        }\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 15,\n" +
                "      \"userId\": 3,\n" +
                "      \"username\": \"Gugun\",\n" +
                "      \"userImgUrl\": \"http://via.placeholder.com/80x80\",\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"content\": \"15 comment\",\n" +
                "      \"commentReplies\": [\n" +
                "        {\n" +
                "          \"id\": 131,\n" +
                "          \"userId\": 5,\n" +
                "          \"username\": \"Budi\",\n" +
                "          \"userImgUrl\": \"http://via.placeholder.com/85x85\",\n" +
                "          \"date\": \"3 days ago\",\n" +
                "          \"content\": \"Ikutan yuk\"\n" +
                "        }\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 16,\n" +
                "      \"userId\": 3,\n" +
                "      \"username\": \"Gugun\",\n" +
                "      \"userImgUrl\": \"http://via.placeholder.com/80x80\",\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"content\": \"16 comment\",\n" +
                "      \"commentReplies\": [\n" +
                "        {\n" +
                "          \"id\": 132,\n" +
                "          \"userId\": 5,\n" +
                "          \"username\": \"Budi\",\n" +
                "          \"userImgUrl\": \"http://via.placeholder.com/85x85\",\n" +
                "          \"date\": \"3 days ago\",\n" +
                "          \"content\": \"Ikutan yuk\"\n" +
                "        }\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 17,\n" +
                "      \"userId\": 3,\n" +
                "      \"username\": \"Gugun\",\n" +
                "      \"userImgUrl\": \"http://via.placeholder.com/80x80\",\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"content\": \"17 comment\",\n" +
                "      \"commentReplies\": [\n" +
                "        {\n" +
                "          \"id\": 133,\n" +
                "          \"userId\": 5,\n" +
                "          \"username\": \"Budi\",\n" +
                "          \"userImgUrl\": \"http://via.placeholder.com/85x85\",\n" +
                "          \"date\": \"3 days ago\",\n" +
                "          \"content\": \"Ikutan yuk\"\n" +
                "        }\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 18,\n" +
                "      \"userId\": 3,\n" +
                "      \"username\": \"Gugun\",\n" +
                "      \"userImgUrl\": \"http://via.placeholder.com/80x80\",\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"content\": \"18 comment\",\n" +
                "      \"commentReplies\": [\n" +
                "        {\n" +
                "          \"id\": 134,\n" +
                "          \"userId\": 5,\n" +
                "          \"username\": \"Budi\",\n" +
                "          \"userImgUrl\": \"http://via.placeholder.com/85x85\",\n" +
                "          \"date\": \"3 days ago\",\n" +
                "          \"content\": \"Ikutan yuk\"\n" +
                "        }\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 19,\n" +
                "      \"userId\": 3,\n" +
                "      \"username\": \"Gugun\",\n" +
                "      \"userImgUrl\": \"http://via.placeholder.com/80x80\",\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"content\": \"19 comment\",\n" +
                "      \"commentReplies\": [\n" +
                "        {\n" +
                "          \"id\": 135,\n" +
                "          \"userId\": 5,\n" +
                "          \"username\": \"Budi\",\n" +
                "          \"userImgUrl\": \"http://via.placeholder.com/85x85\",\n" +
                "          \"date\": \"3 days ago\",\n" +
                "          \"content\": \"Ikutan yuk\"\n" +
                "        }\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 20,\n" +
                "      \"userId\": 3,\n" +
                "      \"username\": \"Gugun\",\n" +
                "      \"userImgUrl\": \"http://via.placeholder.com/80x80\",\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"content\": \"20 comment\",\n" +
                "      \"commentReplies\": [\n" +
                "        {\n" +
                "          \"id\": 136,\n" +
                "          \"userId\": 5,\n" +
                "          \"username\": \"Budi\",\n" +
                "          \"userImgUrl\": \"http://via.placeholder.com/85x85\",\n" +
                "          \"date\": \"3 days ago\",\n" +
                "          \"content\": \"Ikutan yuk\"\n" +
                "        }\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 21,\n" +
                "      \"userId\": 3,\n" +
                "      \"username\": \"Gugun\",\n" +
                "      \"userImgUrl\": \"http://via.placeholder.com/80x80\",\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"content\": \"21 comment\",\n" +
                "      \"commentReplies\": [\n" +
                "        {\n" +
                "          \"id\": 137,\n" +
                "          \"userId\": 5,\n" +
                "          \"username\": \"Budi\",\n" +
                "          \"userImgUrl\": \"http://via.placeholder.com/85x85\",\n" +
                "          \"date\": \"3 days ago\",\n" +
                "          \"content\": \"Ikutan yuk\"\n" +
                "        }\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 22,\n" +
                "      \"userId\": 3,\n" +
                "      \"username\": \"Gugun\",\n" +
                "      \"userImgUrl\": \"http://via.placeholder.com/80x80\",\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"content\": \"22 comment\",\n" +
                "      \"commentReplies\": [\n" +
                "        {\n" +
                "          \"id\": 138,\n" +
                "          \"userId\": 5,\n" +
                "          \"username\": \"Budi\",\n" +
                "          \"userImgUrl\": \"http://via.placeholder.com/85x85\",\n" +
                "          \"date\": \"3 days ago\",\n" +
                "          \"content\": \"Ikutan yuk\"\n" +
                "        }\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 23,\n" +
                "      \"userId\": 3,\n" +
                "      \"username\": \"Gugun\",\n" +
                "      \"userImgUrl\": \"http://via.placeholder.com/80x80\",\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"content\": \"23 comment\",\n" +
                "      \"commentReplies\": [\n" +
                "        {\n" +
                "          \"id\": 139,\n" +
                "          \"userId\": 5,\n" +
                "          \"username\": \"Budi\",\n" +
                "          \"userImgUrl\": \"http://via.placeholder.com/85x85\",\n" +
                "          \"date\": \"3 days ago\",\n" +
                "          \"content\": \"Ikutan yuk\"\n" +
                "        }\n" +
                "      ]\n" +
                "    }\n" +
                "  ],\n" +
                "  \"departureDate\": \"22 July 2018\",\n" +
                "  \"prices\": [\n" +
                "        {\n" +
                "          \"id\": 72,\n" +
                "          \"priceTitle\": \"Fullday\",\n" +
                "          \"priceValue\": 100000\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 73,\n" +
                "          \"priceTitle\": \"Insurance\",\n" +
                "          \"priceValue\": 100000\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 74,\n" +
                "          \"priceTitle\": \"Halfday\",\n" +
                "          \"priceValue\": 80000\n" +
                "        }\n" +
                "  ],\n" +
                "  \"addons\": [\n" +
                "    {\n" +
                "      \"priceTitle\": \"Visa Fee\",\n" +
                "      \"priceValue\": \"1000000\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"priceTitle\": \"Travel Insurance\",\n" +
                "      \"priceValue\": \"1000000\"\n" +
                "    }\n" +
                "  ]\n" +
                "}")
    }


    /**
     * Returns a body with only two keys, and both values are JSON strings: status holds "500" and
     * statusCode holds a text message. The detail body instead sends status "OK" and statusCode as
     * the number 200. A model that reads statusCode from both bodies therefore gets a string in
     * one and a number in the other. Every other key of the detail body, such as service or
     * comments, is absent here.
     */
    private fun buildErrorJson(): String {
        // Joined on each call, like the detail body. The line breaks and indents are JSON
        // whitespace and leave the parsed result unchanged, so they can be edited freely. The
        // quotes, colons and commas cannot: dropping any of them makes the text invalid JSON.
        return "{\n" +
                "  \"status\": \"500\",\n" +
                "  \"statusCode\": \"Server Problem\"\n" +
                "}"
    }

    /**
     * Accepts any key and any value of any type, and discards them. The body is empty, so no
     * setting changes what respond returns, and calling this before, after or between responses
     * has no effect. Unknown or misspelt keys are not rejected, so a wrong key goes unnoticed.
     */
    override fun configure(key: String, value: Any) {

    }
}
