/*
 * Asks for a page of data for a user as a GET request, writing userId, pageNo and pageSize as bare
 * JSON numbers; only pageNo is public.
 */
package com.zalravex.onta.common.networks.requests

class PagedUserRequest(private val userId:Long,
                       val pageNo:Long,
                       private val pageSize:Long): BaseRequest() {

    init {
        method = HttpRequest.GET
    }

    override fun toJson(): String {
        return "{  \"userId\": $userId,  \"pageNo\": $pageNo,  \"pageSize\": $pageSize}"
    }

    companion object {

    }
}
