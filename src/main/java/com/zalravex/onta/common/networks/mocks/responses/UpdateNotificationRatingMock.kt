/*
 * Returns a fixed JSON body for a NotificationRatingUpdateRequest and an error body for any other
 * request. The success body has no status or statusCode fields, so a caller can only tell it from
 * the error body by the fields each one contains.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.NotificationRatingUpdateRequest

class UpdateNotificationRatingMock : MockResponder {

    override fun respond(request: BaseRequest): String {
        return if (request is NotificationRatingUpdateRequest) {
            notificationRatingBody()

        } else {
            serverErrorBody()
        }
    }

    override val className: String get() = MockHandler.UPDATENOTIFICATIONRATING.name

    override fun configure(key: String, value: Any) {

    }

    /**
     * Lists four ids with status DELETED for userId 3, whatever the request holds.
     */
    private fun notificationRatingBody() = """{
  "userId": 3,
  "notificationRatingId": [
    3,
    5,
    7,
    9
  ],
  "notificationStatus": "DELETED"
}"""

    private fun serverErrorBody() = """{
  "status": "500",
  "statusCode": "Server Problem"
}"""
}
