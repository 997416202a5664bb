/*
 * Mocks posting a comment: respond returns a success body for a ServiceMessageRequest and the
 * server-error body for anything else, and configure discards its arguments. The returned comment
 * is the same on every call and does not echo the message that was sent.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.ServiceMessageRequest

class CreateCommentMock : MockResponder {
    /**
     * Uses the meta plus data envelope; data is the stored comment with its own id 2580, the
     * postId it belongs to, the author userId and dateCreated as an integer.
     */
    private fun successBody(): String{
        return "{\n" +
                "    \"meta\": {\n" +
                "        \"status\": true,\n" +
                "        \"status_code\": 200,\n" +
                "        \"message\": \"Success\",\n" +
                "        \"http_code\": 200\n" +
                "    },\n" +
                "    \"data\": {\n" +
                "        \"postId\": 4280,\n" +
                "        \"message\": \"message asdf\",\n" +
                "        \"userId\": 2434,\n" +
                "        \"dateCreated\": 1530591005,\n" +
                "        \"id\": 2580\n" +
                "    }\n" +
                "}"
    }

    private fun errorBody(): String{
        return "{\n" +
                "  \"status\": \"500\",\n" +
                "  \"statusCode\": \"Server Problem\"\n" +
                "}"
    }

    override val className: String get() {
        return MockHandler.CREATECOMMENT.name
    }

    override fun configure(key: String, value: Any) {
    }

    override fun respond(request: BaseRequest): String {
        return if (request is ServiceMessageRequest)
            successBody()
        else
            errorBody()
    }

}
