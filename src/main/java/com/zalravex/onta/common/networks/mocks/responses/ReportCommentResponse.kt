/*
 * Mock for reporting a comment: the request-type check is the only condition, and the reason sent
 * is not read.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.CancelReasonRequest

/**
 * A report with a reason (CancelReasonRequest, see RequestBodyParser) always succeeds.
 */
class ReportCommentResponse : MockResponder {

    override fun respond(request: BaseRequest): String {
        // Checks for CancelReasonRequest, not the ReasonRequest used by the reply report, so the
        // two report mocks depend on different types from RequestBodyParser.
        return if (request is CancelReasonRequest) {
            responseBody()
        } else {
            serverErrorBody()
        }
    }

    override val className: String get() = MockHandler.REPORTCOMMENT.name

    override fun configure(key: String, value: Any) {

    }

    private fun responseBody() = """{
  "status": "OK",
  "statusCode": 200,
  "message": "Comment reported"
}"""

    private fun serverErrorBody() = """{
  "status": "500",
  "statusCode": "Server Problem"
}"""
}
