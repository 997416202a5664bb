/*
 * Declares one no-argument getter per marketplace call, each returning that call's URL as a
 * String, so callers depend on this contract rather than on where the base URL comes from. Nothing
 * here fills in the {%1} place, so a caller given a template must put the id in itself before
 * sending.
 */
package com.zalravex.onta.common.networks.api

/**
 * The marketplace API's endpoint URLs; ApiFactory builds them for one base URL. Templates with
 * "{%1}" take an id in that place.
 */
interface ApiEndpoints {
    fun getSlideAds(): String
    fun getCategory(): String
    fun getTopServices(): String
    fun getServiceListCategory(): String
    fun getBookingListSeller(): String
    fun getBookingListUser(): String
    fun getBookingDetail(): String
    fun getBookingStatus(): String
    fun getServiceListProvider(): String
    fun getWishlist(): String
    fun getComments(): String
    fun getServiceListFavorite(): String
    fun getWishlistItems(): String
    fun getCommentReply(): String
    fun getWithdraw(): String
    fun getServiceDetail(): String
    fun getCreateService(): String
    fun getCreateServiceDraft(): String
    fun getCountries(): String
    fun getReportComment(): String
    fun getReportCommentReply(): String
    fun getComment(): String
    fun getReportReply(): String
    fun getCreateBooking(): String
    fun getCreateRating(): String
    fun getCategoryWithPrices(): String
    fun getMedias(): String
    fun getLoginUrl(): String
    /**
     * Bank and PayPal payout accounts each have three getters, for reading, updating and deleting,
     * so code for one kind of account can follow the same shape for the other.
     */
    fun getBankAccount(): String
    fun getBankAccountUpdate(): String
    fun getBankAccountDelete(): String
    fun getBalanceBank(): String
    fun getBankName(): String
    fun getUserProfile(): String
    fun getUserRating(): String
    fun getPaypalAccount(): String
    fun getPaypalAccountUpdate(): String
    fun getPaypalAccountDelete(): String
    fun getNotificationRating(): String
    fun getWishlistAll(): String
    fun getServiceCharge(): String
    fun getServiceQuota(): String
    fun getUserInboxUnreadCount(): String
    fun getUserPhotos(): String
    /**
     * Follow and unfollow are separate getters, so each can point at its own path.
     */
    fun getFollowUser(): String
    fun getUnfollowUser(): String
    fun getCreatePassword(): String
    fun getUserConversations(): String
    fun getRemoveService(): String
    fun getContactUs(): String
    fun getUserInboxRating(): String
    fun getUnreadConversations(): String
    fun getConversationList(): String
}
