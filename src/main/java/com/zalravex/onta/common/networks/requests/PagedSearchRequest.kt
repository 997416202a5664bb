/*
 * Describes a paged search within a category as a GET request, with a free-text query and an
 * optional user id.
 */
package com.zalravex.onta.common.networks.requests

import org.json.JSONObject

class PagedSearchRequest(private val userId: Long?,
                         private val categoryId: Long,
                         private val categoryName: String,
                         val pageNo: Long,
                         private val pageSize: Long,
                         private val query: String): BaseRequest() {

    init {
        method = HttpRequest.GET
    }

    override fun toJson(): String {
        // A null userId prints as JSON null; categoryName and query are escaped with
        // JSONObject.quote, and the other fields are bare numbers.
        return "{  \"userId\": $userId,  \"categoryId\": $categoryId,  \"categoryName\": ${JSONObject.quote(categoryName)},  \"pageNo\": $pageNo,  \"pageSize\": $pageSize,  \"query\": ${JSONObject.quote(query)}}"
    }

    /**
     * These key names match the field names in toJson, but toJson uses its own literals, so
     * reassigning these vars does not change the body.
     */
    companion object {
        var categoryIdKey = "categoryId"
        var categoryNameKey = "categoryName"
        var queryKey = "query"
    }
}
