/*
 * Builds a multipart/form-data body and sends it with Volley, then parses the reply as a JSON
 * object. getBody writes the text fields from getParams first, then each DataPart, then the
 * closing boundary. Each part is opened by the same per-instance boundary that getBodyContentType
 * puts in the Content-Type header, so the server can split the parts. The headers are fixed when
 * the object is constructed, and any parsed reply or error goes straight to the listeners passed
 * in.
 */
package com.zalravex.onta.android.network.request

import com.android.volley.AuthFailureError
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException

open class MultipartRequest(
        method: Int,
        url: String,
        private val fileParts: Map<String, DataPart>?,
        authToken: String?,
        private val responseListener: Response.Listener<JSONObject>,
        private val errorListener: Response.ErrorListener
) : Request<JSONObject>(method, url, errorListener) {

    /**
     * A non-null fileName adds a filename attribute. With type "text" the content is written as a
     * string; other content is written only if it is a ByteArray.
     */
    data class DataPart(val fileName: String?, val content: Any, val type: String?)

    private val boundaryPrefix: String = "--"
    private val lineEnd = "\r\n"
    /**
     * Fixed for the life of the request, so the header and every delimiter share it: "apiclient-"
     * followed by the millisecond clock.
     */
    private val boundary: String = "apiclient-" + System.currentTimeMillis()
    /**
     * Built once; getHeaders hands out this same mutable map, so changes a caller makes stay for
     * later calls and retries.
     */
    private val requestHeaders: MutableMap<String, String> = HashMap<String, String>().apply {
        if (authToken != null) {
            put("Authorization", "Bearer $authToken")
        }
        put("Accept", "application/json")
    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        return requestHeaders
    }

    override fun getBodyContentType(): String {
        return "multipart/form-data;boundary=$boundary"
    }

    @Throws(AuthFailureError::class)
    override fun getBody(): ByteArray? {
        val byteArrayOutputStream = ByteArrayOutputStream()

        val dataOutputStream = DataOutputStream(byteArrayOutputStream)

        try {
            // Volley's getParams returns null by default; since this class is open, a subclass can
            // override it to add text fields.
            val textParams = params
            if (textParams != null && textParams.isNotEmpty()) {
                // The text values are encoded with Volley's paramsEncoding, which is UTF-8 unless
                // overridden.
                val encoding = paramsEncoding
                writeTextParams(dataOutputStream, textParams, encoding)
            }

            val dataParams = fileParts
            if (dataParams != null && dataParams.isNotEmpty()) {
                writeDataParts(dataOutputStream, dataParams)
            }

            // Final boundary closing
            dataOutputStream.writeBytes("$boundaryPrefix$boundary$boundaryPrefix$lineEnd")

            return byteArrayOutputStream.toByteArray()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Reached only after an IOException, so a failed write leaves the request with no body.
        return null
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {
        try {
            // Decoded as UTF-8 whatever the charset; a body that is not a JSON object becomes a
            // ParseError.
            val jsonString = String(response.data,
                    Charsets.UTF_8)

            val responseJSON = JSONObject(jsonString)

            return Response.success(responseJSON, HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: UnsupportedEncodingException) {
            return Response.error(ParseError(e))
        } catch (e: JSONException) {
            return Response.error(ParseError(e))
        }
    }

    override fun deliverResponse(response: JSONObject) {
        responseListener.onResponse(response)
    }

    public override fun deliverError(error: VolleyError) {
        errorListener.onErrorResponse(error)
    }

    @Throws(IOException::class)
    private fun writeTextParams(dataOutputStream: DataOutputStream, textParams: Map<String, String>, encoding: String) {
        try {
            for ((key, value) in textParams) {
                writeTextPart(dataOutputStream, key, value, encoding)
            }
        } catch (uee: UnsupportedEncodingException) {
            // UnsupportedEncodingException is an IOException, so wrapping it keeps it from being
            // caught by getBody's IOException handler and lets it propagate.
            throw RuntimeException("Encoding not supported: $encoding", uee)
        }
    }

    @Throws(IOException::class)
    private fun writeDataParts(dataOutputStream: DataOutputStream, dataParams: Map<String, DataPart>) {
        for ((key, dataFile) in dataParams) {
            writeFilePart(dataOutputStream, dataFile, key)
        }
    }

    @Throws(IOException::class)
    private fun writeTextPart(dataOutputStream: DataOutputStream, parameterName: String, parameterValue: String, encoding: String) {
        dataOutputStream.writeBytes(boundaryPrefix + boundary + lineEnd)
        // Example: name "title" and value "Hi" write "--<boundary>", CRLF, the disposition line,
        // an empty line, then "Hi" and CRLF. writeBytes keeps only the low byte of each character,
        // so only the value is charset-encoded.
        dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + parameterName + "\"" + lineEnd)
        dataOutputStream.writeBytes(lineEnd)
        dataOutputStream.write((parameterValue + lineEnd).toByteArray(charset(encoding)))
    }

    @Throws(IOException::class)
    private fun writeFilePart(dataOutputStream: DataOutputStream, dataFile: DataPart, key: String) {
        val fileName = dataFile.fileName
        // For key "photo" and file "a.jpg" this gives: form-data; name="photo" ; filename="a.jpg"
        // with the spaces kept as written.
        var fileContents = "Content-Disposition: form-data; name=\"" + key + "\" "
        if (null != fileName) {
            fileContents += "; filename=\"" + fileName + "\" "
        }
        fileContents += lineEnd

        dataOutputStream.writeBytes(boundaryPrefix + boundary + lineEnd)
        dataOutputStream.writeBytes(fileContents)
        val mimeType = dataFile.type
        // A null or blank type writes no Content-Type line.
        if (null != mimeType && mimeType.trim { it <= ' ' }.isNotEmpty()) {
            dataOutputStream.writeBytes("Content-Type: $mimeType$lineEnd")
        }

        dataOutputStream.writeBytes(lineEnd)

        // Type "text" writes content.toString() in paramsEncoding; it and ByteArray content end
        // with CRLF; any other content writes no body.
        if (mimeType == "text") {
            dataOutputStream.write((dataFile.content.toString() + lineEnd).toByteArray(charset(paramsEncoding)))
        } else if (dataFile.content is ByteArray) {
            val content = dataFile.content
            val fileInputStream = ByteArrayInputStream(content)
            var bytesAvailable = fileInputStream.available()

            // The content is copied in chunks of at most 1 MiB.
            val maxBufferSize = 1024 * 1024
            var bufferSize = Math.min(bytesAvailable, maxBufferSize)
            val buffer = ByteArray(bufferSize)

            // read file and write it into form...
            var bytesRead = fileInputStream.read(buffer, 0, bufferSize)

            // bufferSize shrinks to what is left. For 2.5 MiB the chunks are 1, 1 and 0.5 MiB;
            // then available is 0, a read of length 0 returns 0, and the loop ends. Empty content
            // writes only the trailing CRLF.
            while (bytesRead > 0) {
                dataOutputStream.write(buffer, 0, bufferSize)
                bytesAvailable = fileInputStream.available()
                bufferSize = Math.min(bytesAvailable, maxBufferSize)
                bytesRead = fileInputStream.read(buffer, 0, bufferSize)
            }

            dataOutputStream.writeBytes(lineEnd)
        }
    }
}
