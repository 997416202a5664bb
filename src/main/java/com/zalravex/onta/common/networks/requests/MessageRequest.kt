/*
 * Holds a subject and a message as a JSON body, with each escaped through JSONObject.quote; with
 * no init block, the request keeps the inherited GET method.
 */
package com.zalravex.onta.common.networks.requests

import org.json.JSONObject

class MessageRequest(
        private val subject:String,
        private val message:String): BaseRequest() {

    override fun toJson(): String {
        return "{  \"subject\": ${JSONObject.quote(subject)},\n  \"message\": ${JSONObject.quote(message)}}"
    }
}
