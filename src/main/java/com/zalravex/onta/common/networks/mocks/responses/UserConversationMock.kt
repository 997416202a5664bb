/*
 * Produces a fixed list of two conversation partners in a meta/data envelope for a
 * UserConversationRequest, and the shared error object for any other request. Each entry pairs a
 * partner's user record with a pivot that holds userId 2485, the partner's id, the last message
 * and an unread count. Nothing in the request except its type is consulted, and configure stores
 * nothing, so the reply never changes between calls.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.UserConversationRequest

class UserConversationMock: MockResponder {

    /**
     * Only the type is checked, so a UserConversationRequest for any user still gets the partners
     * listed under userId 2485.
     */
    override fun respond(request: BaseRequest): String {
        return when(request) {
            is UserConversationRequest -> successResponse()
            else -> errorResponse()
        }
    }

    override val className: String get() {
        return MockHandler.USERCONVERSATION.name
    }

    /**
     * In each entry, pivot.partnerUserId equals the entry's own id (2423 and 2434), while
     * pivot.userId stays 2485 for both, so code keyed on partnerUserId finds the matching record.
     * The unread counts are 9 and 3, 12 in total. profilePhoto, facebookId, googleId and
     * reasonBanned are null in both entries, and balance and referralCode are empty strings, so a
     * parser of these fields has to accept null and empty values.
     */
    private fun successResponse(): String {
        return "{\n" +
                "    \"meta\": {\n" +
                "        \"status\": true,\n" +
                "        \"status_code\": 200,\n" +
                "        \"message\": \"Success\",\n" +
                "        \"http_code\": 200\n" +
                "    },\n" +
                "    \"data\": [\n" +
                "        {\n" +
                "            \"id\": 2423,\n" +
                "            \"fullName\": \"pt sample\",\n" +
                "            \"email\": \"tester+ddd@mail.example\",\n" +
                "            \"facebookId\": null,\n" +
                "            \"googleId\": null,\n" +
                "            \"nickName\": \"pt sample\",\n" +
                "            \"domicileCountryCode\": \"ID\",\n" +
                "            \"dateCreated\": 1517966184,\n" +
                "            \"memberType\": 3,\n" +
                "            \"profilePhoto\": null,\n" +
                "            \"banned\": 0,\n" +
                "            \"reasonBanned\": null,\n" +
                "            \"verificationId\": \"5a7a53681fef1\",\n" +
                "            \"isVerified\": 1,\n" +
                "            \"balance\": \"\",\n" +
                "            \"referralCode\": \"\",\n" +
                "            \"pivot\": {\n" +
                "                \"userId\": 2485,\n" +
                "                \"partnerUserId\": 2423,\n" +
                "                \"lastMessageDate\": 1536293757,\n" +
                "                \"lastMessage\": \"semoga sehat selalu\",\n" +
                "                \"unreadCount\": 9\n" +
                "            }\n" +
                "        },\n" +
                "        {\n" +
                "            \"id\": 2434,\n" +
                "            \"fullName\": \"samplevendor\",\n" +
                "            \"email\": \"tester+fff@mail.example\",\n" +
                "            \"facebookId\": null,\n" +
                "            \"googleId\": null,\n" +
                "            \"nickName\": \"samplevendor\",\n" +
                "            \"domicileCountryCode\": \"ID\",\n" +
                "            \"dateCreated\": 1517966588,\n" +
                "            \"memberType\": 3,\n" +
                "            \"profilePhoto\": null,\n" +
                "            \"banned\": 0,\n" +
                "            \"reasonBanned\": null,\n" +
                "            \"verificationId\": \"5a7a54fca21ce\",\n" +
                "            \"isVerified\": 1,\n" +
                "            \"balance\": \"\",\n" +
                "            \"referralCode\": \"\",\n" +
                "            \"pivot\": {\n" +
                "                \"userId\": 2485,\n" +
                "                \"partnerUserId\": 2434,\n" +
                "                \"lastMessageDate\": 1536294857,\n" +
                "                \"lastMessage\": \"mau beli jasa nya\",\n" +
                "                \"unreadCount\": 3\n" +
                "            }\n" +
                "        }\n" +
                "    ]\n" +
                "}"
    }

    /**
     * Same two-field error object as the other mocks; it has no data array, so a reader expecting
     * the success shape will not find one.
     */
    private fun errorResponse(): String {
        return "{\n" +
                "  \"status\": \"500\",\n" +
                "  \"statusCode\": \"Server Problem\"\n" +
                "}"
    }

    /**
     * configure discards both key and value.
     */
    override fun configure(key: String, value: Any) { }

}
