package com.zalravex.onta.common.networks.requests

class CommentRequest(private val userId: Long,
                     private val serviceId: Long,
                     private val postCommentId: Long,
                     private val message: String): BaseRequest() {

    init {
        method = HttpRequest.POST
    }

    override fun toJson(): String {
        return "{  \"userId\": $userId,  \"serviceId\": $serviceId,  \"postCommentId\": $postCommentId,  \"message\": \"$message\"}"
    }

    companion object {

    }
}
