/*
 * A Volley JSON request that, for GET and DELETE, moves the JSON fields into the URL's query
 * string through UrlBuilder, while other methods keep the URL as given. The five-argument
 * constructor only builds the URL; the six-argument one also stores a bearer token for getHeaders
 * and logs the URL and body. A parsed reply gets the HTTP status added to its JSON, and an error
 * that carries a response body becomes a VolleyError whose message is that body's text.
 */
package com.zalravex.onta.android.network.request

import android.net.Uri
import com.android.volley.AuthFailureError
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.JsonObjectRequest
import com.zalravex.onta.android.dialog.ErrorLogger
import org.json.JSONException
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.util.HashMap

class ApiJsonRequest : JsonObjectRequest {
    private var errorTimeMillis: Long = 0
    private val timeoutMs = 3000.0

    private var authToken: String? = null
    private var requestBody: JSONObject? = null

    constructor(method: Int,
                url: String,
                jsonRequest: JSONObject,
                listener: Response.Listener<JSONObject>,
                errorListener: Response.ErrorListener) : super(method, UrlBuilder.buildUrl(method, url, jsonRequest), jsonRequest, listener, errorListener)

    constructor(method: Int,
                url: String,
                jsonRequest: JSONObject,
                authToken: String?,
                listener: Response.Listener<JSONObject>,
                errorListener: Response.ErrorListener) : this(method, url, jsonRequest, listener, errorListener) {
        // Set only after the delegated constructor runs, so requests built with the five-argument
        // constructor send no Authorization header.
        this.authToken = authToken
        requestBody = jsonRequest

        // The URL is rebuilt with the same rule that super received, so the log shows the query
        // string for GET and DELETE.
        ErrorLogger.getInstance().log(javaClass.simpleName, UrlBuilder.buildUrl(method, url, jsonRequest))
        ErrorLogger.getInstance().log(javaClass.simpleName, jsonRequest.toString())
    }

    object UrlBuilder {
        // GET and DELETE requests carry the JSON fields as query parameters (Volley's HurlStack
        // sends no body with a DELETE)
        @JvmStatic
        fun buildUrl(method: Int, url: String, jsonObject: JSONObject?) = when (method) {
            Method.GET, Method.DELETE -> {
                if (jsonObject != null) {
                    // Example: GET to "/items" with {"id":1,"q":"a b"} gives
                    // "/items?id=1&q=a%20b". Pairs follow JSONObject.keys() order, keys are not
                    // encoded, and an empty object still gives "/items?".
                    var params = ""
                    val keys: Iterator<String> = jsonObject.keys()

                    while (keys.hasNext()) {
                        val key = keys.next()
                        try {
                            // getString turns numbers and booleans into text, so 1 becomes "1";
                            // the value is URL-encoded, so "a b#" becomes "a%20b%23".
                            params += "$key=${Uri.encode(jsonObject.getString(key))}"
                            if (keys.hasNext()) {
                                params += "&"
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }

                    "$url?$params"
                } else {
                    url
                }
            }
            else -> url
        }
    }

    override fun parseNetworkResponse(response: NetworkResponse?): Response<JSONObject> {
        try {
            val parsed = super.parseNetworkResponse(response)
            // A parse result with no JSON is returned unchanged, without the status field.
            val responseJSON = parsed.result ?: return parsed
            if (response?.headers != null) {
            }
            // The status is stored inside the body so listeners can read it; it replaces any
            // "statusCode" key the server sent, and a null response gives 0.
            responseJSON.put("statusCode", response?.statusCode ?: 0)
            return Response.success(responseJSON, HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: UnsupportedEncodingException) {
            return Response.error(ParseError(e))
        } catch (e: JSONException) {
            return Response.error(ParseError(e))
        }
    }

    override fun parseNetworkError(volleyError: VolleyError) : VolleyError {

        errorTimeMillis = System.currentTimeMillis()

        var errorString: String? = ""
        if (volleyError.networkResponse != null) {
            if (volleyError.networkResponse.data != null) {
                try {
                    // The body is decoded as UTF-8 whatever charset the response declares.
                    errorString = String(volleyError.networkResponse.data, Charsets.UTF_8)
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }

            }
            println(errorString)

            // This new error carries only the body text as its message; the original
            // networkResponse and status code are not attached to it.
            return VolleyError(errorString)

        } else {
            // Failures with no response, such as timeouts or no connection, get Volley's default
            // handling.
            return super.parseNetworkError(volleyError)
        }
    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        // A new map is built on each call; the body content type is not set here.
        val headers = HashMap<String, String>()
        if (null != authToken) {
            headers["Authorization"] = "Bearer $authToken"
        }

        headers["Accept"] = "application/json"

        return headers
    }

}
