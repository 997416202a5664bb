/*
 * Mocks removing a comment reply: a DeleteCommentReplyRequest gets the removed reply record, any
 * other request gets the server-error body, and configure ignores every key and value, so the
 * output never varies.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.DeleteCommentReplyRequest

class DeleteCommentReplyMock : MockResponder {
    /**
     * data identifies the reply by id 658 and links it to its parent through postCommentId and to
     * the post through postId; removed is 1 and reasonRemoved is JSON null, so parsing models must
     * allow a null reason, and there is no replyCount member as in the comment body.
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
                "        \"id\": 658,\n" +
                "        \"postCommentId\": 2578,\n" +
                "        \"userId\": 2434,\n" +
                "        \"postId\": 4248,\n" +
                "        \"dateCreated\": 1530004208,\n" +
                "        \"message\": \"reply for comment 4248\",\n" +
                "        \"removed\": 1,\n" +
                "        \"reasonRemoved\": null\n" +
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
        return MockHandler.DELETECOMMENTREPLY.name
    }

    override fun configure(key: String, value: Any) {
    }

    override fun respond(request: BaseRequest): String {
        return if (request is DeleteCommentReplyRequest)
            successBody()
        else
            errorBody()
    }

}
