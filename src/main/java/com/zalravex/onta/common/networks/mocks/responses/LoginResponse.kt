/*
 * Mock sign-in: whatever credentials a LoginRequest carries, the same user and token come back.
 * Other request types get the flat error body.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.LoginRequest

/**
 * A LoginRequest is answered with a bearer token and the user, in the meta/data envelope LoginFragment parses.
 */
class LoginResponse : MockResponder {

    override fun respond(request: BaseRequest): String {
        return if (request is LoginRequest) {
            responseBody()
        } else {
            serverErrorBody()
        }
    }

    override val className: String get() = MockHandler.LOGIN.name

    /**
     * Path ids are ignored.
     */
    override fun configure(key: String, value: Any) {

    }

    /**
     * data.id and data.user.id are both 19, the same userId used by the first notification and the
     * first popular service, so the mocked data lines up across screens.
     */
    private fun responseBody() = """{
  "meta": {
    "status": true,
    "message": "OK",
    "status_code": 200,
    "http_code": 200
  },
  "data": {
    "id": 19,
    "token": "mock-token",
    "user": {
      "id": 19,
      "fullName": "Mock Traveller",
      "nickName": "mock",
      "memberType": 1
    }
  }
}"""

    private fun serverErrorBody() = """{
  "status": "500",
  "statusCode": "Server Problem"
}"""
}
