/*
 * Builds a POST request with a user id, an email and a password. Both strings go through
 * jsonEscape and are then wrapped in quotes.
 */
package com.zalravex.onta.common.networks.requests

class ChangeCredentialsRequest(
    private val userId: Long,
    private val email: String,
    private val password: String
) : BaseRequest() {

    init {
        method = HttpRequest.POST
    }

    override fun toJson(): String {
        return "{" +
                "  \"userId\": $userId," +
                "  \"email\": \"${jsonEscape(email)}\"," +
                "  \"password\": \"${jsonEscape(password)}\"" +
                "}"
    }

    /**
     * Escapes the characters that cannot appear raw inside a quoted JSON string.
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
