/*
 * Mocks removing a service from the wishlist: an AssignServiceRequest gets a body echoing a fixed
 * wishlist pair, any other request gets the server-error body, and configure does nothing.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.AssignServiceRequest
import com.zalravex.onta.common.networks.requests.BaseRequest

class DeleteWishlistMock : MockResponder {
    /**
     * The wishlist entry is identified by the serviceId and userId pair, fixed at 3 and 10 rather
     * than read from the request.
     */
    private fun successBody(): String{
        return "{\n" +
                "  \"status\": \"OK\",\n" +
                "  \"statusCode\": 200,\n" +
                "  \"wishlist\": {\n" +
                "    \"serviceId\": 3,\n" +
                "    \"userId\": 10\n" +
                "  }\n" +
                "}"
    }

    private fun errorBody(): String{
        return "{\n" +
                "  \"status\": \"500\",\n" +
                "  \"statusCode\": \"Server Problem\"\n" +
                "}"
    }

    override val className: String get() {
        return MockHandler.DELETEWISHLIST.name
    }

    override fun configure(key: String, value: Any) {
    }

    override fun respond(request: BaseRequest): String {
        return if (request is AssignServiceRequest)
            successBody()
        else
            errorBody()
    }

}
