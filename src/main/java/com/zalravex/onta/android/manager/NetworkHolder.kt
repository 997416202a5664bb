/*
 * Keeps one ApiRepository for the whole process. All the accessors return the same instance.
 */
package com.zalravex.onta.android.manager

import com.zalravex.onta.android.network.api.ApiRepository

class NetworkHolder private constructor() {


    val networkClient: ApiRepository = ApiRepository()

    /**
     * An alias for networkClient, not a second repository.
     */
    val apiRepository get() = networkClient

    companion object {

        private var instance = NetworkHolder()

        fun getInstance(): NetworkHolder {
            return instance
        }

        fun get() = instance

        fun getNetworkClient() = instance.networkClient
    }
}
