package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.requests.BaseRequest

/**
 * One canned endpoint of the mock layer, registered in MockHandler.
 */
interface MockResponder {

    /** The JSON body answered for the request RequestBodyParser rebuilt. */
    fun respond(request: BaseRequest): String

    /** The name of this responder's MockHandler constant; RequestBodyParser picks the request type by it. */
    val className: String

    /** Called by MockHandler.Matcher with the numeric path segments of the URL ("1" → first id, ...). */
    fun configure(key: String, value: Any)
}
