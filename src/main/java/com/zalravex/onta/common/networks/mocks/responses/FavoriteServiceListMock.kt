/*
 * Serves canned JSON for a paged list of a user's favorite services, in place of a network
 * response. respond() checks that the request is a UserPagedRequest and picks a body from its page
 * number. Pages 0 through 3 get ten entries all marked as wishlisted, any other page gets four
 * entries marked as not wishlisted, and any other request type gets an error body. The class keeps
 * no state, and configure() does nothing, so the same request always yields the same string.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.UserPagedRequest

/**
 * MockResponder for the SERVICELISTFAVORITE handler key; every body it returns is a fixed raw
 * string built on each call.
 */
class FavoriteServiceListMock: MockResponder {
    /**
     * Returns the body as a raw JSON string and leaves parsing to the caller; the branch is chosen
     * first by the request's runtime type, then by its page number.
     */
    override fun respond(request: BaseRequest): String {
        return if (request is UserPagedRequest) {
            // Read only after the smart cast above, since pageNo is reached through the
            // UserPagedRequest type.
            val pageNo = request.pageNo
            // The range is inclusive at both ends, so four pages count as favorites: pageNo 0, 1,
            // 2 and 3 each give the ten-entry body, while 4 does not. Paging through in steps of
            // one gives ten wishlisted entries per page for 40 rows, then four non-wishlisted rows
            // for every later page.
            if (pageNo in 0L..3L) {
                favoriteServicesBody()
            } else {
                // Reached for any page outside 0..3, including negative numbers, so the list never
                // comes back empty at any page.
                notWishlistServicesBody()
            }

        } else {
            // Any request that is not a UserPagedRequest gets the error body instead of an
            // exception, so a caller that wires the wrong request type sees a parse-level failure,
            // not a crash.
            serverErrorBody()
        }
    }

    /**
     * Returns the name of MockHandler.SERVICELISTFAVORITE rather than a literal, so renaming that
     * entry also changes this value.
     */
    override val className: String get() = MockHandler.SERVICELISTFAVORITE.name

    /**
     * Ignores every key and value and stores nothing, so calling it has no effect on what
     * respond() returns.
     */
    override fun configure(key: String, value: Any) {

    }

    /**
     * Ten entries that alternate between id 1 and id 2, so ids repeat and only userId (19 through
     * 28) differs between rows. Id 1 rows carry two image URLs and id 2 rows an empty
     * serviceImages array, covering both cases for image handling. price and discountPrice are
     * strings, not numbers, and every row has isWishlist set to true.
     */
    private fun favoriteServicesBody() = """{
  "status": "OK",
  "statusCode": 200,
  "services": [
    {
      "id": 1,
      "title": "Travel ke Eropa",
      "provider": "Chicken Tour",
      "serviceImages": [
        {
          "url": "https://via.placeholder.com/100x75"
        }, {
          "url": "https://via.placeholder.com/100x75"
        }
      ],
      "price": "1000000",
      "discountPrice": "800000",
      "location": "Rome, Italy",
      "providerImgUrl": "https://via.placeholder.com/50x50",
      "category": "Tour",
      "description": "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.",
      "license": false,
      "date": "3 days ago",
      "isWishlist": true,
      "userId" : 19
    },
    {
      "id": 2,
      "title": "Travel ke Asia",
      "provider": "Chicken Tour",
      "serviceImages": [],
      "price": "1000000",
      "discountPrice": "800000",
      "location": "Rome, Italy",
      "providerImgUrl": "https://via.placeholder.com/50x50",
      "category": "Local Guide",
      "description": "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.",
      "license": true,
      "date": "3 days ago",
      "isWishlist": true,
      "userId" : 20
    },
    {
      "id": 1,
      "title": "Travel ke Eropa",
      "provider": "Chicken Tour",
      "serviceImages": [
        {
          "url": "https://via.placeholder.com/100x75"
        }, {
          "url": "https://via.placeholder.com/100x75"
        }
      ],
      "price": "1000000",
      "discountPrice": "800000",
      "location": "Rome, Italy",
      "providerImgUrl": "https://via.placeholder.com/50x50",
      "category": "Tour",
      "description": "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.",
      "license": false,
      "date": "3 days ago",
      "isWishlist": true,
      "userId" : 21
    },
    {
      "id": 2,
      "title": "Travel ke Asia",
      "provider": "Chicken Tour",
      "serviceImages": [],
      "price": "1000000",
      "discountPrice": "800000",
      "location": "Rome, Italy",
      "providerImgUrl": "https://via.placeholder.com/50x50",
      "category": "Local Guide",
      "description": "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.",
      "license": true,
      "date": "3 days ago",
      "isWishlist": true,
      "userId" : 22
    },
    {
      "id": 1,
      "title": "Travel ke Eropa",
      "provider": "Chicken Tour",
      "serviceImages": [
        {
          "url": "https://via.placeholder.com/100x75"
        }, {
          "url": "https://via.placeholder.com/100x75"
        }
      ],
      "price": "1000000",
      "discountPrice": "800000",
      "location": "Rome, Italy",
      "providerImgUrl": "https://via.placeholder.com/50x50",
      "category": "Tour",
      "description": "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.",
      "license": false,
      "date": "3 days ago",
      "isWishlist": true,
      "userId" : 23
    },
    {
      "id": 2,
      "title": "Travel ke Asia",
      "provider": "Chicken Tour",
      "serviceImages": [],
      "price": "1000000",
      "discountPrice": "800000",
      "location": "Rome, Italy",
      "providerImgUrl": "https://via.placeholder.com/50x50",
      "category": "Local Guide",
      "description": "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.",
      "license": true,
      "date": "3 days ago",
      "isWishlist": true,
      "userId" : 24
    },
    {
      "id": 1,
      "title": "Travel ke Eropa",
      "provider": "Chicken Tour",
      "serviceImages": [
        {
          "url": "https://via.placeholder.com/100x75"
        }, {
          "url": "https://via.placeholder.com/100x75"
        }
      ],
      "price": "1000000",
      "discountPrice": "800000",
      "location": "Rome, Italy",
      "providerImgUrl": "https://via.placeholder.com/50x50",
      "category": "Tour",
      "description": "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.",
      "license": false,
      "date": "3 days ago",
      "isWishlist": true,
      "userId" : 25
    },
    {
      "id": 2,
      "title": "Travel ke Asia",
      "provider": "Chicken Tour",
      "serviceImages": [],
      "price": "1000000",
      "discountPrice": "800000",
      "location": "Rome, Italy",
      "providerImgUrl": "https://via.placeholder.com/50x50",
      "category": "Local Guide",
      "description": "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.",
      "license": true,
      "date": "3 days ago",
      "isWishlist": true,
      "userId" : 26
    },
    {
      "id": 1,
      "title": "Travel ke Eropa",
      "provider": "Chicken Tour",
      "serviceImages": [
        {
          "url": "https://via.placeholder.com/100x75"
        }, {
          "url": "https://via.placeholder.com/100x75"
        }
      ],
      "price": "1000000",
      "discountPrice": "800000",
      "location": "Rome, Italy",
      "providerImgUrl": "https://via.placeholder.com/50x50",
      "category": "Tour",
      "description": "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.",
      "license": false,
      "date": "3 days ago",
      "isWishlist": true,
      "userId" : 27
    },
    {
      "id": 2,
      "title": "Travel ke Asia",
      "provider": "Chicken Tour",
      "serviceImages": [],
      "price": "1000000",
      "discountPrice": "800000",
      "location": "Rome, Italy",
      "providerImgUrl": "https://via.placeholder.com/50x50",
      "category": "Local Guide",
      "description": "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.",
      "license": true,
      "date": "3 days ago",
      "isWishlist": true,
      "userId" : 28
    }
  ]
}"""

    /**
     * Same fields and id alternation as the favorites body, but only four rows, isWishlist false
     * on each, and userId 88 through 91. The matching shape means one parser handles both bodies,
     * and only the flag and the row count show which branch ran.
     */
    private fun notWishlistServicesBody() = """{
  "status": "OK",
  "statusCode": 200,
  "services": [
    {
      "id": 1,
      "title": "Travel ke Eropa",
      "provider": "Chicken Tour",
      "serviceImages": [
        {
          "url": "https://via.placeholder.com/100x75"
        }, {
          "url": "https://via.placeholder.com/100x75"
        }
      ],
      "price": "1000000",
      "discountPrice": "800000",
      "location": "Rome, Italy",
      "providerImgUrl": "https://via.placeholder.com/50x50",
      "category": "Tour",
      "description": "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.",
      "license": false,
      "date": "3 days ago",
      "isWishlist": false,
      "userId" : 88
    },
    {
      "id": 2,
      "title": "Travel ke Asia",
      "provider": "Chicken Tour",
      "serviceImages": [],
      "price": "1000000",
      "discountPrice": "800000",
      "location": "Rome, Italy",
      "providerImgUrl": "https://via.placeholder.com/50x50",
      "category": "Local Guide",
      "description": "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.",
      "license": true,
      "date": "3 days ago",
      "isWishlist": false,
      "userId" : 89
    },
    {
      "id": 1,
      "title": "Travel ke Eropa",
      "provider": "Chicken Tour",
      "serviceImages": [
        {
          "url": "https://via.placeholder.com/100x75"
        }, {
          "url": "https://via.placeholder.com/100x75"
        }
      ],
      "price": "1000000",
      "discountPrice": "800000",
      "location": "Rome, Italy",
      "providerImgUrl": "https://via.placeholder.com/50x50",
      "category": "Tour",
      "description": "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.",
      "license": false,
      "date": "3 days ago",
      "isWishlist": false,
      "userId" : 90
    },
    {
      "id": 2,
      "title": "Travel ke Asia",
      "provider": "Chicken Tour",
      "serviceImages": [],
      "price": "1000000",
      "discountPrice": "800000",
      "location": "Rome, Italy",
      "providerImgUrl": "https://via.placeholder.com/50x50",
      "category": "Local Guide",
      "description": "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod tempor incididunt ut labore et dolore magna aliqua. Ut enim ad minim veniam, quis nostrud exercitation ullamco laboris nisi ut aliquip ex ea commodo consequat. Duis aute irure dolor in reprehenderit in voluptate velit esse cillum dolore eu fugiat nulla pariatur. Excepteur sint occaecat cupidatat non proident, sunt in culpa qui officia deserunt mollit anim id est laborum.",
      "license": true,
      "date": "3 days ago",
      "isWishlist": false,
      "userId" :  91
    }
  ]
}"""

    /**
     * Unlike the success bodies, status holds the string "500" and statusCode holds text, not the
     * number 200. A reader of these fields must accept a string in statusCode and must not rely on
     * statusCode alone to detect failure.
     */
    private fun serverErrorBody() = """{
  "status": "500",
  "statusCode": "Server Problem"
}"""
}
