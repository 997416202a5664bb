/*
 * Mock for reporting a reply to a comment: the report is accepted only when RequestBodyParser
 * rebuilt a ReasonRequest from the body. The reason text itself is never read.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.ReasonRequest

/**
 * A report with a reason (ReasonRequest) always succeeds.
 */
class ReportCommentReplyResponse : MockResponder {

    override fun respond(request: BaseRequest): String {
        return if (request is ReasonRequest) {
            responseBody()
        } else {
            serverErrorBody()
        }
    }

    override val className: String get() = MockHandler.REPORTCOMMENTREPLY.name

    /**
     * Path ids are ignored, so any reply id is accepted.
     */
    override fun configure(key: String, value: Any) {

    }

    private fun responseBody() = """{
  "status": "OK",
  "statusCode": 200,
  "message": "Reply reported"
}"""

    private fun serverErrorBody() = """{
  "status": "500",
  "statusCode": "Server Problem"
}"""
}
