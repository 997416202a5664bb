/*
 * Serves a canned profile of one user as JSON whenever the request is an AllUserDataRequest, and
 * the same short error object as the other mocks for any other request type. Nothing in the
 * request is read beyond its type, so every matching call returns an identical document. The
 * success body uses a meta/data envelope rather than the top-level status and statusCode fields of
 * the bank and balance mocks, so a parser written for one shape will not fit the other. configure
 * keeps no state.
 */
package com.zalravex.onta.common.networks.mocks.responses

import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.AllUserDataRequest
import com.zalravex.onta.common.networks.requests.BaseRequest

class AllUserDataMock: MockResponder {

    /**
     * A `when` on the runtime type: a subclass of AllUserDataRequest also matches the first
     * branch, and any other BaseRequest, whatever its contents, falls through to the error body.
     */
    override fun respond(request: BaseRequest): String {
        return when(request) {
            is AllUserDataRequest -> successResponse()
            else -> errorResponse()
        }
    }

    /**
     * The getter reads MockHandler.ALLUSERDATA.name on every access instead of storing it, so the
     * value always follows that entry's current name.
     */
    override val className: String get() {
        return MockHandler.ALLUSERDATA.name
    }

    /**
     * The body keeps its ids linked. data.id 2416 reappears as profiles.id, as
     * profile_vendor.userId and as the userId of every pivot. Each language and interest pivot
     * repeats the id of its own entry (languageId 4 under id 4). OccupationId 1 matches
     * occupation.id, and vendorPositionId 2 matches vendor_position.id. Changing one of these ids
     * without the others breaks those links for any code that joins on them.
     */
    private fun successResponse(): String {
        // Value types vary by field. meta.status is a boolean, balance and referralCode are empty
        // strings, and reasonBanned, locationLat and locationLng are null. lastLocationLat and
        // lastLocationLng are quoted decimals. Keys mix camelCase with snake_case
        // (followers_count, profile_vendor). The top-level domicileCountryCode "AF" agrees with
        // domicile_country, while profile_vendor carries its own "ID". Some lines end with ", "
        // before the newline; whitespace between tokens is legal JSON.
        return "{\n" +
                "    \"meta\": {\n" +
                "        \"status\": true,\n" +
                "        \"status_code\": 200,\n" +
                "        \"message\": \"Success\",\n" +
                "        \"http_code\": 200\n" +
                "    },\n" +
                "    \"data\": {\n" +
                "        \"id\": 2416,\n" +
                "        \"fullName\": \"Alam Gaib\",\n" +
                "        \"email\": \"alamgaib@mail.example\",\n" +
                "        \"nickName\": \"alam\",\n" +
                "        \"domicileCountryCode\": \"AF\",\n" +
                "        \"dateCreated\": 1511415164,\n" +
                "        \"memberType\": 2,\n" +
                "        \"profilePhoto\": \"/public/medias/cms/img-20171201-5a21802a5362f.jpeg\",\n" +
                "        \"banned\": 0,\n" +
                "        \"verificationId\": \"5a7742f31c48d\", \n" +
                "        \"isVerified\": 1, \n" +
                "        \"balance\": \"\", \n" +
                "        \"referralCode\": \"\", \n" +
                "        \"followers_count\": 3, \n" +
                "        \"followings_count\": 3, \n" +
                "        \"groups_in_common\": [], \n" +
                "        \"is_following\": true, \n" +
                "        \"reasonBanned\": null,\n" +
                "        \"profiles\": {\n" +
                "            \"id\": 2416,\n" +
                "            \"locationLat\": null,\n" +
                "            \"locationLng\": null,\n" +
                "            \"locationDate\": 1513745722,\n" +
                "            \"phone\": \"0912309131\",\n" +
                "            \"domicileCity\": \"Bandung\",\n" +
                "            \"sex\": 0,\n" +
                "            \"birthDate\": 0,\n" +
                "            \"whatsappNumber\": \"0819172382\",\n" +
                "            \"premiumMember\": 0,\n" +
                "            \"lastLocationName\": \"One Belpark XXI, Indonesia\",\n" +
                "            \"lastLocationLat\": \"-6.3044504000\",\n" +
                "            \"lastLocationLng\": \"106.7950252000\",\n" +
                "            \"workingExperienceDate\": null,\n" +
                "            \"about\": \"I am good traveller\",\n" +
                "            \"inboxUnreadCount\": 0,\n" +
                "            \"OccupationId\": 1,\n" +
                "            \"postCount\": 11,\n" +
                "            \"commentCount\": 29,\n" +
                "            \"occupation\": {\n" +
                "                \"id\": 1,\n" +
                "                \"name\": \"Developer\"\n" +
                "            }\n" +
                "        },\n" +
                "        \"profile_vendor\": {\n" +
                "            \"id\": 364,\n" +
                "            \"userId\": 2416,\n" +
                "            \"fax\": \"0212321\",\n" +
                "            \"businessPhone\": \"0819882382\",\n" +
                "            \"businessTypeId\": null,\n" +
                "            \"vendorPositionId\": 2,\n" +
                "            \"companyName\": \"Jaya Abadi\",\n" +
                "            \"website\": null,\n" +
                "            \"domicileCity\": \"Bandung\",\n" +
                "            \"domicileCountryCode\": \"ID\",\n" +
                "            \"locationURL\": \"www.location.com\",\n" +
                "            \"business_type\": null,\n" +
                "            \"vendor_position\": {\n" +
                "                \"id\": 2,\n" +
                "                \"name\": \"Owner\"\n" +
                "            }\n" +
                "        },\n" +
                "        \"domicile_country\": {\n" +
                "            \"code\": \"AF\",\n" +
                "            \"name\": \"Afghanistan\"\n" +
                "        },\n" +
                "        \"spoken_languages\": [\n" +
                "            {\n" +
                "                \"id\": 4,\n" +
                "                \"name\": \"Hindi\",\n" +
                "                \"pivot\": {\n" +
                "                    \"userId\": 2416,\n" +
                "                    \"languageId\": 4\n" +
                "                }\n" +
                "            },\n" +
                "            {\n" +
                "                \"id\": 6,\n" +
                "                \"name\": \"Arabic\",\n" +
                "                \"pivot\": {\n" +
                "                    \"userId\": 2416,\n" +
                "                    \"languageId\": 6\n" +
                "                }\n" +
                "            }\n" +
                "        ],\n" +
                "        \"interests\": [\n" +
                "            {\n" +
                "                \"id\": 1,\n" +
                "                \"name\": \"Sport\",\n" +
                "                \"pivot\": {\n" +
                "                    \"userId\": 2416,\n" +
                "                    \"interestId\": 1\n" +
                "                }\n" +
                "            },\n" +
                "            {\n" +
                "                \"id\": 3,\n" +
                "                \"name\": \"Math\",\n" +
                "                \"pivot\": {\n" +
                "                    \"userId\": 2416,\n" +
                "                    \"interestId\": 3\n" +
                "                }\n" +
                "            }\n" +
                "        ],\n" +
                "        \"visited_countries\": [\n" +
                "            {\n" +
                "                \"code\": \"AF\",\n" +
                "                \"name\": \"Afghanistan\",\n" +
                "                \"pivot\": {\n" +
                "                    \"userId\": 2416,\n" +
                "                    \"countryCode\": \"AF\"\n" +
                "                }\n" +
                "            }\n" +
                "        ]\n" +
                "    }\n" +
                "}"
    }

    /**
     * Returns the same two-field object as the other mocks, with both values as strings: status
     * holds "500" and statusCode holds "Server Problem". It has no meta or data key, so a reader
     * expecting the success shape finds neither.
     */
    private fun errorResponse(): String {
        return "{\n" +
                "  \"status\": \"500\",\n" +
                "  \"statusCode\": \"Server Problem\"\n" +
                "}"
    }

    /**
     * The key and value are discarded, so calling configure has no effect on later responses.
     */
    override fun configure(key: String, value: Any) { }

}
