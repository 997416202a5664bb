/*
 * Mock responder that answers a user photos request with a fixed JSON list of two photos and any
 * other request type with a fixed server error body.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.UserPhotosRequest

/**
 * Two photos of the user in the path, in the data list UserPhotoListResponse reads.
 */
class UserPhotosResponse : MockResponder {

    override fun respond(request: BaseRequest): String {
        return if (request is UserPhotosRequest) {
            responseBody()
        } else {
            serverErrorBody()
        }
    }

    override val className: String get() = MockHandler.USERPHOTOS.name

    override fun configure(key: String, value: Any) {

    }

    /**
     * Both photos have user id 19 and the same photo path. Each dateCreated is in epoch
     * milliseconds, and the second is one day (86400000 ms) earlier than the first.
     */
    private fun responseBody() = """{
  "status": "OK",
  "statusCode": 200,
  "data": [
    {
      "id": 1,
      "userId": 19,
      "photoPath": "https://via.placeholder.com/200x200",
      "dateCreated": 1546300800000
    },
    {
      "id": 2,
      "userId": 19,
      "photoPath": "https://via.placeholder.com/200x200",
      "dateCreated": 1546214400000
    }
  ]
}"""

    private fun serverErrorBody() = """{
  "status": "500",
  "statusCode": "Server Problem"
}"""
}
