package com.zalravex.onta.common.networks.requests

class ReasonRequest(private val reason: String) : BaseRequest() {

    init {
        method = HttpRequest.POST
    }

    override fun toJson(): String {
        return "{  \"reason\": \"$reason\"}"
    }

    companion object {

    }
}
