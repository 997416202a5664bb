package com.zalravex.onta.common.networks.requests

class MessageRequest(
        private val subject:String,
        private val message:String): BaseRequest() {

    override fun toJson(): String {
        return "{  \"subject\": \"$subject\",\n  \"message\": \"$message\"}"
    }
}
