/*
 * Turns the raw body of an intercepted Volley request back into the typed BaseRequest that a
 * matched mock expects. The single parseRequest method short-circuits multipart requests, then
 * decodes the body as UTF-8 JSON once and picks a branch by comparing the mock's class name with
 * each MockHandler entry's name. Each branch pulls its own keys out of that one JSON object with
 * the lenient opt getters and passes them to one request constructor; several branches read no
 * fields at all. A name that matches no branch gives null, which MockResponder treats as having no
 * mock response.
 */
package com.zalravex.onta.android.network.mockresponse

import com.android.volley.Request
import com.zalravex.onta.android.network.request.MultipartRequest
import com.zalravex.onta.common.networks.mocks.MockHandler
import com.zalravex.onta.common.networks.requests.AccountAmountRequest
import com.zalravex.onta.common.networks.requests.ActivateServiceRequest
import com.zalravex.onta.common.networks.requests.AllBankNamesRequest
import com.zalravex.onta.common.networks.requests.AllUserDataRequest
import com.zalravex.onta.common.networks.requests.AssignServiceRequest
import com.zalravex.onta.common.networks.requests.BankAccountCreateRequest
import com.zalravex.onta.common.networks.requests.BankAccountUpdateRequest
import com.zalravex.onta.common.networks.requests.BaseRequest
import com.zalravex.onta.common.networks.requests.BookingIdRequest
import com.zalravex.onta.common.networks.requests.BookingStatusUpdateRequest
import com.zalravex.onta.common.networks.requests.CancelReasonRequest
import com.zalravex.onta.common.networks.requests.CategoriesRequest
import com.zalravex.onta.common.networks.requests.CategoriesWithPricesRequest
import com.zalravex.onta.common.networks.requests.ChangeCredentialsRequest
import com.zalravex.onta.common.networks.requests.ClientRequestMarker
import com.zalravex.onta.common.networks.requests.CommentRequest
import com.zalravex.onta.common.networks.requests.CreateTripRequest
import com.zalravex.onta.common.networks.requests.DeleteBankAccountRequest
import com.zalravex.onta.common.networks.requests.DeleteCommentReplyRequest
import com.zalravex.onta.common.networks.requests.DeleteCommentRequest
import com.zalravex.onta.common.networks.requests.DeletePaypalAccountRequest
import com.zalravex.onta.common.networks.requests.HalfdayBookingRequest
import com.zalravex.onta.common.networks.requests.IdRequest
import com.zalravex.onta.common.networks.requests.InboxUnreadCountRequest
import com.zalravex.onta.common.networks.requests.LoginRequest
import com.zalravex.onta.common.networks.requests.LoginRequest2
import com.zalravex.onta.common.networks.requests.NotificationRatingUpdateRequest
import com.zalravex.onta.common.networks.requests.PagedSearchRequest
import com.zalravex.onta.common.networks.requests.PagedUserListRequest
import com.zalravex.onta.common.networks.requests.PagedUserRequest
import com.zalravex.onta.common.networks.requests.PageRequest
import com.zalravex.onta.common.networks.requests.PaypalAccountUpdateRequest
import com.zalravex.onta.common.networks.requests.PopularServicesRequest
import com.zalravex.onta.common.networks.requests.PostFollowRequest
import com.zalravex.onta.common.networks.requests.PutUnfollowRequest
import com.zalravex.onta.common.networks.requests.RateBookingRequest
import com.zalravex.onta.common.networks.requests.ReasonRequest
import com.zalravex.onta.common.networks.requests.SellerBookingListRequest
import com.zalravex.onta.common.networks.requests.ServiceChargeRequest
import com.zalravex.onta.common.networks.requests.ServicePaxRequest
import com.zalravex.onta.common.networks.requests.ServiceMessageRequest
import com.zalravex.onta.common.networks.requests.ServiceUserGetRequest
import com.zalravex.onta.common.networks.requests.ServiceUserRequest
import com.zalravex.onta.common.networks.requests.SlidesRequest
import com.zalravex.onta.common.networks.requests.UpdateServiceRequest
import com.zalravex.onta.common.networks.requests.UserBookingListRequest
import com.zalravex.onta.common.networks.requests.UserConversationRequest
import com.zalravex.onta.common.networks.requests.UserIdRequest
import com.zalravex.onta.common.networks.requests.UserPagedRequest
import com.zalravex.onta.common.networks.requests.UserPhotosRequest

import org.json.JSONObject

/**
 * Has no fields; each non-null result of parseRequest is a newly constructed request object.
 */
object RequestBodyParser {
    // Rebuilds the typed request for the given mock name from the JSON body of the Volley request
    fun parseRequest(request: Request<*>, className: String) : BaseRequest? {
        // Multipart requests return a ClientRequestMarker whatever className is and before the
        // body is touched, because a multipart form body is not JSON and would make the JSONObject
        // constructor below throw.
        if (request is MultipartRequest) {
            return ClientRequestMarker()
        }
        // Every other request must carry a body that is the text of a JSON object: the JSONObject
        // constructor throws JSONException otherwise, and neither this method nor MockResponder
        // catches it. The body getter itself may throw AuthFailureError, which MockResponder does
        // catch. The body is decoded before className is checked, so even the branches that read
        // no fields still need a valid body.
        val jsonBody = JSONObject(String(request.body, Charsets.UTF_8))
        // Branches are tested top to bottom and the first whose MockHandler name equals className
        // wins; the comparison is exact and case-sensitive, so a className differing only in case
        // falls through to null.
        return when {
            className == MockHandler.SLIDES.name -> {
                SlidesRequest()
            }
            className == MockHandler.POPULARSERVICES.name -> {
                PopularServicesRequest()
            }
            className == MockHandler.CATEGORIES.name -> {
                CategoriesRequest()
            }
            // This branch mixes key constants from PagedSearchRequest with literal keys. pageSize
            // is read before pageNo but passed after it, so a body of {"pageNo":2,"pageSize":20}
            // gives pageNo 2 then pageSize 20 in the constructor call, while the absent userId and
            // categoryId become 0.
            className == MockHandler.SERVICELISTBYCATEGORY.name -> {
                val userId = jsonBody.optLong("userId")
                val categoryId = jsonBody.optLong(PagedSearchRequest.categoryIdKey)
                val clientName = jsonBody.optString(PagedSearchRequest.categoryNameKey)
                val pageSize = jsonBody.optLong("pageSize")
                val pageNo = jsonBody.optLong("pageNo")
                val query = jsonBody.optString(PagedSearchRequest.queryKey)

                PagedSearchRequest(userId, categoryId, clientName, pageNo, pageSize, query)
            }
            // optLong yields 0 for a missing key rather than throwing, so a body of {"userId":7}
            // alone builds PagedUserListRequest(7, 0, 0).
            className == MockHandler.WISHLIST.name -> {
                val userId = jsonBody.optLong("userId")
                val pageNo = jsonBody.optLong("pageNo")
                val pageSize = jsonBody.optLong("pageSize")

                PagedUserListRequest(userId, pageNo, pageSize)
            }
            className == MockHandler.BOOKINGLISTSELLER.name -> {
                // The seller's id arrives under the sellerId key but fills the same first argument
                // that the user list branch below fills from userId.
                val userId = jsonBody.optLong("sellerId")
                val bookingStatus = jsonBody.optString("bookingStatus")
                val pageNo = jsonBody.optLong("pageNo")
                val pageSize = jsonBody.optLong("pageSize")

                SellerBookingListRequest(userId, bookingStatus, pageNo, pageSize)
            }
            className == MockHandler.BOOKINGLISTUSER.name -> {
                val userId = jsonBody.optLong("userId")
                val bookingStatus = jsonBody.optString("bookingStatus")
                val pageNo = jsonBody.optLong("pageNo")
                val pageSize = jsonBody.optLong("pageSize")

                UserBookingListRequest(userId, bookingStatus, pageNo, pageSize)
            }
            className == MockHandler.BOOKINGDETAIL.name -> {
                val bookingId = jsonBody.optLong("bookingId")

                BookingIdRequest(bookingId)
            }
            // This body uses the bare key id, not userId, for the provider.
            className == MockHandler.SERVICELISTBYPROVIDERID.name -> {
                val id = jsonBody.optLong("id")
                val pageNo = jsonBody.optLong("pageNo")
                val pageSize = jsonBody.optLong("pageSize")

                PagedUserRequest(id, pageNo, pageSize)
            }
            className == MockHandler.SERVICELISTFAVORITE.name -> {
                val userId = jsonBody.optLong("userId")
                val pageNo = jsonBody.optLong("pageNo")
                val pageSize = jsonBody.optLong("pageSize")

                UserPagedRequest(userId, pageNo, pageSize)
            }
            className == MockHandler.ADDTOWISHLIST.name -> {
                val serviceId = jsonBody.optLong("serviceId")
                val userId = jsonBody.optLong("userId")

                ServiceUserRequest(serviceId, userId)
            }
            className == MockHandler.BOOKINGSTATUS.name -> {
                val bookingId = jsonBody.optLong("bookingId")
                val bookingStatus = jsonBody.optString("bookingStatus")

                BookingStatusUpdateRequest(bookingId, bookingStatus)
            }
            className == MockHandler.SERVICEDETAIL.name -> {
                val serviceId = jsonBody.optLong("serviceId")
                val userId = jsonBody.optLong("userId")

                ServiceUserGetRequest(serviceId, userId)
            }
            // Reads requestId, a key no other branch uses, alongside the service id and the
            // message text.
            className == MockHandler.CREATECOMMENT.name -> {
                val serviceId = jsonBody.optLong("serviceId")
                val requestId = jsonBody.optLong("requestId")
                val message = jsonBody.optString("message")

                ServiceMessageRequest(serviceId, requestId, message)
            }
            className == MockHandler.CREATECOMMENTREPLY.name -> {
                val userId = jsonBody.optLong("userId")
                val serviceId = jsonBody.optLong("serviceId")
                val postCommentId = jsonBody.optLong("postCommentId")
                val message = jsonBody.optString("message")

                CommentRequest(userId, serviceId, postCommentId, message)
            }
            // Both report branches read only the reason key, yet this one builds a
            // CancelReasonRequest and the reply branch below builds a ReasonRequest, so each mock
            // receives a different type for the same body.
            className == MockHandler.REPORTCOMMENT.name -> {
                val reason = jsonBody.optString("reason")

                CancelReasonRequest(reason)
            }
            className == MockHandler.REPORTCOMMENTREPLY.name -> {
                val reason = jsonBody.optString("reason")

                ReasonRequest(reason)
            }
            // Both delete-comment branches read nothing from the body, though it was still parsed
            // above.
            className == MockHandler.DELETECOMMENT.name -> {
                DeleteCommentRequest()
            }
            className == MockHandler.DELETECOMMENTREPLY.name -> {
                DeleteCommentReplyRequest()
            }
            className == MockHandler.COUNTRIES.name -> {
                val pageNo = jsonBody.optLong("pageNo")
                val pageSize = jsonBody.optLong("pageSize")

                PageRequest(pageNo, pageSize)
            }
            // Keys and argument names differ here: fullname fills clientName, mobileNumber fills
            // requestPhone and email fills requestEmail, while priceBooking stays a string and
            // startDate and endDate are read as longs. A body of only {"userId":3,"serviceId":9}
            // gives a booking whose bookingId, dateStart and dateEnd are all 0.
            className == MockHandler.CREATEBOOKING.name -> {
                val userId = jsonBody.optLong("userId")
                val serviceId = jsonBody.optLong("serviceId")
                val clientName = jsonBody.optString("fullname")
                val requestPhone = jsonBody.optString("mobileNumber")
                val requestEmail = jsonBody.optString("email")
                val priceBooking = jsonBody.optString("priceBooking")
                val bookingUser = jsonBody.optString("bookingUser")
                val bookingId = jsonBody.optLong("bookingId")
                val dateStart = jsonBody.optLong("startDate")
                val dateEnd = jsonBody.optLong("endDate")

                HalfdayBookingRequest(userId, serviceId, clientName, requestPhone, requestEmail, priceBooking, bookingUser, bookingId, dateStart, dateEnd)
            }
            className == MockHandler.CREATERATING.name -> {
                val userId = jsonBody.optLong("userId")
                val bookingId = jsonBody.optLong("bookingId")
                // optInt also defaults to 0, so a missing rating is passed on as 0 rather than
                // rejected.
                val rating = jsonBody.optInt("rating")

                RateBookingRequest(userId, bookingId, rating)
            }
            className == MockHandler.CATEGORIESWITHPRICES.name -> {
                CategoriesWithPricesRequest()
            }
            className == MockHandler.LOGIN.name -> {
                // The login body names the field username; its value becomes the first
                // LoginRequest argument.
                val email = jsonBody.optString("username")
                val password = jsonBody.optString("password")

                LoginRequest(email, password)
            }
            className == MockHandler.WITHDRAWMONEY.name -> {
                val userId = jsonBody.optLong("userId")
                // Withdrawals read the account id from accountId, while the bank account update
                // and delete branches read bankAccountId; the amount is kept as a string.
                val bankAccountId = jsonBody.optLong("accountId")
                val amount = jsonBody.optString("amount")

                AccountAmountRequest(userId, bankAccountId, amount)
            }
            className == MockHandler.CREATEBANKACCOUNT.name -> {
                val userId = jsonBody.optLong("userId")
                val displayName = jsonBody.optString("displayName")
                val accountNumber = jsonBody.optString("accountNumber")
                val branch = jsonBody.optString("branch")
                val bankName = jsonBody.optString("bankName")
                val password = jsonBody.optString("password")

                BankAccountCreateRequest(userId, displayName, accountNumber, branch, bankName, password)
            }
            className == MockHandler.UPDATEBANKACCOUNT.name -> {
                val userId = jsonBody.optLong("userId")
                val bankAccountId = jsonBody.optLong("bankAccountId")
                val displayName = jsonBody.optString("displayName")
                val accountNumber = jsonBody.optString("accountNumber")
                val branch = jsonBody.optString("branch")
                val bankName = jsonBody.optString("bankName")
                val password = jsonBody.optString("password")

                BankAccountUpdateRequest(userId, bankAccountId, displayName, accountNumber, branch, bankName, password)
            }
            className == MockHandler.DELETEBANKACCOUNT.name -> {
                val userId = jsonBody.optLong("userId")
                val bankAccountId = jsonBody.optLong("bankAccountId")

                DeleteBankAccountRequest(userId, bankAccountId)
            }
            className == MockHandler.BALANCEANDBANKACCOUNT.name -> {
                // The bare id key fills IdRequest here, as in the provider list branch.
                val serviceId = jsonBody.optLong("id")

                IdRequest(serviceId)
            }
            className == MockHandler.ALLBANKNAME.name -> {
                AllBankNamesRequest()
            }
            className == MockHandler.ALLUSERDATA.name -> {
                AllUserDataRequest()
            }
            // This branch reuses ChangeCredentialsRequest, built from userId, email and password.
            className == MockHandler.CREATEPAYPALACCOUNT.name -> {
                val userId = jsonBody.optLong("userId")
                val email = jsonBody.optString("email")
                val password = jsonBody.optString("password")

                ChangeCredentialsRequest(userId, email, password)
            }
            className == MockHandler.UPDATEPAYPALACCOUNT.name -> {
                val userId = jsonBody.optLong("userId")
                // The update branch reads this id from the bankAccountId key, while the delete
                // branch below reads paypalAccountId.
                val paypalId = jsonBody.optLong("bankAccountId")
                val email = jsonBody.optString("email")
                val password = jsonBody.optString("password")

                PaypalAccountUpdateRequest(userId, paypalId, email, password)
            }
            className == MockHandler.DELETEPAYPALACCOUNT.name -> {
                val userId = jsonBody.optLong("userId")
                val paypalId = jsonBody.optLong("paypalAccountId")

                DeletePaypalAccountRequest(userId, paypalId)
            }
            className == MockHandler.CREATESERVICE.name -> {
                val userId = jsonBody.optLong("userId")
                // categoryId in the body becomes typeId; departureDate and dateEnd are read as
                // longs and quota as an int.
                val typeId = jsonBody.optLong("categoryId")
                val title = jsonBody.optString("title")
                val destination = jsonBody.optString("destination")
                val flightDetails = jsonBody.optString("flightDetails")
                val description = jsonBody.optString("description")
                val departureDate = jsonBody.optLong("departureDate")
                val dateEnd = jsonBody.optLong("dateEnd")
                val quota = jsonBody.optInt("quota")
                // Unlike the long and int getters, optDouble gives NaN for a missing key, so an
                // absent discount reaches the request as NaN, not 0.
                val discount = jsonBody.optDouble("discount")
                val extraHour = jsonBody.optString("extraHour")

                CreateTripRequest(userId, typeId, title, destination, flightDetails, description, departureDate, dateEnd, quota, discount, extraHour)
            }
            className == MockHandler.EDITSERVICE.name -> {
                val serviceId = jsonBody.optLong("serviceId")
                val flightDetails = jsonBody.optString("flightDetails")
                val description = jsonBody.optString("description")
                val quota = jsonBody.optInt("quota")
                val discount = jsonBody.optDouble("discount")
                val extraHour = jsonBody.optString("extraHour")

                // extraHour is passed by name, so it binds to that parameter whatever its
                // position; any constructor parameters left out take their declared defaults.
                UpdateServiceRequest(serviceId, flightDetails, description, quota, discount, extraHour = extraHour)
            }
            className == MockHandler.GETNOTIFICATIONRATING.name -> {
                val userId = jsonBody.optLong("userId")

                UserIdRequest(userId)
            }
            className == MockHandler.UPDATENOTIFICATIONRATING.name -> {
                val userId = jsonBody.optLong("userId")
                val notificationStatus = jsonBody.optString("notificationStatus")

                NotificationRatingUpdateRequest(userId, notificationStatus)
            }
            className == MockHandler.DELETEWISHLIST.name -> {
                // The serviceId key fills the argument held in wishlistId; the add-to-wishlist
                // branch reads the same key.
                val wishlistId = jsonBody.optLong("serviceId")
                val userId = jsonBody.optLong("userId")

                AssignServiceRequest(wishlistId, userId)
            }
            className == MockHandler.SERVICECHARGE.name -> {
                ServiceChargeRequest()
            }
            className == MockHandler.CHECKQUOTA.name -> {
                val serviceId = jsonBody.optLong("serviceId")
                // The pax count comes from paxTotal and fills the quota argument.
                val quota = jsonBody.optInt("paxTotal")

                ServicePaxRequest(serviceId, quota)
            }
            className == MockHandler.INBOXUNREADCOUNT.name -> {
                InboxUnreadCountRequest()
            }
            className == MockHandler.USERPHOTOS.name -> {
                UserPhotosRequest()
            }
            className == MockHandler.POSTCREATEPASSWORD.name -> {
                // Only the password is read; LoginRequest2 is given no user name.
                val password = jsonBody.optString("password")

                LoginRequest2(password)
            }
            className == MockHandler.POSTFOLLOW.name -> {
                PostFollowRequest()
            }
            className == MockHandler.PUTUNFOLLOW.name -> {
                PutUnfollowRequest()
            }
            className == MockHandler.USERCONVERSATION.name -> {
                UserConversationRequest()
            }
            className == MockHandler.DELETESERVICE.name -> {
                // Deleting a service builds an ActivateServiceRequest from serviceId alone.
                val serviceId = jsonBody.optLong("serviceId")

                ActivateServiceRequest(serviceId)
            }
            else -> {
                // An unknown className ends here; MockResponder turns this null into a null
                // response without calling respond.
                null
            }
        }
    }
}
