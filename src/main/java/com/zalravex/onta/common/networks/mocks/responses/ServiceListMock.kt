/*
 * Serves fixed JSON bodies for a service-list request in place of a server reply. The single entry
 * point, respond, looks at the request. A PagedSearchRequest with page 0, 1 or 2 gets a ten-entry
 * list whose titles carry the page number. Any other page gets a fixed two-entry list, and every
 * other request type gets an error body. The builder methods only join string literals and hold no
 * state, so they can run in any order and the same input always yields the same text; configure
 * accepts settings but stores nothing, and className links the mock to a MockHandler entry.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.PagedSearchRequest

/**
 * Implements MockResponder with no constructor parameters and no fields, so one instance can
 * answer any number of requests and nothing carries over from one call to the next.
 */
class ServiceListMock : MockResponder{

    /**
     * Picks the reply by the request's runtime type and, for paged requests, by page number. An
     * unexpected request type is not rejected: it is answered with the error body, so every call
     * returns some JSON text. The returned string is built fresh by one of the three private
     * builders, and respond adds nothing to it.
     */
    override fun respond(request: BaseRequest): String {
        // The is check also smart-casts request, which is what makes pageNo readable inside this
        // branch. Subclasses of PagedSearchRequest pass the check too and are paged the same way.
        if(request is PagedSearchRequest){
            // Held as a Long, so both bounds below compare against a Long. The literal 2 on the
            // right of the second test is an Int, and Kotlin's Int-to-Long compareTo accepts that
            // mix without an explicit conversion.
            val page : Long = request.pageNo

            // pages outside 0..2 get the short fallback list
            return if(0L > page || 2 < page){
                // For example, pageNo -1 or pageNo 3 lands here. The fallback list puts no page
                // number in its titles, so every out-of-range page gets exactly the same body, and
                // a caller cannot tell page 3 from page 100 by the text.
                buildEuropeTravelList()
            }else{
                // Only pages 0, 1 and 2 reach here, and page is passed through unchanged. With
                // pageNo 1, every title in the body ends in "page 1", which lets a paging screen
                // tell the three pages apart even though all other fields are identical across
                // them.
                buildServiceList(page)
            }
        }else{
            // Any request that is not a PagedSearchRequest lands here, whatever its other
            // contents. No page check is made on this path.
            return buildServerError()
        }
    }

    /**
     * A no-op. The key and value are dropped, so nothing a caller configures changes what respond
     * returns.
     */
    override fun configure(key: String, value: Any) {}

    /**
     * A getter with no backing field, so the name of MockHandler.SERVICELISTBYCATEGORY is read
     * again on each access rather than stored in this instance.
     */
    override val className: String get() = MockHandler.SERVICELISTBYCATEGORY.name

    /**
     * Builds the success body by concatenating literals, with $page interpolated into every title.
     * The result holds status "OK", a numeric statusCode of 200 and a services array of ten
     * objects, and the array size does not depend on page.
     */
    private fun buildServiceList(page : Long) : String {
        // The first nine entries all use id 1 and the title prefix "Travel ke Lombok". They differ
        // only in userId, which counts up from 22 to 30, and in isWishlist, which alternates
        // starting with false, so even userIds are false and odd ones true. The tenth entry uses
        // id 2, userId 31, the prefix "Explore Nusa", license true and isWishlist true. In every
        // entry, price and discountPrice are quoted JSON strings, not numbers, so a parser reading
        // them gets text, e.g. "1000000" and "800000".
        return  "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"services\": [\n" +
                "    {\n" +
                "      \"id\" : 1,\n" +
                "      \"title\" : \"Travel ke Lombok page $page\",\n" +
                "      \"provider\" : \"Chicken Tour\",\n" +
                "      \"serviceImages\": [\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "        }\n" +
                "      ],\n" +
                "      \"price\" : \"1000000\",\n" +
                "      \"discountPrice\" : \"800000\",\n" +
                "      \"location\" : \"Rome, Italy\",\n" +
                "      \"providerImgUrl\" : \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"category\" : \"Tour\",\n" +
                "      \"description\" : \"Keliling dan muter - muter di Eropa\",\n" +
                "      \"license\" : false,\n" +
                "      \"date\" : \"3 days ago\",\n" +
                "      \"isWishlist\" : false,\n" +
                "      \"userId\" : 22\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\" : 1,\n" +
                "      \"title\" : \"Travel ke Lombok page $page\",\n" +
                "      \"provider\" : \"Chicken Tour\",\n" +
                "      \"serviceImages\": [\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "        }\n" +
                "      ],\n" +
                "      \"price\" : \"1000000\",\n" +
                "      \"discountPrice\" : \"800000\",\n" +
                "      \"location\" : \"Rome, Italy\",\n" +
                "      \"providerImgUrl\" : \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"category\" : \"Tour\",\n" +
                "      \"description\" : \"Keliling dan muter - muter di Eropa\",\n" +
                "      \"license\" : false,\n" +
                "      \"date\" : \"3 days ago\",\n" +
                "      \"isWishlist\" : true,\n" +
                "      \"userId\" : 23\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\" : 1,\n" +
                "      \"title\" : \"Travel ke Lombok page $page\",\n" +
                "      \"provider\" : \"Chicken Tour\",\n" +
                "      \"serviceImages\": [\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "        }\n" +
                "      ],\n" +
                "      \"price\" : \"1000000\",\n" +
                "      \"discountPrice\" : \"800000\",\n" +
                "      \"location\" : \"Rome, Italy\",\n" +
                "      \"providerImgUrl\" : \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"category\" : \"Tour\",\n" +
                "      \"description\" : \"Keliling dan muter - muter di Eropa\",\n" +
                "      \"license\" : false,\n" +
                "      \"date\" : \"3 days ago\",\n" +
                "      \"isWishlist\" : false,\n" +
                "      \"userId\" : 24\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\" : 1,\n" +
                "      \"title\" : \"Travel ke Lombok page $page\",\n" +
                "      \"provider\" : \"Chicken Tour\",\n" +
                "      \"serviceImages\": [\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "        }\n" +
                "      ],\n" +
                "      \"price\" : \"1000000\",\n" +
                "      \"discountPrice\" : \"800000\",\n" +
                "      \"location\" : \"Rome, Italy\",\n" +
                "      \"providerImgUrl\" : \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"category\" : \"Tour\",\n" +
                "      \"description\" : \"Keliling dan muter - muter di Eropa\",\n" +
                "      \"license\" : false,\n" +
                "      \"date\" : \"3 days ago\",\n" +
                "      \"isWishlist\" : true,\n" +
                "      \"userId\" : 25\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\" : 1,\n" +
                "      \"title\" : \"Travel ke Lombok page $page\",\n" +
                "      \"provider\" : \"Chicken Tour\",\n" +
                "      \"serviceImages\": [\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "        }\n" +
                "      ],\n" +
                "      \"price\" : \"1000000\",\n" +
                "      \"discountPrice\" : \"800000\",\n" +
                "      \"location\" : \"Rome, Italy\",\n" +
                "      \"providerImgUrl\" : \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"category\" : \"Tour\",\n" +
                "      \"description\" : \"Keliling dan muter - muter di Eropa\",\n" +
                "      \"license\" : false,\n" +
                "      \"date\" : \"3 days ago\",\n" +
                "      \"isWishlist\" : false,\n" +
                "      \"userId\" : 26\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\" : 1,\n" +
                "      \"title\" : \"Travel ke Lombok page $page\",\n" +
                "      \"provider\" : \"Chicken Tour\",\n" +
                "      \"serviceImages\": [\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "        }\n" +
                "      ],\n" +
                "      \"price\" : \"1000000\",\n" +
                "      \"discountPrice\" : \"800000\",\n" +
                "      \"location\" : \"Rome, Italy\",\n" +
                "      \"providerImgUrl\" : \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"category\" : \"Tour\",\n" +
                "      \"description\" : \"Keliling dan muter - muter di Eropa\",\n" +
                "      \"license\" : false,\n" +
                "      \"date\" : \"3 days ago\",\n" +
                "      \"isWishlist\" : true,\n" +
                "      \"userId\" : 27\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\" : 1,\n" +
                "      \"title\" : \"Travel ke Lombok page $page\",\n" +
                "      \"provider\" : \"Chicken Tour\",\n" +
                "      \"serviceImages\": [\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "        }\n" +
                "      ],\n" +
                "      \"price\" : \"1000000\",\n" +
                "      \"discountPrice\" : \"800000\",\n" +
                "      \"location\" : \"Rome, Italy\",\n" +
                "      \"providerImgUrl\" : \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"category\" : \"Tour\",\n" +
                "      \"description\" : \"Keliling dan muter - muter di Eropa\",\n" +
                "      \"license\" : false,\n" +
                "      \"date\" : \"3 days ago\",\n" +
                "      \"isWishlist\" : false,\n" +
                "      \"userId\" : 28\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\" : 1,\n" +
                "      \"title\" : \"Travel ke Lombok page $page\",\n" +
                "      \"provider\" : \"Chicken Tour\",\n" +
                "      \"serviceImages\": [\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "        }\n" +
                "      ],\n" +
                "      \"price\" : \"1000000\",\n" +
                "      \"discountPrice\" : \"800000\",\n" +
                "      \"location\" : \"Rome, Italy\",\n" +
                "      \"providerImgUrl\" : \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"category\" : \"Tour\",\n" +
                "      \"description\" : \"Keliling dan muter - muter di Eropa\",\n" +
                "      \"license\" : false,\n" +
                "      \"date\" : \"3 days ago\",\n" +
                "      \"isWishlist\" : true,\n" +
                "      \"userId\" : 29\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\" : 1,\n" +
                "      \"title\" : \"Travel ke Lombok page $page\",\n" +
                "      \"provider\" : \"Chicken Tour\",\n" +
                "      \"serviceImages\": [\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "        }\n" +
                "      ],\n" +
                "      \"price\" : \"1000000\",\n" +
                "      \"discountPrice\" : \"800000\",\n" +
                "      \"location\" : \"Rome, Italy\",\n" +
                "      \"providerImgUrl\" : \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"category\" : \"Tour\",\n" +
                "      \"description\" : \"Keliling dan muter - muter di Eropa\",\n" +
                "      \"license\" : false,\n" +
                "      \"date\" : \"3 days ago\",\n" +
                "      \"isWishlist\" : false,\n" +
                "      \"userId\" : 30\n" +
                "    },\n" +
                "    {\n" +
                "     \"id\" : 2,\n" +
                "      \"title\" : \"Explore Nusa page $page\",\n" +
                "      \"provider\" : \"Chicken Tour\",\n" +
                "      \"serviceImages\": [\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "        }\n" +
                "      ],\n" +
                "      \"price\" : \"1000000\",\n" +
                "      \"discountPrice\" : \"800000\",\n" +
                "      \"location\" : \"Rome, Italy\",\n" +
                "      \"providerImgUrl\" : \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"category\" : \"Tour\",\n" +
                "      \"description\" : \"\",\n" +
                "      \"license\" : true,\n" +
                "      \"date\" : \"3 days ago\",\n" +
                "      \"isWishlist\" : true,\n" +
                "      \"userId\" : 31\n" +
                "    }\n" +
                "  ]\n" +
                "}"
    }

    /**
     * Builds the fallback body for pages outside 0..2. It has the same status "OK" and statusCode
     * 200 as the main list, so those fields alone do not show that the requested page was out of
     * range; only the shorter array and the titles without a page number differ.
     */
    private fun buildEuropeTravelList() : String{
        // Two fixed entries with no interpolation. The first has id 1, userId 34, category "Tour"
        // and isWishlist false. The second has id 2, userId 35, category "Local Guide", license
        // true and isWishlist true. Both keep the same price, discountPrice, location and image
        // fields as the main list.
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"services\": [\n" +
                "    {\n" +
                "      \"id\" : 1,\n" +
                "      \"title\" : \"Travel ke Eropa\",\n" +
                "      \"provider\" : \"Chicken Tour\",\n" +
                "      \"serviceImages\": [\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "        }\n" +
                "      ],\n" +
                "      \"price\" : \"1000000\",\n" +
                "      \"discountPrice\" : \"800000\",\n" +
                "      \"location\" : \"Rome, Italy\",\n" +
                "      \"providerImgUrl\" : \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"category\" : \"Tour\",\n" +
                "      \"description\" : \"Keliling dan muter - muter di Eropa\",\n" +
                "      \"license\" : false,\n" +
                "      \"date\" : \"3 days ago\",\n" +
                "      \"isWishlist\" : false,\n" +
                "      \"userId\" : 34\n" +
                "    },\n" +
                "    {\n" +
                "     \"id\" : 2,\n" +
                "      \"title\" : \"\",\n" +
                "      \"provider\" : \"Chicken Tour\",\n" +
                "      \"serviceImages\": [\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "        },\n" +
                "        {\n" +
                "          \"url\": \"http://via.placeholder.com/100x75\"\n" +
                "        }\n" +
                "      ],\n" +
                "      \"price\" : \"1000000\",\n" +
                "      \"discountPrice\" : \"800000\",\n" +
                "      \"location\" : \"Rome, Italy\",\n" +
                "      \"providerImgUrl\" : \"http://steamavatars.co/wp-content/uploads/2016/02/shock_deadpool_steam_avatar.jpg\",\n" +
                "      \"category\" : \"Local Guide\",\n" +
                "      \"description\" : \"\",\n" +
                "      \"license\" : true,\n" +
                "      \"date\" : \"3 days ago\",\n" +
                "      \"isWishlist\" : true,\n" +
                "      \"userId\" : 35\n" +
                "    }\n" +
                "  ]\n" +
                "}"
    }

    /**
     * Builds the body returned for any request that is not paged. It keeps the status and
     * statusCode keys used by the success bodies but has no services array at all.
     */
    private fun buildServerError() : String{
        // A fixed literal, so every non-paged request gets this same text regardless of what the
        // request holds.
        return "{\n" +
                "  \"status\": \"500\",\n" +
                "  \"statusCode\": \"Server Problem\"\n" +
                "}"
    }

}
