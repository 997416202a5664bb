/*
 * Builds a GET request for a user with optional paging values; the body always ends with userId.
 */
package com.zalravex.onta.common.networks.requests

class UserPagedRequest(private val userId: Long, val pageNo: Long?, private val pageSize: Long?) : BaseRequest() {

    init {
        method = HttpRequest.GET
    }

    override fun toJson(): String {
        // Each optional field adds its own trailing comma and userId always closes the object, so
        // pageNo 1 with userId 9 and a null pageSize gives {"pageNo": 1, \n  "userId": 9}.
        var params = "{"
        if (pageNo != null){
            params += "\"pageNo\": $pageNo, \n"
        }
        if (pageSize != null){
            params += "\"pageSize\": $pageSize, \n"
        }
        params += "  \"userId\": $userId}"
        return params
    }

    companion object {

    }
}
