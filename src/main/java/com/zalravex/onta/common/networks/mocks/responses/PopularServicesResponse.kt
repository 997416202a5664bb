/*
 * Mock for the popular services list: a PopularServicesRequest gets two fixed services, and other
 * types get the error body. The two services cover different display cases: one has an image and a
 * discount, the other has neither.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.PopularServicesRequest

/**
 * Two popular services in the services list ServiceListResponse2 reads; each has a serviceImages array.
 */
class PopularServicesResponse : MockResponder {

    override fun respond(request: BaseRequest): String {
        return if (request is PopularServicesRequest) {
            responseBody()
        } else {
            serverErrorBody()
        }
    }

    override val className: String get() = MockHandler.POPULARSERVICES.name

    /**
     * Path ids are ignored.
     */
    override fun configure(key: String, value: Any) {

    }

    /**
     * Prices are strings. The first service's discountPrice is 800000 of 1000000, which is 0.8 of
     * the price. The second has equal prices and an empty serviceImages array, so it is the case
     * with no discount and no image.
     */
    private fun responseBody() = """{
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
        }
      ],
      "price": "1000000",
      "discountPrice": "800000",
      "location": "Rome, Italy",
      "providerImgUrl": "https://via.placeholder.com/50x50",
      "category": "Tour",
      "isWishlist": false,
      "userId": 19
    },
    {
      "id": 2,
      "title": "Local Guide Bali",
      "provider": "Bali Guide",
      "serviceImages": [],
      "price": "500000",
      "discountPrice": "500000",
      "location": "Bali, Indonesia",
      "providerImgUrl": "https://via.placeholder.com/50x50",
      "category": "Local Guide",
      "isWishlist": false,
      "userId": 20
    }
  ]
}"""

    /**
     * The same flat error body as the other mocks.
     */
    private fun serverErrorBody() = """{
  "status": "500",
  "statusCode": "Server Problem"
}"""
}
