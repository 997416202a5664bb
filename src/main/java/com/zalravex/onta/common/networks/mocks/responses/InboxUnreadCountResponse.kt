/*
 * Mock for the unread inbox counter: an InboxUnreadCountRequest gets a fixed count in the
 * meta/data envelope, and any other type gets the flat error body.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.InboxUnreadCountRequest

/**
 * The unread count read by InboxCountResponse under data.inboxUnreadCount; always 3.
 */
class InboxUnreadCountResponse : MockResponder {

    override fun respond(request: BaseRequest): String {
        return if (request is InboxUnreadCountRequest) {
            responseBody()
        } else {
            serverErrorBody()
        }
    }

    override val className: String get() = MockHandler.INBOXUNREADCOUNT.name

    /**
     * Ids in the path are ignored, so the count is 3 for every user.
     */
    override fun configure(key: String, value: Any) {

    }

    private fun responseBody() = """{
  "meta": {
    "status": true,
    "message": "OK",
    "status_code": 200,
    "http_code": 200
  },
  "data": {
    "inboxUnreadCount": 3
  }
}"""

    /**
     * Has no meta or data object, unlike the success body.
     */
    private fun serverErrorBody() = """{
  "status": "500",
  "statusCode": "Server Problem"
}"""
}
