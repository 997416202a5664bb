/*
 * Serves a canned response for a Volley request: the method code is mapped to
 * BaseRequest.HttpRequest, the thread sleeps, a mock is matched by URL and method, and
 * RequestBodyParser rebuilds the typed request that the mock's respond turns into the returned
 * string.
 */
package com.zalravex.onta.android.network.mockresponse

import com.android.volley.AuthFailureError
import com.android.volley.Request
import com.zalravex.onta.android.dialog.ErrorLogger
import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest

class MockResponder {

    private val delayMillis: Long = 1000

    fun resolveMockResponse(request: Request<*>): String? {
        val url = request.url
        // Codes outside the eight listed fall back to PATCH.
        val httpMethod = when (request.method) {
            Request.Method.GET -> BaseRequest.HttpRequest.GET
            Request.Method.POST -> BaseRequest.HttpRequest.POST
            Request.Method.PUT -> BaseRequest.HttpRequest.PUT
            Request.Method.DELETE -> BaseRequest.HttpRequest.DELETE
            Request.Method.HEAD -> BaseRequest.HttpRequest.HEAD
            Request.Method.OPTIONS -> BaseRequest.HttpRequest.OPTIONS
            Request.Method.TRACE -> BaseRequest.HttpRequest.TRACE
            Request.Method.PATCH -> BaseRequest.HttpRequest.PATCH
            else -> BaseRequest.HttpRequest.PATCH
        }

        // Simulates network latency before answering with the mock
        Thread.sleep(delayMillis)
        return when (val mockResponse = MockHandler.Matcher.findResponse(url, httpMethod)) {
            null -> {
                null
            }
            else -> {
                try {
                    // A null from the parser returns null from the whole method before respond
                    // runs; AuthFailureError, which Volley's body getter may throw, is logged and
                    // also yields null.
                    mockResponse.respond(RequestBodyParser.parseRequest(request, mockResponse.className) ?: return null)
                } catch (e: AuthFailureError) {
                    e.printStackTrace()
                    e.message?.let { ErrorLogger.getInstance().logError(javaClass.simpleName, it) }
                    null
                }
            }
        }
    }

}
