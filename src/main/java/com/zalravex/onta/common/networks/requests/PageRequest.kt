/*
 * Builds a GET request whose JSON body holds optional paging values and leaves out any that are
 * null.
 */
package com.zalravex.onta.common.networks.requests

class PageRequest(private val pageNo: Long?, private val pageSize: Long?) : BaseRequest() {

    init {
        method = HttpRequest.GET
    }

    override fun toJson(): String {
        // With both values set, pageNo 2 and pageSize 10 give {"pageNo": 2, \n"pageSize": 10\n};
        // with both null the body is {}.
        var params = "{"
        if (pageNo != null){
            params += "\"pageNo\": $pageNo"
        }
        if (pageSize != null){
            params += ", \n" + "\"pageSize\": $pageSize" + "\n"
        }
        params += "}"
        return params
    }

    companion object {

    }
}
