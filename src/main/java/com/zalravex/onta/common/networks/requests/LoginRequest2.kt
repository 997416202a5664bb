/*
 * Builds a POST request whose JSON body holds only the password, escaped by jsonEscape and quoted.
 * No user identifier is included.
 */
package com.zalravex.onta.common.networks.requests

class LoginRequest2(private val password: String) : BaseRequest() {

    init {
        method = HttpRequest.POST
    }

    override fun toJson(): String {
        return "{" +
                "  \"password\": \"${jsonEscape(password)}\"" +
                "}"
    }

    /**
     * Rewrites quotes, backslashes and control characters as JSON escapes, so a password
     * containing a double quote appears as backslash-quote in the body.
     */
    private fun jsonEscape(value: String): String {
        val sb = StringBuilder()
        for (c in value) {
            when {
                c == '"' -> sb.append("\\\"")
                c == '\\' -> sb.append("\\\\")
                c == '\n' -> sb.append("\\n")
                c == '\r' -> sb.append("\\r")
                c == '\t' -> sb.append("\\t")
                c < ' ' -> sb.append(String.format("\\u%04x", c.code))
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }

    companion object
}
