/*
 * Serves canned responses for API calls when the app runs against mocks. Each enum entry pairs an
 * endpoint URL template from ApiFactory's endpoints with an HTTP method and one MockResponder
 * instance. Matcher.findResponse takes a concrete request URL and method and walks the entries in
 * declaration order. For each entry it rewrites numeric path segments into numbered placeholders,
 * handing each captured number to that entry's responder through configure, and drops any query
 * string. It returns the responder of the first entry whose template and method both match, so the
 * same responder object is configured and returned on every lookup for that entry.
 */
package com.zalravex.onta.common.networks.mocks

import com.zalravex.onta.common.networks.api.ApiFactory
import com.zalravex.onta.common.networks.mocks.responses.AddToWishlistResponse
import com.zalravex.onta.common.networks.mocks.responses.AllBankNamesMock
import com.zalravex.onta.common.networks.mocks.responses.AllUserDataMock
import com.zalravex.onta.common.networks.mocks.responses.BalanceAndBankAccountMock
import com.zalravex.onta.common.networks.mocks.responses.BookingDetailMock
import com.zalravex.onta.common.networks.mocks.responses.BookingListMockResponder
import com.zalravex.onta.common.networks.mocks.responses.BookingListUserMock
import com.zalravex.onta.common.networks.mocks.responses.BookingStatusMock
import com.zalravex.onta.common.networks.mocks.responses.CategoriesMock
import com.zalravex.onta.common.networks.mocks.responses.CategoriesWithPricesMock
import com.zalravex.onta.common.networks.mocks.responses.CheckQuotaMock
import com.zalravex.onta.common.networks.mocks.responses.CountriesMock
import com.zalravex.onta.common.networks.mocks.responses.CreateBankAccountMock
import com.zalravex.onta.common.networks.mocks.responses.CreateBookingMock
import com.zalravex.onta.common.networks.mocks.responses.CreateCommentMock
import com.zalravex.onta.common.networks.mocks.responses.CreateCommentReplyMock
import com.zalravex.onta.common.networks.mocks.responses.CreatePayPalAccountMock
import com.zalravex.onta.common.networks.mocks.responses.CreateRatingMock
import com.zalravex.onta.common.networks.mocks.responses.CreateServiceMock
import com.zalravex.onta.common.networks.mocks.responses.DeleteBankAccountMock
import com.zalravex.onta.common.networks.mocks.responses.DeleteCommentMock
import com.zalravex.onta.common.networks.mocks.responses.DeleteCommentReplyMock
import com.zalravex.onta.common.networks.mocks.responses.DeletePayPalAccountMock
import com.zalravex.onta.common.networks.mocks.responses.DeleteServiceMock
import com.zalravex.onta.common.networks.mocks.responses.DeleteServiceResponse
import com.zalravex.onta.common.networks.mocks.responses.DeleteWishlistMock
import com.zalravex.onta.common.networks.mocks.responses.EditServiceResponse
import com.zalravex.onta.common.networks.mocks.responses.FavoriteServiceListMock
import com.zalravex.onta.common.networks.mocks.responses.GetNotificationRatingResponse
import com.zalravex.onta.common.networks.mocks.responses.InboxUnreadCountResponse
import com.zalravex.onta.common.networks.mocks.responses.LoginResponse
import com.zalravex.onta.common.networks.mocks.responses.MockResponder
import com.zalravex.onta.common.networks.mocks.responses.PopularServicesResponse
import com.zalravex.onta.common.networks.mocks.responses.PostCreatePasswordMock
import com.zalravex.onta.common.networks.mocks.responses.PostFollowResponse
import com.zalravex.onta.common.networks.mocks.responses.PutUnfollowResponse
import com.zalravex.onta.common.networks.mocks.responses.ReportCommentReplyResponse
import com.zalravex.onta.common.networks.mocks.responses.ReportCommentResponse
import com.zalravex.onta.common.networks.mocks.responses.ServiceChargeResponse
import com.zalravex.onta.common.networks.mocks.responses.ServiceDetailMockResponder
import com.zalravex.onta.common.networks.mocks.responses.ServiceListByProviderIdMock
import com.zalravex.onta.common.networks.mocks.responses.ServiceListMock
import com.zalravex.onta.common.networks.mocks.responses.SlidesMock
import com.zalravex.onta.common.networks.mocks.responses.UpdateBankAccountMock
import com.zalravex.onta.common.networks.mocks.responses.UpdateNotificationRatingMock
import com.zalravex.onta.common.networks.mocks.responses.UpdatePaypalAccountMock
import com.zalravex.onta.common.networks.mocks.responses.UploadServiceMediaMock
import com.zalravex.onta.common.networks.mocks.responses.UserConversationMock
import com.zalravex.onta.common.networks.mocks.responses.UserPhotosResponse
import com.zalravex.onta.common.networks.mocks.responses.WishlistMock
import com.zalravex.onta.common.networks.mocks.responses.WithdrawMoneyMock
import com.zalravex.onta.common.networks.requests.BaseRequest

/**
 * url is the template compared as text against the rewritten request path and may be null; method
 * must match as well, so one template can back several entries with different methods. Every url
 * is computed once, when the enum class is first initialized, by calling
 * ApiFactory.getInstance().createEndpoints() for each entry, so later changes to the endpoints are
 * not picked up.
 */
enum class MockHandler(private val url: String?, private val mockResponse: MockResponder, private val method: BaseRequest.HttpRequest) {

	/**
	 * Declaration order matters: findResponse stops at the first entry whose template and method
	 * both match, so if two entries shared both, the earlier one would always win.
	 */
	SLIDES(ApiFactory.getInstance().createEndpoints().getSlideAds(), SlidesMock(), BaseRequest.HttpRequest.GET),
	CATEGORIES(ApiFactory.getInstance().createEndpoints().getCategory(), CategoriesMock(), BaseRequest.HttpRequest.GET),
	POPULARSERVICES(ApiFactory.getInstance().createEndpoints().getTopServices(), PopularServicesResponse(), BaseRequest.HttpRequest.GET),
	SERVICELISTBYCATEGORY(ApiFactory.getInstance().createEndpoints().getServiceListCategory(), ServiceListMock(), BaseRequest.HttpRequest.GET),
	SERVICEDETAIL(ApiFactory.getInstance().createEndpoints().getServiceDetail(), ServiceDetailMockResponder(), BaseRequest.HttpRequest.GET),
	BOOKINGLISTSELLER(ApiFactory.getInstance().createEndpoints().getBookingListSeller(), BookingListMockResponder(), BaseRequest.HttpRequest.GET),
	BOOKINGLISTUSER(ApiFactory.getInstance().createEndpoints().getBookingListUser(), BookingListUserMock(), BaseRequest.HttpRequest.GET),
	BOOKINGDETAIL(ApiFactory.getInstance().createEndpoints().getBookingDetail(), BookingDetailMock(), BaseRequest.HttpRequest.GET),
	BOOKINGSTATUS(ApiFactory.getInstance().createEndpoints().getBookingStatus(), BookingStatusMock(), BaseRequest.HttpRequest.PUT),
	SERVICELISTBYPROVIDERID(ApiFactory.getInstance().createEndpoints().getServiceListProvider(), ServiceListByProviderIdMock(), BaseRequest.HttpRequest.GET),
	ADDTOWISHLIST(ApiFactory.getInstance().createEndpoints().getWishlist(), AddToWishlistResponse(), BaseRequest.HttpRequest.POST),
	SERVICELISTFAVORITE(ApiFactory.getInstance().createEndpoints().getServiceListFavorite(), FavoriteServiceListMock(), BaseRequest.HttpRequest.GET),
	WISHLIST(ApiFactory.getInstance().createEndpoints().getWishlistItems(), WishlistMock(), BaseRequest.HttpRequest.GET),
	CREATECOMMENT(ApiFactory.getInstance().createEndpoints().getComments(), CreateCommentMock(), BaseRequest.HttpRequest.POST),
	CREATECOMMENTREPLY(ApiFactory.getInstance().createEndpoints().getCommentReply(), CreateCommentReplyMock(), BaseRequest.HttpRequest.POST),
	WITHDRAWMONEY(ApiFactory.getInstance().createEndpoints().getWithdraw(), WithdrawMoneyMock(), BaseRequest.HttpRequest.POST),
	CREATESERVICE(ApiFactory.getInstance().createEndpoints().getCreateService(), CreateServiceMock(), BaseRequest.HttpRequest.POST),
	EDITSERVICE(ApiFactory.getInstance().createEndpoints().getCreateServiceDraft(), EditServiceResponse(), BaseRequest.HttpRequest.PUT),
	COUNTRIES(ApiFactory.getInstance().createEndpoints().getCountries(), CountriesMock(), BaseRequest.HttpRequest.GET),
	REPORTCOMMENT(ApiFactory.getInstance().createEndpoints().getReportComment(), ReportCommentResponse(), BaseRequest.HttpRequest.POST),
	REPORTCOMMENTREPLY(ApiFactory.getInstance().createEndpoints().getReportCommentReply(), ReportCommentReplyResponse(), BaseRequest.HttpRequest.POST),
	DELETECOMMENT(ApiFactory.getInstance().createEndpoints().getComment(), DeleteCommentMock(), BaseRequest.HttpRequest.DELETE),
	DELETECOMMENTREPLY(ApiFactory.getInstance().createEndpoints().getReportReply(), DeleteCommentReplyMock(), BaseRequest.HttpRequest.DELETE),
	CREATEBOOKING(ApiFactory.getInstance().createEndpoints().getCreateBooking(), CreateBookingMock(), BaseRequest.HttpRequest.POST),
	CREATERATING(ApiFactory.getInstance().createEndpoints().getCreateRating(), CreateRatingMock(), BaseRequest.HttpRequest.POST),
	CATEGORIESWITHPRICES(ApiFactory.getInstance().createEndpoints().getCategoryWithPrices(), CategoriesWithPricesMock(), BaseRequest.HttpRequest.GET),
	UPLOADSERVICEMEDIA(ApiFactory.getInstance().createEndpoints().getMedias(), UploadServiceMediaMock(), BaseRequest.HttpRequest.POST),
	LOGIN(ApiFactory.getInstance().createEndpoints().getLoginUrl(), LoginResponse(), BaseRequest.HttpRequest.POST),
	CREATEBANKACCOUNT(ApiFactory.getInstance().createEndpoints().getBankAccount(), CreateBankAccountMock(), BaseRequest.HttpRequest.POST),
	UPDATEBANKACCOUNT(ApiFactory.getInstance().createEndpoints().getBankAccountUpdate(), UpdateBankAccountMock(), BaseRequest.HttpRequest.PUT),
	DELETEBANKACCOUNT(ApiFactory.getInstance().createEndpoints().getBankAccountDelete(), DeleteBankAccountMock(), BaseRequest.HttpRequest.DELETE),
	BALANCEANDBANKACCOUNT(ApiFactory.getInstance().createEndpoints().getBalanceBank(), BalanceAndBankAccountMock(), BaseRequest.HttpRequest.GET),
	ALLBANKNAME(ApiFactory.getInstance().createEndpoints().getBankName(), AllBankNamesMock(), BaseRequest.HttpRequest.GET),
	ALLUSERDATA(ApiFactory.getInstance().createEndpoints().getUserProfile(), AllUserDataMock(), BaseRequest.HttpRequest.GET),
	GETNOTIFICATIONRATING(ApiFactory.getInstance().createEndpoints().getUserRating(), GetNotificationRatingResponse(), BaseRequest.HttpRequest.GET),
	UPDATENOTIFICATIONRATING(ApiFactory.getInstance().createEndpoints().getNotificationRating(), UpdateNotificationRatingMock(), BaseRequest.HttpRequest.PUT),
	CREATEPAYPALACCOUNT(ApiFactory.getInstance().createEndpoints().getPaypalAccount(), CreatePayPalAccountMock(), BaseRequest.HttpRequest.POST),
	UPDATEPAYPALACCOUNT(ApiFactory.getInstance().createEndpoints().getPaypalAccountUpdate(), UpdatePaypalAccountMock(), BaseRequest.HttpRequest.PUT),
	DELETEPAYPALACCOUNT(ApiFactory.getInstance().createEndpoints().getPaypalAccountDelete(), DeletePayPalAccountMock(), BaseRequest.HttpRequest.DELETE),
	/**
	 * DELETEWISHLIST and DELETESERVICE are registered under PUT, so a DELETE request to their
	 * templates finds no responder here.
	 */
	DELETEWISHLIST(ApiFactory.getInstance().createEndpoints().getWishlistAll(), DeleteWishlistMock(), BaseRequest.HttpRequest.PUT),
	SERVICECHARGE(ApiFactory.getInstance().createEndpoints().getServiceCharge(), ServiceChargeResponse(), BaseRequest.HttpRequest.GET),
	CHECKQUOTA(ApiFactory.getInstance().createEndpoints().getServiceQuota(), CheckQuotaMock(), BaseRequest.HttpRequest.GET),
	INBOXUNREADCOUNT(ApiFactory.getInstance().createEndpoints().getUserInboxUnreadCount(), InboxUnreadCountResponse(), BaseRequest.HttpRequest.GET),
	USERPHOTOS(ApiFactory.getInstance().createEndpoints().getUserPhotos(), UserPhotosResponse(), BaseRequest.HttpRequest.GET),
	POSTFOLLOW(ApiFactory.getInstance().createEndpoints().getFollowUser(), PostFollowResponse(), BaseRequest.HttpRequest.POST),
	PUTUNFOLLOW(ApiFactory.getInstance().createEndpoints().getUnfollowUser(), PutUnfollowResponse(), BaseRequest.HttpRequest.PUT),
	POSTCREATEPASSWORD(ApiFactory.getInstance().createEndpoints().getCreatePassword(), PostCreatePasswordMock(), BaseRequest.HttpRequest.POST),
	USERCONVERSATION(ApiFactory.getInstance().createEndpoints().getUserConversations(), UserConversationMock(), BaseRequest.HttpRequest.GET),
	DELETESERVICE(ApiFactory.getInstance().createEndpoints().getRemoveService(), DeleteServiceMock(), BaseRequest.HttpRequest.PUT),
	POSTCONTACTUS(ApiFactory.getInstance().createEndpoints().getContactUs(), DeleteServiceResponse(), BaseRequest.HttpRequest.POST);


	/**
	 * Holds no state of its own; all state it changes lives in the responders of the enum entries.
	 */
	object Matcher {
		/**
		 * Returns null when no entry matches, for example for an endpoint with no entry or when
		 * only the method differs.
		 */
		fun findResponse(url: String, request: BaseRequest.HttpRequest): MockResponder? {
			// The rewrite is redone from the original url for every entry and gives the same
			// newUrl each time; only the responder receiving the configure calls changes.
			MockHandler.values().forEach {
				// Matches a slash followed by one or more digits but is not anchored to the
				// segment end, so "/12abc" becomes "/{%1}abc", while "/abc12" is left alone.
				val regex = "/\\d+".toRegex()
				var newUrl = url
				// Matches are searched in the untouched url while replacements go into newUrl.
				// Each replaceFirst hits the leftmost numeric segment still left, and the inserted
				// "/{%n}" has no digit after its slash, so the nth match lines up with placeholder
				// n.
				var matchResult  = regex.find(url, 0)

				// numeric path segments become placeholders; their values are passed to the responder
				var counter = 1
				// Example: "/services/42/comments/7" gives configure("1", "42") and configure("2",
				// "7") and leaves newUrl as "/services/{%1}/comments/{%2}".
				while (matchResult != null) {
					val id = matchResult.value.replace("/", "")
					// This runs on the responder of every entry visited before the match, not only
					// the one returned; entries after the match are not touched. Keys start at "1"
					// and follow the order of the segments in the url.
					it.mockResponse.configure(counter.toString(), id)
					// replaceFirst treats its replacement as a pattern, but "/{%n}" contains no
					// "$" or "\", so it is inserted literally.
					newUrl = newUrl.replaceFirst(regex, "/{%"+counter+"}")
					matchResult = matchResult.next()
					counter++
				}

				// The query string is cut only after numbering, so a "/digits" inside it is still
				// numbered and passed to configure, yet is not part of the comparison. Example:
				// "/users/3?page=2" becomes "/users/{%1}".
				if (newUrl.indexOf("?") > -1) {
					val index = newUrl.indexOf("?")
					newUrl = newUrl.substring(0, index)
				}

				// Plain, case-sensitive string equality, so an extra trailing slash or a host
				// prefix on only one side prevents a match. For a null url, toString gives the
				// text "null", which a real request path does not equal.
				if (newUrl == it.url.toString() && request == it.method) {
					// The responder comes back already configured with this request's ids, so the
					// caller must use it before another lookup reconfigures the same instance.
					return it.mockResponse
				}
			}
			// Reached only when no entry matched; by then the responders of all entries have
			// received configure calls for this url's numbers.
			return null
		}
	}

}
