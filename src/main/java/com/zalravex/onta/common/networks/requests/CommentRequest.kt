/*
 * Posts a user's comment message on a service in a hand-built JSON body, together with a
 * postCommentId.
 */
package com.zalravex.onta.common.networks.requests

import org.json.JSONObject

class CommentRequest(private val userId: Long,
                     private val serviceId: Long,
                     private val postCommentId: Number,
                     private val message: String): BaseRequest() {

    init {
        method = HttpRequest.POST
    }

    override fun toJson(): String {
        // postCommentId is a Number and prints through its toString, so an Int 3 gives 3 and a
        // Double 3.0 gives 3.0; message is escaped with JSONObject.quote.
        return "{  \"userId\": $userId,  \"serviceId\": $serviceId,  \"postCommentId\": $postCommentId,  \"message\": ${JSONObject.quote(message)}}"
    }

    companion object {

    }
}
