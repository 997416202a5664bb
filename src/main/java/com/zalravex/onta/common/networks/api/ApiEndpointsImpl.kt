/*
 * Builds absolute endpoint URLs by joining the base URL given at construction, a fixed version
 * path and a per-endpoint suffix. Each getter only formats and returns a string; none sends a
 * request or keeps state beyond baseUrl. Some suffixes hold a literal {%1} placeholder that the
 * caller has to replace with an id. Several getters return identical strings, such as the three
 * bank-account ones and the three paypal-account ones.
 */
package com.zalravex.onta.common.networks.api

/**
 * baseUrl is inserted as given and followed by a slash, so a base of host gives
 * host/api/mobile/v1/category from getCategory.
 */
class ApiEndpointsImpl(private val baseUrl: String) : ApiEndpoints {
    /**
     * Version prefix shared by every URL; changing it moves all endpoints at once.
     */
    private val apiPath = "api/mobile/v1"

    override fun getSlideAds(): String = "$baseUrl/$apiPath/slide-ads"

    override fun getCategory(): String = "$baseUrl/$apiPath/category"

    override fun getTopServices(): String = "$baseUrl/$apiPath/top-services"

    override fun getServiceListCategory(): String = "$baseUrl/$apiPath/servicelist-category"

    override fun getBookingListSeller(): String = "$baseUrl/$apiPath/booking-list-seller"

    override fun getBookingListUser(): String = "$baseUrl/$apiPath/booking-list-user"

    override fun getBookingDetail(): String = "$baseUrl/$apiPath/booking-detail"

    override fun getBookingStatus(): String = "$baseUrl/$apiPath/booking-status"

    override fun getServiceListProvider(): String = "$baseUrl/$apiPath/servicelist-provider"

    override fun getWishlist(): String = "$baseUrl/$apiPath/wishlist"

    override fun getComments(): String = "$baseUrl/$apiPath/comments"
    override fun getServiceListFavorite(): String = "$baseUrl/$apiPath/servicelist-favorite"

    /**
     * Same string as getWishlist and getWishlistAll.
     */
    override fun getWishlistItems(): String = "$baseUrl/$apiPath/wishlist"

    override fun getCommentReply(): String = "$baseUrl/$apiPath/comment-reply"
    override fun getWithdraw(): String = "$baseUrl/$apiPath/withdraw"

    override fun getServiceDetail(): String = "$baseUrl/$apiPath/service-detail"

    override fun getCreateService(): String = "$baseUrl/$apiPath/create-service"

    /**
     * Same path as getCreateService; nothing in the URL marks the request as a draft.
     */
    override fun getCreateServiceDraft(): String = "$baseUrl/$apiPath/create-service"

    override fun getCountries(): String = "$baseUrl/$apiPath/countries"

    /**
     * {%1} stays in the string literally; replacing it with 42 gives .../comments/42/report.
     */
    override fun getReportComment(): String = "$baseUrl/$apiPath/comments/{%1}/report"

    override fun getReportCommentReply(): String = "$baseUrl/$apiPath/comment-replies/{%1}/report"

    override fun getComment(): String = "$baseUrl/$apiPath/comments/{%1}"

    /**
     * Identical to getReportCommentReply.
     */
    override fun getReportReply(): String = "$baseUrl/$apiPath/comment-replies/{%1}/report"
    override fun getCreateBooking(): String = "$baseUrl/$apiPath/create-booking"

    override fun getCreateRating(): String = "$baseUrl/$apiPath/create-rating"

    override fun getCategoryWithPrices(): String = "$baseUrl/$apiPath/category-with-prices"
    override fun getMedias(): String = "$baseUrl/$apiPath/medias"

    override fun getLoginUrl(): String = "$baseUrl/$apiPath/users/login"
    override fun getBankAccount(): String = "$baseUrl/$apiPath/bank-account"

    /**
     * Same URL as getBankAccount and getBankAccountDelete.
     */
    override fun getBankAccountUpdate(): String = "$baseUrl/$apiPath/bank-account"

    override fun getBankAccountDelete(): String = "$baseUrl/$apiPath/bank-account"

    override fun getBalanceBank(): String = "$baseUrl/$apiPath/balance-bank"

    override fun getBankName(): String = "$baseUrl/$apiPath/bank-name"

    /**
     * The caller swaps {%1} for the user id, so 7 gives .../users/7/profile.
     */
    override fun getUserProfile(): String = "$baseUrl/$apiPath/users/{%1}/profile"

    override fun getUserRating(): String = "$baseUrl/$apiPath/users/{%1}/inbox/rating"
    override fun getPaypalAccount(): String = "$baseUrl/$apiPath/paypal-account"

    /**
     * Same URL as getPaypalAccount and getPaypalAccountDelete.
     */
    override fun getPaypalAccountUpdate(): String = "$baseUrl/$apiPath/paypal-account"

    override fun getPaypalAccountDelete(): String = "$baseUrl/$apiPath/paypal-account"

    override fun getNotificationRating(): String = "$baseUrl/$apiPath/notification-rating"

    override fun getWishlistAll(): String = "$baseUrl/$apiPath/wishlist"

    override fun getServiceCharge(): String = "$baseUrl/$apiPath/service-charge"

    override fun getServiceQuota(): String = "$baseUrl/$apiPath/service-quota"

    /**
     * Uses the user_profiles prefix with an underscore, not users, before the {%1} id.
     */
    override fun getUserInboxUnreadCount(): String = "$baseUrl/$apiPath/user_profiles/{%1}/inbox_unread_count"

    override fun getUserPhotos(): String = "$baseUrl/$apiPath/users/{%1}/photos"
    /**
     * Here the {%1} id comes after follow, not straight after users/ as in getUserProfile.
     */
    override fun getFollowUser(): String = "$baseUrl/$apiPath/users/follow/{%1}"

    override fun getUnfollowUser(): String = "$baseUrl/$apiPath/users/unfollow/{%1}"

    override fun getCreatePassword(): String = "$baseUrl/$apiPath/users/create_password"

    override fun getUserConversations(): String = "$baseUrl/$apiPath/users/{%1}/conversations"

    override fun getRemoveService(): String = "$baseUrl/$apiPath/remove-service"

    override fun getContactUs(): String = "$baseUrl/$apiPath/users/contact_us"
    /**
     * Appends /rating to the same path getUserInboxUnreadCount returns.
     */
    override fun getUserInboxRating(): String =
        "$baseUrl/$apiPath/user_profiles/{%1}/inbox_unread_count/rating"

    override fun getUnreadConversations(): String = "$baseUrl/$apiPath/conversations/unread"

    /**
     * Same template as getUserConversations.
     */
    override fun getConversationList(): String = "$baseUrl/$apiPath/users/{%1}/conversations"
}
