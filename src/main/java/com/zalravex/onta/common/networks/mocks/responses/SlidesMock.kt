/*
 * Returns a fixed JSON body of two slides when given a SlidesRequest and an error body for any
 * other request; the class keeps no state and configure() does nothing.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.SlidesRequest

class SlidesMock : MockResponder {

    override fun respond(request: BaseRequest): String {
        return if (request is SlidesRequest) {
            slidesBody()

        } else {
            serverErrorBody()
        }
    }

    override val className: String get() = MockHandler.SLIDES.name

    override fun configure(key: String, value: Any) {

    }

    /**
     * Two slides, each with an image URL and a separate target URL.
     */
    private fun slidesBody() = """{
  "status": "OK",
  "statusCode": 200,
  "slides": [{
        "imgUrl": "https://via.placeholder.com/350x150",        "url": "https://www.google.com"  }, {        "imgUrl": "https://via.placeholder.com/350x150",        "url": "https://www.vendor.example"  }]  
}"""

    private fun serverErrorBody() = """{
  "status": "500",
  "statusCode": "Server Problem"
}"""

}
