/*
 * Mocks removing a comment: respond returns the removed comment record for a DeleteCommentRequest
 * and the server-error body for any other request, and configure leaves nothing to tune. The
 * record mirrors the one the create-comment mock returns, with the same id, postId, userId and
 * message.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.DeleteCommentRequest

class DeleteCommentMock : MockResponder {
    /**
     * Beyond the created fields, data adds replyCount 0, removed set to 1 and reasonRemoved as
     * JSON null, so a model parsing it needs a nullable field for the reason.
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
                "        \"id\": 2580,\n" +
                "        \"postId\": 4280,\n" +
                "        \"userId\": 2434,\n" +
                "        \"dateCreated\": 1530007070,\n" +
                "        \"replyCount\": 0,\n" +
                "        \"message\": \"message asdf\",\n" +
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
        return MockHandler.DELETECOMMENT.name
    }

    override fun configure(key: String, value: Any) {
    }

    override fun respond(request: BaseRequest): String {
        return if (request is DeleteCommentRequest)
            successBody()
        else
            errorBody()
    }

}
