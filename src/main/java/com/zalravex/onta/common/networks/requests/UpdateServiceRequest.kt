/*
 * Builds a PUT request that updates a service by id with flight details, description, quota,
 * discount, prices, images, spoken languages, extra-hour price and a seater count. The body is
 * concatenated by hand: formatPrices renders the price array, jsonEscape handles each free-text
 * field, and numeric fields are written bare.
 */
package com.zalravex.onta.common.networks.requests

import com.zalravex.onta.common.models.DateRange
import com.zalravex.onta.common.models.Location2

class UpdateServiceRequest(
    private val serviceId: Long,
    private val flightDetails: String,
    private val description: String,
    private val quota: Int,
    private val discount: Double = 0.0,
    private val prices: List<Location2> = mutableListOf(),
    private val images: List<Long> = mutableListOf(),
    private val languageSpoken: List<String> = mutableListOf(),
    private val extraHour: String,
    private val seaters: DateRange? = null
) : BaseRequest() {

    init {
        method = HttpRequest.PUT
    }

    /**
     * Emits a JSON array of objects keyed id, priceTitle and priceValue, all three taken as quoted
     * strings from each Location2's id, name and code. An empty list yields [].
     */
    fun formatPrices(priceList: List<Location2>): String {
        var formattedPrices = "["
        for (i in priceList.indices) {
            var price = "{" +
                    "  \"id\": \"${jsonEscape(priceList[i].id.toString())}\"," +
                    "  \"priceTitle\": \"${jsonEscape(priceList[i].name.toString())}\"," +
                    "  \"priceValue\": \"${jsonEscape(priceList[i].code.toString())}\"" +
                    "},"
            // the last entry drops its trailing comma
            if (i == priceList.size - 1) {
                // With a single entry, its only object loses the comma, giving [{...}].
                price = price.substring(0, price.length - 1)
            }
            formattedPrices += price
        }
        return "$formattedPrices]"
    }

    /**
     * driverSpokenLanguages quotes and escapes each language, for example ["en","fr"], while
     * images relies on the list's toString, for example [3, 7]. A null seaters writes a bare JSON
     * null.
     */
    override fun toJson(): String {
        return "{" +
                "  \"serviceId\": $serviceId," +
                "  \"flightDetails\": \"${jsonEscape(flightDetails)}\"," +
                "  \"description\": \"${jsonEscape(description)}\"," +
                "  \"quota\": ${quota}," +
                "  \"discount\": ${discount}," +
                "  \"prices\": ${formatPrices(prices)}," +
                "  \"driverSpokenLanguages\": ${languageSpoken.joinToString(",", "[", "]") { "\"${jsonEscape(it)}\"" }}," +
                "  \"images\": $images," +
                "  \"extraHourPrice\": \"${jsonEscape(extraHour)}\"," +
                "  \"seaters\": ${seaters?.startHour}" +
                "}"
    }

    /**
     * Escapes JSON-reserved characters for the quoted string fields.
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
