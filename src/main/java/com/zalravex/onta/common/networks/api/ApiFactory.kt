/*
 * Singleton that creates endpoint sets; each createEndpoints call builds a new ApiEndpointsImpl
 * for the given base URL.
 */
package com.zalravex.onta.common.networks.api

class ApiFactory private constructor() {

    fun createEndpoints(baseUrl: String = "https://app.example/api/"): ApiEndpoints {
        return ApiEndpointsImpl(baseUrl)
    }

    companion object {
        private var instance = ApiFactory()

        fun getInstance(): ApiFactory = instance
    }
}
