/*
 * Serves canned JSON text in place of a real lookup of services by provider id, choosing the body
 * from the kind of request and its page number. `respond` is the entry point. A `PagedUserRequest`
 * is routed by `pageNo` to either a ten-entry or a two-entry service list, and any other
 * `BaseRequest` gets an error body. The class holds no state and `configure` ignores its
 * arguments, so the same request always yields the same text and the order of calls does not
 * matter. `className` ties this responder to the `SERVICELISTBYPROVIDERID` entry of `MockHandler`.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.PagedUserRequest

/**
 * Fulfils `MockResponder` through `respond`, `className` and `configure`. The three private
 * builders below only return string literals and are reached only through `respond`.
 */
class ServiceListByProviderIdMock : MockResponder {

    /**
     * Returns raw JSON text, not a parsed object, so decoding is left to the caller. Only the
     * request's runtime type and, for paged requests, `pageNo` decide which body comes back.
     */
    override fun respond(request: BaseRequest): String {
        // The `else` branch makes the `when` cover every `BaseRequest`, so each call returns one
        // of the three bodies.
        return when (request) {
            is PagedUserRequest -> {
                // Pages 0 through 3 inclusive count as in range. The test is written as
                // value-outside-range, so the full list sits in the `else` branch. Example:
                // `pageNo` 0 or 3 fails both comparisons and gets the full list, while `pageNo` -1
                // (below 0) or 4 (above 3) gets the short list.
                if (0L > request.pageNo || 3 < request.pageNo) {
                    // Out-of-range pages still receive an OK body with two services, not an empty
                    // array or an error. A paging loop that waits for an empty services array
                    // never sees one from this responder.
                    shortServiceListJson()
                } else {
                    // Every in-range page returns the same ten entries, so pages 0 to 3 repeat
                    // identical data instead of offsetting into a larger set.
                    fullServiceListJson()
                }
            }

            else -> errorJson()
        }
    }

    /**
     * Read from the enum constant's name on every access, so renaming `SERVICELISTBYPROVIDERID` in
     * `MockHandler` changes this value too and keeps the two in step.
     */
    override val className: String get() = MockHandler.SERVICELISTBYPROVIDERID.name

    /**
     * Every key and value is discarded, so no configuration alters what `respond` returns. Making
     * a setting take effect would need a field stored here and a read of it inside `respond`.
     */
    override fun configure(key: String, value: Any) {
        //do nothing
    }

    /**
     * Builds the body returned for pages 0 through 3.
     */
    private fun fullServiceListJson(): String {
        // Holds ten services with status OK and `statusCode` 200 as a number. `id` alternates
        // between 1 and 2, so ids repeat, and only provider (One Tour through Ten Tour) and
        // `userId` (19 through 28) differ on every entry. Entries with `id` 1 carry a title and
        // description with license false, while `id` 2 entries have empty title and description
        // with license true. `isWishlist` is false only on the fifth and tenth entries. `price`
        // and `discountPrice` are strings, not numbers.
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"services\": [\n" +
                "    {\n" +
                "      \"id\": 1,\n" +
                "      \"title\": \"Travel ke Eropa\",\n" +
                "      \"provider\": \"One Tour\",\n" +
                "      \"serviceImages\": [\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/400x300\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/200x150\"\n" +
                "        }\n" +
                "      ],\n" +
                "      \"price\": \"1000000\",\n" +
                "      \"discountPrice\": \"800000\",\n" +
                "      \"location\": \"Rome, Italy\",\n" +
                "      \"providerImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"category\": \"Tour\",\n" +
                "      \"description\": \"Keliling dan muter - muter di Eropa\",\n" +
                "      \"license\": false,\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"isWishlist\": true,\n" +
                "      \"userId\" : 19\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 2,\n" +
                "      \"title\": \"\",\n" +
                "      \"provider\": \"Two Tour\",\n" +
                "      \"serviceImages\": [\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/200x150\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "        }\n" +
                "      ],\n" +
                "      \"price\": \"1000000\",\n" +
                "      \"discountPrice\": \"800000\",\n" +
                "      \"location\": \"Rome, Italy\",\n" +
                "      \"providerImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"category\": \"Tour\",\n" +
                "      \"description\": \"\",\n" +
                "      \"license\": true,\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"isWishlist\": true,\n" +
                "      \"userId\" : 20\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 1,\n" +
                "      \"title\": \"Travel ke Eropa\",\n" +
                "      \"provider\": \"Three Tour\",\n" +
                "      \"serviceImages\": [\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/400x300\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/200x150\"\n" +
                "        }\n" +
                "      ],\n" +
                "      \"price\": \"1000000\",\n" +
                "      \"discountPrice\": \"800000\",\n" +
                "      \"location\": \"Rome, Italy\",\n" +
                "      \"providerImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"category\": \"Tour\",\n" +
                "      \"description\": \"Keliling dan muter - muter di Eropa\",\n" +
                "      \"license\": false,\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"isWishlist\": true,\n" +
                "      \"userId\" : 21\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 2,\n" +
                "      \"title\": \"\",\n" +
                "      \"provider\": \"Four Tour\",\n" +
                "      \"serviceImages\": [\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/200x150\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "        }\n" +
                "      ],\n" +
                "      \"price\": \"1000000\",\n" +
                "      \"discountPrice\": \"800000\",\n" +
                "      \"location\": \"Rome, Italy\",\n" +
                "      \"providerImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"category\": \"Tour\",\n" +
                "      \"description\": \"\",\n" +
                "      \"license\": true,\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"isWishlist\": true,\n" +
                "      \"userId\" : 22\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 1,\n" +
                "      \"title\": \"Travel ke Eropa\",\n" +
                "      \"provider\": \"Five Tour\",\n" +
                "      \"serviceImages\": [\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/400x300\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/200x150\"\n" +
                "        }\n" +
                "      ],\n" +
                "      \"price\": \"1000000\",\n" +
                "      \"discountPrice\": \"800000\",\n" +
                "      \"location\": \"Rome, Italy\",\n" +
                "      \"providerImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"category\": \"Tour\",\n" +
                "      \"description\": \"Keliling dan muter - muter di Eropa\",\n" +
                "      \"license\": false,\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"isWishlist\": false,\n" +
                "      \"userId\" : 23\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 2,\n" +
                "      \"title\": \"\",\n" +
                "      \"provider\": \"Six Tour\",\n" +
                "      \"serviceImages\": [\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/200x150\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "        }\n" +
                "      ],\n" +
                "      \"price\": \"1000000\",\n" +
                "      \"discountPrice\": \"800000\",\n" +
                "      \"location\": \"Rome, Italy\",\n" +
                "      \"providerImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"category\": \"Tour\",\n" +
                "      \"description\": \"\",\n" +
                "      \"license\": true,\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"isWishlist\": true,\n" +
                "      \"userId\" : 24\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 1,\n" +
                "      \"title\": \"Travel ke Eropa\",\n" +
                "      \"provider\": \"Seven Tour\",\n" +
                "      \"serviceImages\": [\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/400x300\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/200x150\"\n" +
                "        }\n" +
                "      ],\n" +
                "      \"price\": \"1000000\",\n" +
                "      \"discountPrice\": \"800000\",\n" +
                "      \"location\": \"Rome, Italy\",\n" +
                "      \"providerImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"category\": \"Tour\",\n" +
                "      \"description\": \"Keliling dan muter - muter di Eropa\",\n" +
                "      \"license\": false,\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"isWishlist\": true,\n" +
                "      \"userId\" : 25\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 2,\n" +
                "      \"title\": \"\",\n" +
                "      \"provider\": \"Eight Tour\",\n" +
                "      \"serviceImages\": [\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/200x150\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "        }\n" +
                "      ],\n" +
                "      \"price\": \"1000000\",\n" +
                "      \"discountPrice\": \"800000\",\n" +
                "      \"location\": \"Rome, Italy\",\n" +
                "      \"providerImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"category\": \"Tour\",\n" +
                "      \"description\": \"\",\n" +
                "      \"license\": true,\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"isWishlist\": true,\n" +
                "      \"userId\" : 26\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 1,\n" +
                "      \"title\": \"Travel ke Eropa\",\n" +
                "      \"provider\": \"Nine Tour\",\n" +
                "      \"serviceImages\": [\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/400x300\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/200x150\"\n" +
                "        }\n" +
                "      ],\n" +
                "      \"price\": \"1000000\",\n" +
                "      \"discountPrice\": \"800000\",\n" +
                "      \"location\": \"Rome, Italy\",\n" +
                "      \"providerImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"category\": \"Tour\",\n" +
                "      \"description\": \"Keliling dan muter - muter di Eropa\",\n" +
                "      \"license\": false,\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"isWishlist\": true,\n" +
                "      \"userId\" : 27\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 2,\n" +
                "      \"title\": \"\",\n" +
                "      \"provider\": \"Ten Tour\",\n" +
                "      \"serviceImages\": [\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/200x150\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "        }\n" +
                "      ],\n" +
                "      \"price\": \"1000000\",\n" +
                "      \"discountPrice\": \"800000\",\n" +
                "      \"location\": \"Rome, Italy\",\n" +
                "      \"providerImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"category\": \"Tour\",\n" +
                "      \"description\": \"\",\n" +
                "      \"license\": true,\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"isWishlist\": false,\n" +
                "      \"userId\" : 28\n" +
                "    }\n" +
                "  ]\n" +
                "}"

    }

    /**
     * Builds the body returned for any page below 0 or above 3.
     */
    private fun shortServiceListJson(): String {
        // Uses the same status fields and entry shape as the full list, but with two entries:
        // Happy Tour with `userId` 34 and Guppy Tour with `userId` 35, both with `isWishlist`
        // false. The space before the `isWishlist` colon is insignificant whitespace in JSON, so a
        // parser reads the field the same way as in the full list.
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"services\": [\n" +
                "    {\n" +
                "      \"id\": 1,\n" +
                "      \"title\": \"Travel ke Eropa\",\n" +
                "      \"provider\": \"Happy Tour\",\n" +
                "      \"serviceImages\": [\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/400x300\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/200x150\"\n" +
                "        }\n" +
                "      ],\n" +
                "      \"price\": \"1000000\",\n" +
                "      \"discountPrice\": \"800000\",\n" +
                "      \"location\": \"Rome, Italy\",\n" +
                "      \"providerImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"category\": \"Tour\",\n" +
                "      \"description\": \"Keliling dan muter - muter di Eropa\",\n" +
                "      \"license\": false,\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"isWishlist\" : false,\n" +
                "      \"userId\" : 34\n"+
                "    },\n" +
                "    {\n" +
                "      \"id\": 2,\n" +
                "      \"title\": \"\",\n" +
                "      \"provider\": \"Guppy Tour\",\n" +
                "      \"serviceImages\": [\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/200x150\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "        }\n" +
                "      ],\n" +
                "      \"price\": \"1000000\",\n" +
                "      \"discountPrice\": \"800000\",\n" +
                "      \"location\": \"Rome, Italy\",\n" +
                "      \"providerImgUrl\": \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"category\": \"Tour\",\n" +
                "      \"description\": \"\",\n" +
                "      \"license\": true,\n" +
                "      \"date\": \"3 days ago\",\n" +
                "      \"isWishlist\" : false,\n" +
                "      \"userId\" : 35\n" +
                "    }\n" +
                "  ]\n" +
                "}"
    }

    /**
     * Reached only for requests that are not a `PagedUserRequest`.
     */
    private fun errorJson(): String {
        // Carries only status and `statusCode`, with no services array. Here status holds the text
        // 500 and `statusCode` holds a phrase, both as strings. The success bodies instead put OK
        // in status and a numeric 200 in `statusCode`, so the two shapes differ in both the types
        // and the contents of these fields.
        return "{\n" +
                "  \"status\": \"500\",\n" +
                "  \"statusCode\": \"Server Problem\"\n" +
                "}"
    }
}
