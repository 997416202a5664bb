/*
 * Mocks replying to a comment: a CommentRequest receives a bare success envelope and any other
 * request receives the server-error body, with configure ignoring every setting.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.CommentRequest

class CreateCommentReplyMock : MockResponder {
    /**
     * Only the meta block is returned, with no data member, so a caller parsing this reply gets
     * status fields and no reply record.
     */
    private fun successBody(): String{
        return "{\n" +
                "    \"meta\": {\n" +
                "        \"status\": true,\n" +
                "        \"status_code\": 200,\n" +
                "        \"message\": \"Success\",\n" +
                "        \"http_code\": 200\n" +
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
        return MockHandler.CREATECOMMENTREPLY.name
    }

    override fun configure(key: String, value: Any) {
    }

    override fun respond(request: BaseRequest): String {
        return if (request is CommentRequest)
            successBody()
        else
            errorBody()
    }

}
