/*
 * Updates the notification status for a user's ratings through a PUT request that lists the
 * affected rating ids.
 */
package com.zalravex.onta.common.networks.requests

class NotificationRatingUpdateRequest(private val userId: Long,
                                      private val notificationStatus: String,
                                      private val notificationRatingId: List<Long> = listOf()): BaseRequest() {

    init {
        method = HttpRequest.PUT
    }

    private fun formatRatingIds(): String {
        // Writes the ids as a JSON array of bare numbers: [4, 7] becomes [4,7], and the default
        // empty list becomes [].
        return notificationRatingId.joinToString (prefix = "[", separator = ",",  postfix = "]")
    }

    override fun toJson(): String {
        return "{  \"userId\": $userId,  \"notificationRatingId\": ${formatRatingIds()},  \"notificationStatus\": \"$notificationStatus\"}"
    }

    companion object {

    }
}
