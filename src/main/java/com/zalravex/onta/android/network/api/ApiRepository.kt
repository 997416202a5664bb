/*
 * Turns each app action into one queued HTTP call. Every method reads a URL template from the
 * endpoints object, sometimes fills its "{%1}" placeholder with an id, turns a request model into
 * a JSONObject and hands an ApiJsonRequest or a MultipartRequest to VolleyManager.addToQueue.
 * Nothing is returned; results reach the caller only through the success and error listeners it
 * passes in, after the method has returned. Most methods read the auth token from AppPreferences
 * at call time and use the token-carrying constructor; five reads use the constructor without a
 * token. Bodies are built in two ways, RequestJsonUtils.toJsonObject or the model's toJson() with
 * a blank-to-"{}" fallback, and the two image uploads build a multipart map instead.
 */
package com.zalravex.onta.android.network.api

import android.util.Log
import com.android.volley.Request
import com.android.volley.Response
import com.zalravex.onta.android.component.utility.RequestJsonUtils
import com.zalravex.onta.android.manager.AppPreferences
import com.zalravex.onta.android.network.VolleyManager
import com.zalravex.onta.android.network.request.ApiJsonRequest
import com.zalravex.onta.android.network.request.MultipartRequest
import com.zalravex.onta.android.network.request.MultipartRequest.DataPart
import com.zalravex.onta.android.dialog.ImageHelper
import com.zalravex.onta.common.models.Location2
import com.zalravex.onta.common.models.DateRange
import com.zalravex.onta.common.networks.api.ApiFactory
import com.zalravex.onta.common.networks.requests.AccountAmountRequest
import com.zalravex.onta.common.networks.requests.ActivateServiceRequest
import com.zalravex.onta.common.networks.requests.AllBankNamesRequest
import com.zalravex.onta.common.networks.requests.AllUserDataRequest
import com.zalravex.onta.common.networks.requests.AssignServiceRequest
import com.zalravex.onta.common.networks.requests.BankAccountCreateRequest
import com.zalravex.onta.common.networks.requests.BankAccountUpdateRequest
import com.zalravex.onta.common.networks.requests.BookingIdRequest
import com.zalravex.onta.common.networks.requests.BookingStatusUpdateRequest
import com.zalravex.onta.common.networks.requests.CancelReasonRequest
import com.zalravex.onta.common.networks.requests.CategoriesRequest
import com.zalravex.onta.common.networks.requests.CategoriesWithPricesRequest
import com.zalravex.onta.common.networks.requests.ChangeCredentialsRequest
import com.zalravex.onta.common.networks.requests.CommentRequest
import com.zalravex.onta.common.networks.requests.CreateTripRequest
import com.zalravex.onta.common.networks.requests.DeleteBankAccountRequest
import com.zalravex.onta.common.networks.requests.DeleteCommentReplyRequest
import com.zalravex.onta.common.networks.requests.DeleteCommentRequest
import com.zalravex.onta.common.networks.requests.DeletePaypalAccountRequest
import com.zalravex.onta.common.networks.requests.HalfdayBookingRequest
import com.zalravex.onta.common.networks.requests.IdRequest
import com.zalravex.onta.common.networks.requests.InboxUnreadCountRequest
import com.zalravex.onta.common.networks.requests.LoginRequest2
import com.zalravex.onta.common.networks.requests.MessageRequest
import com.zalravex.onta.common.networks.requests.NotificationRatingUpdateRequest
import com.zalravex.onta.common.networks.requests.PageRequest
import com.zalravex.onta.common.networks.requests.PagedSearchRequest
import com.zalravex.onta.common.networks.requests.PagedUserListRequest
import com.zalravex.onta.common.networks.requests.PagedUserRequest
import com.zalravex.onta.common.networks.requests.PaypalAccountUpdateRequest
import com.zalravex.onta.common.networks.requests.PopularServicesRequest
import com.zalravex.onta.common.networks.requests.PostFollowRequest
import com.zalravex.onta.common.networks.requests.PutUnfollowRequest
import com.zalravex.onta.common.networks.requests.RateBookingRequest
import com.zalravex.onta.common.networks.requests.ReasonRequest
import com.zalravex.onta.common.networks.requests.SellerBookingListRequest
import com.zalravex.onta.common.networks.requests.ServiceChargeRequest
import com.zalravex.onta.common.networks.requests.ServiceMessageRequest
import com.zalravex.onta.common.networks.requests.ServicePaxRequest
import com.zalravex.onta.common.networks.requests.ServiceUserGetRequest
import com.zalravex.onta.common.networks.requests.ServiceUserRequest
import com.zalravex.onta.common.networks.requests.SlidesRequest
import com.zalravex.onta.common.networks.requests.UpdateServiceRequest
import com.zalravex.onta.common.networks.requests.UserBookingListRequest
import com.zalravex.onta.common.networks.requests.UserConversationRequest
import com.zalravex.onta.common.networks.requests.UserIdRequest
import com.zalravex.onta.common.networks.requests.UserNotificationsRequest
import com.zalravex.onta.common.networks.requests.UserPagedRequest
import com.zalravex.onta.common.networks.requests.UserPhotosRequest
import java.io.File
import java.util.Calendar
import org.json.JSONObject

/**
 * Builds the app's API requests and adds them to the Volley queue.
 */
class ApiRepository {

    /**
     * Built once, when the repository is constructed, from the ApiFactory singleton and a fixed
     * base URL string. Every method below reads its URL templates from this one object, and
     * nothing here reassigns it.
     */
    private val endpoints = ApiFactory.getInstance().createEndpoints("https://app.example/api/")

    /**
     * Public read with no token, whose body comes from the model's own toJson(). getCategories and
     * getPopularServices have the same shape and differ only in endpoint and model.
     */
    fun getSlideAds(successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getSlideAds()
        val request = SlidesRequest()
        // ifBlank guards the JSONObject constructor. An empty or whitespace-only string from
        // toJson() becomes "{}", an empty object, so org.json does not throw on it. A non-blank
        // string that is not valid JSON still throws JSONException here, in the caller's thread,
        // before anything is queued.
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.GET, url, JSONObject(request.toJson().ifBlank { "{}" }), successListener, errorListener))
    }

    fun getCategories(successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getCategory()
        val request = CategoriesRequest()
        // Like getSlideAds, this uses the blank-to-"{}" fallback and the overload without a
        // token.
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.GET, url, JSONObject(request.toJson().ifBlank { "{}" }), successListener, errorListener))
    }

    fun getPopularServices(successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getTopServices()
        val request = PopularServicesRequest()
        // Same blank-to-"{}" fallback and no token as getSlideAds.
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.GET, url, JSONObject(request.toJson().ifBlank { "{}" }), successListener, errorListener))
    }

    /**
     * userId is nullable and goes into PagedSearchRequest unchanged. This is one of the five
     * token-less calls, so no token is sent even when a userId is given. categoryName and query
     * are also forwarded as given, and an empty query stays an empty string.
     */
    fun getServicesForCategory(userId: Long?, categoryId: Long, categoryName: String, pageNo: Long, pageSize: Long, query: String, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getServiceListCategory()
        val request = PagedSearchRequest(userId, categoryId, categoryName, pageNo, pageSize, query)
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.GET, url, JSONObject(request.toJson().ifBlank { "{}" }), successListener, errorListener))
    }

    /**
     * This is the standard authenticated shape most methods below repeat: build the payload model,
     * convert it with RequestJsonUtils.toJsonObject, read the token, then queue the token overload
     * of ApiJsonRequest with the caller's listeners.
     */
    fun getWishlist(userId: Long, pageNo: Long, pageSize: Long, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getWishlistItems()
        val payload = PagedUserListRequest(userId, pageNo, pageSize)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        // The token is read again on every call. A value stored or cleared in AppPreferences
        // affects only requests built after that change, and a request already in the queue was
        // built with the value read here.
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.GET, url, jsonObject, token, successListener, errorListener))
    }

    /**
     * Seller-side twin of getUserBookings, with the same arguments in the same order and the same
     * flow. Only the endpoint accessor and the payload class differ. bookingStatus is forwarded as
     * given, so an empty string is sent rather than dropped.
     */
    fun getSellerBookings(userId: Long, bookingStatus: String, pageNo: Long, pageSize: Long, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getBookingListSeller()
        val payload = SellerBookingListRequest(userId, bookingStatus, pageNo, pageSize)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.GET, url, jsonObject, token, successListener, errorListener))
    }

    fun getUserBookings(userId: Long, bookingStatus: String, pageNo: Long, pageSize: Long, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getBookingListUser()
        val payload = UserBookingListRequest(userId, bookingStatus, pageNo, pageSize)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.GET, url, jsonObject, token, successListener, errorListener))
    }

    /**
     * The success callback is named listener here rather than successListener, but it takes the
     * same place in the ApiJsonRequest call. bookingId travels only in the BookingIdRequest body,
     * not in the path.
     */
    fun getBookingDetail(bookingId: Long, listener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getBookingDetail()
        val payload = BookingIdRequest(bookingId)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.GET, url, jsonObject, token, listener, errorListener))
    }

    fun deleteComment(id: Long, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        // replace swaps every literal "{%1}" in the template for the decimal id. For example, id
        // 57 turns ".../{%1}" into ".../57". If the template has no placeholder, the URL is used
        // unchanged, and because DeleteCommentRequest takes no arguments the id is then sent
        // nowhere.
        val url = endpoints.getComment().replace("{%1}", id.toString())
        val payload = DeleteCommentRequest()
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.DELETE, url, jsonObject, token, successListener, errorListener))
    }

    fun getServicesByProvider(userId: Long, pageNo: Long, pageSize: Long, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getServiceListProvider()
        val payload = PagedUserRequest(userId, pageNo, pageSize)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.GET, url, jsonObject, token, successListener, errorListener))
    }

    /**
     * Uses the toJson() fallback like getSlideAds but with the token overload, so an authenticated
     * request can still carry an empty-object body when the model serializes to blank.
     */
    fun getFavoriteServices(userId: Long, pageNo: Long, pageSize: Long, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getServiceListFavorite()
        val request = UserPagedRequest(userId, pageNo, pageSize)
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.GET, url, JSONObject(request.toJson().ifBlank { "{}" }), AppPreferences.getInstance().authToken, successListener, errorListener))
    }

    /**
     * POST to the getWishlist template with serviceId before userId. removeFromWishlist sends the
     * same pair in the same order, but as a PUT to the getWishlistAll template.
     */
    fun addToWishlist(serviceId: Long, userId: Long, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getWishlist()
        val payload = ServiceUserRequest(serviceId, userId)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.POST, url, jsonObject, token, successListener, errorListener))
    }

    /**
     * bookingStatus is a free string passed straight into the payload. It is not checked against
     * any list of states here, so the server decides what it accepts.
     */
    fun updateBookingStatus(bookingId: Long, bookingStatus: String, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getBookingStatus()
        val payload = BookingStatusUpdateRequest(bookingId, bookingStatus)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.PUT, url, jsonObject, token, successListener, errorListener))
    }

    /**
     * userId may be null and is forwarded as is. The token overload is used either way, carrying
     * whatever AppPreferences holds, null or not.
     */
    fun getServiceDetail(serviceId: Long, userId: Long?, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getServiceDetail()
        val payload = ServiceUserGetRequest(serviceId, userId)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.GET, url, jsonObject, token, successListener, errorListener))
    }

    fun createComment(userId: Long, serviceId: Long, message: String, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getComments()
        // The id is built by joining decimal strings, not by arithmetic. userId 42 and 5000 ms
        // give "42"+"5000" = "425000", parsed as BigInteger 425000, so no Long overflow can occur.
        // userId 4 at 25000 ms gives the same 425000, and two calls in one millisecond by the same
        // user also match. A negative millisecond value would put a minus sign mid-string and make
        // toBigInteger throw NumberFormatException.
        val now = Calendar.getInstance()
        // The given id followed by the current time in milliseconds
        val chatId = (userId.toString() + now.timeInMillis).toBigInteger()
        val payload = ServiceMessageRequest(serviceId, chatId, message)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.POST, url, jsonObject, token, successListener, errorListener))
    }

    /**
     * Generates its id exactly as createComment does, by joining userId and the current
     * milliseconds. commentId is passed unchanged and sits between serviceId and the generated id
     * in the CommentRequest constructor.
     */
    fun createCommentReply(userId: Long, serviceId: Long, commentId: Long, message: String, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getCommentReply()
        val now = Calendar.getInstance()
        // The given id followed by the current time in milliseconds
        val messageIdWithTs = (userId.toString() + now.timeInMillis).toBigInteger()
        val payload = CommentRequest(serviceId, commentId, messageIdWithTs, message)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.POST, url, jsonObject, token, successListener, errorListener))
    }

    fun reportComment(commentId: Long, reason: String, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        // The comment id goes into the URL and only the reason goes into the body, so the payload
        // carries no id.
        val url = endpoints.getReportComment().replace("{%1}", commentId.toString())
        val payload = ReasonRequest(reason)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.POST, url, jsonObject, token, successListener, errorListener))
    }

    fun reportCommentReply(replyId: Long, reason: String, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        // As in reportComment, the id travels in the path and the body holds just the reason.
        val url = endpoints.getReportCommentReply().replace("{%1}", replyId.toString())
        // The body model here is CancelReasonRequest, while reportComment uses ReasonRequest. Both
        // take only the reason, so a change to the report body has to be made in both classes.
        val payload = CancelReasonRequest(reason)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.POST, url, jsonObject, token, successListener, errorListener))
    }

    /**
     * This uses the same comment URL and DELETE method as deleteComment. Only the payload type
     * differs, DeleteCommentReplyRequest instead of DeleteCommentRequest.
     */
    fun deleteCommentReply(replyId: Long, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getComment().replace("{%1}", replyId.toString())
        val payload = DeleteCommentReplyRequest()
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.DELETE, url, jsonObject, token, successListener, errorListener))
    }

    fun getCountries(page: Long?, size: Long?, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getCountries()
        val payload = PageRequest(page, size)
        // page and size may be null and are handed to PageRequest as they are. This uses the
        // blank-to-"{}" fallback and sends no auth token.
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.GET, url, JSONObject(payload.toJson().ifBlank { "{}" }), successListener, errorListener))
    }

    /**
     * Every argument is forwarded in signature order into HalfdayBookingRequest.
     * priceBookingJSONArray arrives as a plain String and is not parsed or validated here. The
     * three nullable ids are passed through even when null, and an empty halfdayDates list is sent
     * as is.
     */
    fun submitBookingRequest(
        id: Long, status: Long, fullname: String, mobileNumber: String,
        email: String, priceBookingJSONArray: String, bookingUser: String,
        bookingId: Long?, categoryId: Long?, referenceId: Long?,
        halfdayDates: List<String>,
        successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener
    ) {
        val url = endpoints.getCreateBooking()
        val payload = HalfdayBookingRequest(id, status, fullname, mobileNumber, email,
            priceBookingJSONArray, bookingUser, bookingId, categoryId, referenceId, halfdayDates)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.POST, url, jsonObject, token, successListener, errorListener))
    }

    /**
     * rating is an Int passed without any range check, so zero, negative or out-of-scale values
     * reach the server exactly as given.
     */
    fun submitRating(userId: Long, bookingId: Long, rating: Int, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getCreateRating()
        val payload = RateBookingRequest(userId, bookingId, rating)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.POST, url, jsonObject, token, successListener, errorListener))
    }

    /**
     * Unlike getSlideAds, getCategories and getPopularServices, this parameterless read goes
     * through RequestJsonUtils and attaches the token.
     */
    fun getCategoriesWithPrices(successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getCategoryWithPrices()
        val request = CategoriesWithPricesRequest()
        val jsonObject = RequestJsonUtils.toJsonObject(request)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.GET, url, jsonObject, token, successListener, errorListener))
    }

    /**
     * Sends a multipart POST rather than JSON. This and uploadChatImage share the getMedias
     * template and build the same three parts; they differ only in whether the id part is keyed
     * serviceId or conversationId.
     */
    fun uploadServiceImage(
        file: File,
        serviceId: Long,
        mediaType: Int,
        successListener: Response.Listener<JSONObject>,
        errorListener: Response.ErrorListener
    ) {
        val url = endpoints.getMedias()

        val map = HashMap<String, DataPart>()
        // Order matters here. compressImage runs before fileToByteArray reads the file, so the
        // uploaded bytes are the file's contents after compressImage returns; reading first would
        // upload what was on disk before it ran. Any value compressImage returns is not used.
        ImageHelper.getInstance().compressImage(file, 1, 90, 1024)
        // The media type and the id are sent as text parts with a null first argument to DataPart,
        // unlike the image part, which gets the file's path. The Int and Long values are handed to
        // DataPart without being converted to strings here.
        map["mediaType"] = DataPart(null, mediaType, "text")
        map["serviceId"] = DataPart(null, serviceId, "text")
        // The image part's name is the file's full absolute path, and its content type is always
        // image/jpeg whatever the file's real format. The map keys "mediaType", "serviceId" and
        // "image" are the form field names the server receives.
        map["image"] = DataPart(file.absolutePath, ImageHelper.getInstance().fileToByteArray(file), "image/jpeg")

        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(MultipartRequest(Request.Method.POST, url, map, token, successListener, errorListener))
    }

    /**
     * amount is a String and is sent verbatim, so number format, decimal separator and any
     * rounding are left to the caller and the server.
     */
    fun requestPayout(userId: Long, accountId: Long, amount: String, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getWithdraw()
        val payload = AccountAmountRequest(userId, accountId, amount)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.POST, url, jsonObject, token, successListener, errorListener))
    }

    /**
     * All six values, the password included, go into the JSON body of a POST. updateBankAccount
     * passes the same fields in the same order, with bankAccountId inserted second.
     */
    fun addBankAccount(
        userId: Long, displayName: String, accountNumber: String,
        branch: String, bankName: String, password: String,
        successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener
    ) {
        val url = endpoints.getBankAccount()
        val payload = BankAccountCreateRequest(userId, displayName, accountNumber,
            branch, bankName, password)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.POST, url, jsonObject, token, successListener, errorListener))
    }

    fun updateBankAccount(
        userId: Long, bankAccountId: Long, displayName: String, accountNumber: String,
        branch: String, bankName: String, password: String,
        successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener
    ) {
        val url = endpoints.getBankAccountUpdate()
        val payload = BankAccountUpdateRequest(userId, bankAccountId, displayName, accountNumber,
            branch, bankName, password)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.PUT, url, jsonObject, token, successListener, errorListener))
    }

    /**
     * DELETE with a JSON body. Both the user id and the account id travel in
     * DeleteBankAccountRequest, not in the path, unlike the comment deletions above.
     */
    fun deleteBankAccount(userId: Long, bankAccountId: Long, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getBankAccountDelete()
        val payload = DeleteBankAccountRequest(userId, bankAccountId)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.DELETE, url, jsonObject, token, successListener, errorListener))
    }

    /**
     * GET whose only body field comes from IdRequest(userId). The balance and the account list
     * both arrive in the one response passed to successListener.
     */
    fun getBalanceAndAccounts(userId: Long, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getBalanceBank()
        val payload = IdRequest(userId)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.GET, url, jsonObject, token, successListener, errorListener))
    }

    fun getBankNames(successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getBankName()
        val request = AllBankNamesRequest()
        // Same toJson() fallback pattern as getFavoriteServices, with the token attached.
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.GET, url, JSONObject(request.toJson().ifBlank { "{}" }), AppPreferences.getInstance().authToken, successListener, errorListener))
    }

    /**
     * The body is built from ChangeCredentialsRequest with userId, email and password.
     * updatePaypalAccount sends the same three values with paypalAccountId between userId and
     * email.
     */
    fun addPaypalAccount(userId: Long, email: String, password: String, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getPaypalAccount()
        val payload = ChangeCredentialsRequest(userId, email, password)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        // The stored token is attached to this request as well, whatever value AppPreferences
        // holds at that moment.
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.POST, url, jsonObject, token, successListener, errorListener))
    }

    fun updatePaypalAccount(
        userId: Long, paypalAccountId: Long, email: String, password: String,
        successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener
    ) {
        val url = endpoints.getPaypalAccountUpdate()
        // The four values are passed positionally in the order PaypalAccountUpdateRequest
        // declares them.
        val payload = PaypalAccountUpdateRequest(userId, paypalAccountId, email, password)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.PUT, url, jsonObject, token, successListener, errorListener))
    }

    /**
     * Mirrors deleteBankAccount: a DELETE whose ids travel in the body, here userId then
     * paypalAccountId.
     */
    fun deletePaypalAccount(userId: Long, paypalAccountId: Long, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getPaypalAccountDelete()
        val payload = DeletePaypalAccountRequest(userId, paypalAccountId)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.DELETE, url, jsonObject, token, successListener, errorListener))
    }

    /**
     * All values are forwarded without checks. startTime and endTime are Longs, maxPax and
     * basePrice are not range-checked, and images is a list of Long values rather than files, so
     * this call sends no image bytes.
     */
    fun createService(
        userId: Long, categoryId: Long, title: String, destination: String,
        flightDetails: String, description: String, startTime: Long, endTime: Long,
        maxPax: Int, basePrice: Double, prices: List<Location2>,
        images: List<Long>, transportation: DateRange, extraHour: String, languageSpoken: List<String>,
        successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener
    ) {
        val url = endpoints.getCreateService()
        // This order is not the parameter order. extraHour comes before prices, and languageSpoken
        // comes before transportation. The constructor binds by position, so any reordering must
        // follow CreateTripRequest, not this signature.
        val payload = CreateTripRequest(userId, categoryId, title, destination, flightDetails,
            description, startTime, endTime, maxPax, basePrice, extraHour, prices,
            images, languageSpoken, transportation)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        // Writes the whole serialized request body to logcat at debug level under the tag
        // jsonParameter on every call, after the body is built and before the token is read.
        Log.d("jsonParameter", jsonObject.toString())
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.POST, url, jsonObject, token, successListener, errorListener))
    }

    /**
     * PUT to the template returned by getCreateServiceDraft. It has a smaller field set than
     * createService, with no userId, categoryId, title, destination or times, and the service is
     * identified by serviceId in the body.
     */
    fun updateService(
        serviceId: Long, flightDetails: String, description: String,
        maxPax: Int, basePrice: Double, prices: List<Location2>,
        images: List<Long>, transportation: DateRange, extraHour: String,
        languageSpoken: List<String>,
        successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener
    ) {
        val url = endpoints.getCreateServiceDraft()
        // As in createService, the argument order differs from the signature. languageSpoken,
        // extraHour and transportation come last, in that order, while the signature lists
        // transportation, extraHour, languageSpoken. Binding is by position, so
        // UpdateServiceRequest's declaration is what decides the order.
        val payload = UpdateServiceRequest(serviceId, flightDetails, description, maxPax,
            basePrice, prices, images, languageSpoken, extraHour, transportation)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        val token = AppPreferences.getInstance().authToken
        // Logged under the tag editService after the token is read but before queuing. The token
        // is not part of jsonObject, so it does not appear in this log line.
        Log.d("editService", jsonObject.toString())
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.PUT, url, jsonObject, token, successListener, errorListener))
    }

    fun getNotificationRatings(userId: Long, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        // The id is sent twice, once substituted into the path and once in the
        // UserIdRequest body.
        val url = endpoints.getUserRating().replace("{%1}", userId.toString())
        val payload = UserIdRequest(userId)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.POST, url, jsonObject, token, successListener, errorListener))
    }

    /**
     * notificationRatingId is a list, so one call applies the same notificationStatus to several
     * ids; an empty list is forwarded as is. The body is sent with a GET, the same constructor the
     * reads above use.
     */
    fun updateNotificationStatus(id: Long, notificationStatus: String, notificationRatingId: List<Long>, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getNotificationRating()
        val payload = NotificationRatingUpdateRequest(id, notificationStatus, notificationRatingId)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.GET, url, jsonObject, token, successListener, errorListener))
    }

    /**
     * Takes the same serviceId and userId pair as addToWishlist, wrapped in AssignServiceRequest,
     * and sends it as a PUT to the getWishlistAll template.
     */
    fun removeFromWishlist(serviceId: Long, userId: Long, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getWishlistAll()
        val payload = AssignServiceRequest(serviceId, userId)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.PUT, url, jsonObject, token, successListener, errorListener))
    }

    /**
     * Parameterless authenticated GET, built the same way as getCategoriesWithPrices.
     */
    fun getServiceCharge(successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getServiceCharge()
        val request = ServiceChargeRequest()
        val jsonObject = RequestJsonUtils.toJsonObject(request)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.GET, url, jsonObject, token, successListener, errorListener))
    }

    fun checkQuota(serviceId: Long, paxTotal: Int, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getServiceQuota()
        // paxTotal is an Int here, while the ids and page numbers in this class are Longs.
        val payload = ServicePaxRequest(serviceId, paxTotal)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.GET, url, jsonObject, token, successListener, errorListener))
    }

    /**
     * The URL comes from the getUserInboxUnreadCount template with the id in "{%1}". Whatever that
     * endpoint returns is passed untouched to successListener.
     */
    fun getServiceReviews(id: Long, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        // Only the path carries the id. InboxUnreadCountRequest supplies the body.
        val url = endpoints.getUserInboxUnreadCount().replace("{%1}", id.toString())
        val request = InboxUnreadCountRequest()
        val jsonObject = RequestJsonUtils.toJsonObject(request)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.GET, url, jsonObject, token, successListener, errorListener))
    }

    /**
     * Path-only id again: the id fills "{%1}" and UserPhotosRequest, built with no arguments,
     * supplies the body.
     */
    fun getUserPhotos(id: Long, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getUserPhotos().replace("{%1}", id.toString())
        val request = UserPhotosRequest()
        val jsonObject = RequestJsonUtils.toJsonObject(request)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.GET, url, jsonObject, token, successListener, errorListener))
    }

    /**
     * Same pattern as getUserPhotos, with the getUserProfile template and an argument-less
     * AllUserDataRequest body.
     */
    fun fetchUserProfile(id: Long, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getUserProfile().replace("{%1}", id.toString())
        val request = AllUserDataRequest()
        val jsonObject = RequestJsonUtils.toJsonObject(request)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.GET, url, jsonObject, token, successListener, errorListener))
    }

    /**
     * The body is built from the password alone. The attached token is the only other
     * user-specific value this method supplies.
     */
    fun changePassword(password: String, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getCreatePassword()
        val payload = LoginRequest2(password)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.POST, url, jsonObject, token, successListener, errorListener))
    }

    fun followUser(userId: Long, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        // toInt() keeps only the low 32 bits before the id is put in the path. For example,
        // 4294967297 becomes 1 and 2147483648 becomes -2147483648. unfollowUser puts the full Long
        // into its path instead.
        val url = endpoints.getFollowUser().replace("{%1}", userId.toInt().toString())
        val request = PostFollowRequest()
        val jsonObject = RequestJsonUtils.toJsonObject(request)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.POST, url, jsonObject, token, successListener, errorListener))
    }

    /**
     * Uses the full Long id in the path and a PUT, while followUser uses a POST with a value cut
     * to Int.
     */
    fun unfollowUser(userId: Long, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getUnfollowUser().replace("{%1}", userId.toString())
        val request = PutUnfollowRequest()
        val jsonObject = RequestJsonUtils.toJsonObject(request)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.PUT, url, jsonObject, token, successListener, errorListener))
    }

    /**
     * The payload class is ActivateServiceRequest and carries only serviceId. What happens is
     * chosen by the getRemoveService template and the PUT method, not by a DELETE.
     */
    fun deleteService(serviceId: Long, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getRemoveService()
        val payload = ActivateServiceRequest(serviceId)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.PUT, url, jsonObject, token, successListener, errorListener))
    }

    /**
     * subject and message are sent as given, with the token. No user id is added to the body here.
     */
    fun sendSupportMessage(subject: String, message: String, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getContactUs()
        val payload = MessageRequest(subject, message)
        val jsonObject = RequestJsonUtils.toJsonObject(payload)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.POST, url, jsonObject, token, successListener, errorListener))
    }

    fun uploadChatImage(
        file: File,
        conversationId: Long,
        mediaType: Int,
        successListener: Response.Listener<JSONObject>,
        errorListener: Response.ErrorListener
    ) {
        val url = endpoints.getMedias()

        val map = HashMap<String, DataPart>()
        ImageHelper.getInstance().compressImage(file, 1, 90, 1024)
        map["mediaType"] = DataPart(null, mediaType, "text")
        // conversationId takes the place of serviceId as the second text part. The compression
        // call, the fixed JPEG type and the shared getMedias template are the same as in
        // uploadServiceImage.
        map["conversationId"] = DataPart(null, conversationId, "text")
        map["image"] = DataPart(file.absolutePath, ImageHelper.getInstance().fileToByteArray(file), "image/jpeg")

        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(MultipartRequest(Request.Method.POST, url, map, token, successListener, errorListener))
    }

    fun getUserServices(id: Long, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        // The id is used only in the path, and the body comes from UserConversationRequest.
        val url = endpoints.getUserConversations().replace("{%1}", id.toString())
        val request = UserConversationRequest()
        val jsonObject = RequestJsonUtils.toJsonObject(request)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.GET, url, jsonObject, token, successListener, errorListener))
    }

    /**
     * Takes no id. The getUnreadConversations template is used without substitution, and the body
     * reuses UserConversationRequest, the same model as getUserServices.
     */
    fun getCurrentUserInfo(successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getUnreadConversations()
        val request = UserConversationRequest()
        val jsonObject = RequestJsonUtils.toJsonObject(request)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.GET, url, jsonObject, token, successListener, errorListener))
    }

    /**
     * DELETE to the getConversationList template with the conversation id in "{%1}". The body
     * comes from UserNotificationsRequest, which takes no arguments, so the id travels only in the
     * path.
     */
    fun deleteConversation(conversationId: Long, successListener: Response.Listener<JSONObject>, errorListener: Response.ErrorListener) {
        val url = endpoints.getConversationList().replace("{%1}", conversationId.toString())
        val request = UserNotificationsRequest()
        val jsonObject = RequestJsonUtils.toJsonObject(request)
        val token = AppPreferences.getInstance().authToken
        VolleyManager.addToQueue(ApiJsonRequest(Request.Method.DELETE, url, jsonObject, token, successListener, errorListener))
    }

    // The screens reach this one repository as NetworkHolder.getNetworkClient() and its other
    // names below.
    val service get() = this
    /**
     * Like service, each of these getters and functions returns the receiver itself. A chain such
     * as apiClient.apiRepository therefore stays on the same instance and the same endpoints
     * object, and no new repository is created.
     */
    val apiClient get() = this
    val apiRepository get() = this
    fun a() = this
    fun getNetworkClient() = this
}
