/*
 * Builds a POST request that creates a trip. toJson assembles the body by string concatenation:
 * formatPrices renders the price array, jsonEscape handles each free-text value, and ids, quota
 * and discount go in as bare numbers. The DateRange argument supplies two fields: its dayName
 * becomes transportationCode and its startHour becomes seaters.
 */
package com.zalravex.onta.common.networks.requests

import com.zalravex.onta.common.models.DateRange
import com.zalravex.onta.common.models.Location2

class CreateTripRequest(
    private val userId: Long,
    private val categoryId: Long,
    private val title: String,
    private val destination: String,
    private val flightDetails: String,
    private val description: String,
    private val departureDate: Long,
    private val dateEnd: Long,
    private val quota: Int,
    private val discount: Double = 0.0,
    private val extraHour: String,
    private val prices: List<Location2> = mutableListOf(),
    private val images: List<Long> = mutableListOf(),
    private val languageSpoken: List<String> = mutableListOf(),
    private val transportation: DateRange? = null
) : BaseRequest() {

    init {
        method = HttpRequest.POST
    }

    /**
     * Writes each Location2 as an object whose id, name and code are converted to strings, escaped
     * and quoted under the keys id, priceTitle and priceValue. An empty list gives [].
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
                // With two entries only the second is trimmed, so the result is [{…},{…}] with a
                // single comma between the objects.
                price = price.substring(0, price.length - 1)
            }
            formattedPrices += price
        }
        return "$formattedPrices]"
    }

    /**
     * The dates are interpolated inside quotes, so they reach the body as strings of digits.
     * images uses the list's own toString, for example [3, 7]. When transportation is null,
     * transportationCode becomes the quoted text "null", while seaters becomes a bare JSON null.
     */
    override fun toJson(): String {
        return "{" +
                "  \"userId\": $userId," +
                "  \"categoryId\": $categoryId," +
                "  \"title\": \"${jsonEscape(title)}\"," +
                "  \"destination\": \"${jsonEscape(destination)}\"," +
                "  \"flightDetails\": \"${jsonEscape(flightDetails)}\"," +
                "  \"description\": \"${jsonEscape(description)}\"," +
                "  \"departureDate\": \"${departureDate}\"," +
                "  \"dateEnd\": \"${dateEnd}\"," +
                "  \"quota\": ${quota}," +
                "  \"discount\": ${discount}," +
                "  \"extraHourPrice\": \"${jsonEscape(extraHour)}\"," +
                "  \"prices\": ${formatPrices(prices)}," +
                "  \"images\": $images," +
                "  \"transportationCode\": \"${jsonEscape(transportation?.dayName.toString())}\"," +
                "  \"driverSpokenLanguages\": ${languageSpoken.joinToString(",", "[", "]") { "\"${jsonEscape(it)}\"" }}," +
                "  \"seaters\": ${transportation?.startHour}" +
                "}"
    }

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
