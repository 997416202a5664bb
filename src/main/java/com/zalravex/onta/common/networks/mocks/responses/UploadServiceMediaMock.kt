/*
 * Returns one fixed upload success body for every request, whatever its type, with no error
 * branch. The body wraps its result in a meta and data envelope rather than the top-level status
 * fields the other responders use.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest

class UploadServiceMediaMock : MockResponder {

    override fun respond(request: BaseRequest): String {
        return mediaUploadBody()
    }

    override val className: String get() = MockHandler.UPLOADSERVICEMEDIA.name

    override fun configure(key: String, value: Any) {
    }

    private fun mediaUploadBody() = """{
    "meta": {
        "status": true,
        "status_code": 200,
        "message": "Success",
        "http_code": 200
    },
    "data": {
        "mediaType": "0",
        "mediaPath": "/public/medias/cms/img-20180716-5b4c50a29e39e.jpeg",
        "id": 5720
    }
}"""


}
