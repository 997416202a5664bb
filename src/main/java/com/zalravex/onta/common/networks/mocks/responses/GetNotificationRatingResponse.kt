/*
 * Mock for a user's list of rating notifications: a UserIdRequest gets two fixed entries, and
 * other request types get the error body.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.UserIdRequest

/**
 * Two rating notifications (NotificationRatingListResponse): one new, one already viewed.
 */
class GetNotificationRatingResponse : MockResponder {

    override fun respond(request: BaseRequest): String {
        return if (request is UserIdRequest) {
            responseBody()
        } else {
            serverErrorBody()
        }
    }

    override val className: String get() = MockHandler.GETNOTIFICATIONRATING.name

    /**
     * Path ids are dropped, so every user sees the same two entries.
     */
    override fun configure(key: String, value: Any) {

    }

    /**
     * userId 19 matches the user in the login mock. date is in milliseconds: the first is 86400000
     * larger, one day later than the second, so the NEW entry is also the newer one.
     */
    private fun responseBody() = """{
  "status": "OK",
  "statusCode": 200,
  "notificationRatings": [
    {
      "userId": 19,
      "fullname": "Chicken Tour",
      "imgUrl": "https://via.placeholder.com/50x50",
      "date": 1546300800000,
      "serviceId": 1,
      "notificationStatus": "NEW"
    },
    {
      "userId": 20,
      "fullname": "Local Guide",
      "imgUrl": "https://via.placeholder.com/50x50",
      "date": 1546214400000,
      "serviceId": 2,
      "notificationStatus": "VIEWED"
    }
  ]
}"""

    private fun serverErrorBody() = """{
  "status": "500",
  "statusCode": "Server Problem"
}"""
}
