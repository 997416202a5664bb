/*
 * Loads one marketplace service by id and shows it: owner avatar and name, an image slider, title,
 * category, location, description, view and sold counts, rating, a ServiceDetailFragment and a
 * booking button. setComments flattens the service's comments into CommentAdapter rows, and keeps
 * extra comments back for onLoadMore. The adapter calls back into this activity for load-more rows
 * and comment menus. Their delete and report actions each send a Volley request behind a progress
 * dialog and update the rows in place. Separate profile fetches fill user (the signed-in user) and
 * serviceUser (the owner), which the chat and follow actions wait on.
 */
package com.zalravex.onta.android.activity.marketplace.servicedetail

import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.android.volley.Response
import com.android.volley.VolleyError
import com.daimajia.slider.library.SliderTypes.BaseSliderView
import com.daimajia.slider.library.SliderTypes.DefaultSliderView
import com.zalravex.onta.android.activity.BaseActivity
import com.zalravex.onta.android.activity.marketplace.MarketplacePhotoActivity
import com.zalravex.onta.android.activity.marketplace.servicedetail.booking.BookingFormActivity
import com.zalravex.onta.android.component.utility.setVisible
import com.zalravex.onta.android.component.utility.showShortToast
import com.zalravex.onta.android.dialog.Formatter
import com.zalravex.onta.android.manager.AppPreferences
import com.zalravex.onta.android.manager.NetworkHolder
import com.zalravex.onta.android.model.CommentModelImpl
import com.zalravex.onta.android.model.ImageModelImpl
import com.zalravex.onta.android.model.PriceModelImpl
import com.zalravex.onta.android.network.api.ApiRepository
import com.zalravex.onta.android.network.responses.CommentResponse
import com.zalravex.onta.android.network.responses.DataResponse
import com.zalravex.onta.android.network.responses.ObjectDataResponse
import com.zalravex.onta.android.network.responses.ObjectResponse
import com.zalravex.onta.android.network.responses.ServiceDetailResponse
import com.zalravex.onta.android.network.responses.StatusDataResponse
import com.zalravex.onta.android.network.responses.responseModels.ServiceDetailCommentReplyResponseModelImpl
import com.zalravex.onta.android.network.responses.responseModels.ServiceDetailCommentResponseModelImpl
import com.zalravex.onta.android.network.responses.responseModels.ServiceDetailResponseModelImpl
import com.zalravex.onta.android.network.responses.responseModels.UserResponseModelImpl
import com.zalravex.onta.common.models.BaseEntity
import com.zalravex.onta.common.networks.responses.entities.CommentReplyModel
import id.code.commons.android.session.UserSession
import id.code.commons.android.util.DialogUtils
import id.code.onta.android.App
import id.code.onta.android.R
import id.code.onta.android.activity.chat.ChatConversationActivity
import id.code.onta.android.activity.profile.UserProfileDialogFragment
import id.code.onta.android.component.GlideModule
import id.code.onta.android.component.notification.DateFormatHelper
import id.code.onta.android.component.notification.WidgetUtils
import id.code.onta.android.component.view.ActionPopupMenu
import id.code.onta.android.model.chat.UserChatModel
import id.code.onta.android.model.user.UserModel
import kotlinx.android.synthetic.main.activity_service_detail.*
import org.json.JSONObject
import java.io.Serializable
import java.util.Locale

class ServiceDetailActivity : BaseActivity(), CommentAdapter.CommentActionListener,
        ServiceDetailFragment.OnPricingRequestListener {
    companion object

    /**
     * Taken from the last path segment of an opening link, else from the serviceId extra. The
     * detail request, the wishlist and comment requests, and the share and chat links all use it.
     */
    var serviceId: Long = 0
        private set
    var sessionUserId: Long? = null
        private set
    /**
     * The signed-in user's profile, set by createFollowStatusResponseListener. It stays
     * uninitialized when there is no user id or the fetch fails, so createPostCommentListener
     * checks isInitialized before reading it.
     */
    lateinit var user: UserModel
    /**
     * The service owner's profile, set once the owner fetch started in bindServiceDetail succeeds.
     * serviceUserHandler and updateFollowState check that it is initialized before running their
     * action.
     */
    lateinit var serviceUser: UserModel
    /**
     * Owner id taken from detailInfo.favoriteCount; showProfileFragment opens the profile dialog
     * for it.
     */
    var ownerUserId: Long = 0
        private set
    lateinit var service: ServiceDetailResponse
    /**
     * Null until the detail arrives. Every check compares it with true, so null behaves as not
     * wishlisted.
     */
    var wishlisted: Boolean? = null
    /**
     * Replaced by MenuClickListener on each three-dot tap. The follow and unfollow success
     * listeners edit its follow item, so they rely on a popup having been created.
     */
    lateinit var popup: ActionPopupMenu
    val apiService: ApiRepository = NetworkHolder.getInstance().networkClient
    /**
     * Comments held back by setComments; onLoadMore takes them from the end in batches of 10.
     */
    lateinit var commentListLoadMore: MutableList<ServiceDetailCommentResponseModelImpl>
    internal lateinit var commentRVAdapter: CommentAdapter
    private var commentCount: Int = 0
    lateinit var profileDialogFragment: UserProfileDialogFragment
    /**
     * Index in the adapter list of the load-more comments row. setComments sets it, and onLoadMore
     * and onLoadMoreCommentReply move it as rows are inserted or removed above it.
     */
    private var commentPosition: Int = 1

    lateinit var progressDialog: ProgressDialog
    var imageUrls = ArrayList<String>()
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_service_detail)
        mainView = ll_service_detail
        progressView = pb_service_detail

        supportActionBar?.title = getString(R.string.service_detail)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        profileDialogFragment = UserProfileDialogFragment()

        // a shared link carries the service id as its last path segment
        serviceId = intent.data?.lastPathSegment?.toLong() ?: intent.extras.getLong("serviceId")

        val cache = UserSession.getSession(this)

        sessionUserId = cache.id

        loadServiceDetail()
        mainView.requestFocus()


        ll_service_detail.fullScroll(View.FOCUS_UP)
        ib_three_dot.setOnClickListener(MenuClickListener(this))
        civ_profile.setOnClickListener {
            showProfileFragment()
        }

        tv_service_provider.setOnClickListener {
            showProfileFragment()
        }

        // The comment input appears only when a user model is stored in preferences.
        setCommentInputVisible(AppPreferences.getInstance().getUserModel() != null)

        // Fetches the signed-in user's profile into user, which supplies the name and photo of
        // newly posted comments.
        checkFollowStatus()
        tv_add_to_wishlist.setOnClickListener {
            if (wishlisted == true) removeFromWishlist() else addToWishlist()
        }
    }

    fun openChatActivity(url: String) {
        val userChatModel = UserChatModel()

        // Without a loaded owner the user only gets a login toast. Otherwise the chat opens for
        // the owner's id, name and photo, with the session user's id paired with the owner's id in
        // the pivot and the link passed as a prefilled message.
        serviceUserHandler(onEmpty = {
            "Need To Login".showShortToast(this)
        }) { localUserModel ->
            localUserModel.id.let {
                userChatModel.setId(it)
                userChatModel.fullName = serviceUser.fullName
                userChatModel.profilePhoto = serviceUser.profilePhoto

                userChatModel.pivot = UserChatModel.PivotChat(UserSession.getSession(this).id, it)
                startActivity(
                        Intent(this, ChatConversationActivity::class.java)
                                .putExtra(UserChatModel::class.java.simpleName, userChatModel)
                                .putExtra("prefilledMessage", url)
                )
            }
        }

    }

    /**
     * Runs [onExist] with the service owner once it is loaded, else [onEmpty].
     */
    internal fun serviceUserHandler(onEmpty: () -> Unit = {}, onExist: (UserModel) -> Unit) {
        if (this::serviceUser.isInitialized) {
            onExist(serviceUser)
        } else {
            onEmpty()
        }
    }

    /**
     * Builds the adapter rows from scratch and edits comments in place. Up to 11 comments are all
     * shown. Beyond 11, the first comment stays on top, the ones right after it are held back, and
     * the last 10 are shown below a load-more row.
     */
    internal fun setComments(comments: MutableList<ServiceDetailCommentResponseModelImpl>) {
        rv_comment.layoutManager = LinearLayoutManager(this)
        commentListLoadMore = ArrayList()
        val commentList = ArrayList<BaseEntity>()
        commentCount = comments.size
        // check if there is any need to lazyload comments
        if (comments.size > 11) {
            // load (comments.size - 11) comments
            val lazyLoadNumbers = comments.size - 11
            for (i in 1..lazyLoadNumbers) {
                commentListLoadMore.add(comments[i])
            }
            // remove lazyload amount comments, starting from position 1
            // (we don't need to remove the first item, because it's not lazyloaded)
            for (i in 0 until lazyLoadNumbers) {
                // Example: 15 comments give lazyLoadNumbers 4. Indices 1 to 4 were copied out
                // above, and removing index 1 four times drops exactly those. That leaves the
                // original 0 and 5 to 14, which is 11 comments.
                comments.removeAt(1)
            }
        }
        // build comment items including its replies
        for (i in comments.indices) {
            commentList.add(comments[i])
            commentList.addAll(buildCommentReplies(comments[i]))
            // commentPosition becomes the row count after the first comment and its reply rows, so
            // the load-more row lands right under that block: 1 with no replies, 4 with three or
            // more. Without lazy loading it keeps its previous value.
            if (i == 0 && commentCount > 11) {
                commentPosition = commentList.size
            }
        }

        // add comment view to call for loadmore comments
        if (commentCount > 11) {
            val position = commentPosition
            val commentResponseModel = ServiceDetailCommentResponseModelImpl()
            commentResponseModel.pageNumber = 0
            // replyCount carries the held-back count that bindLoadMore prints.
            commentResponseModel.replyCount = commentListLoadMore.size
            commentList.add(position, commentResponseModel)
        }

        commentRVAdapter = CommentAdapter(commentList, commentListLoadMore.size, this, this, supportFragmentManager)
        rv_comment.adapter = commentRVAdapter
        rv_comment.visibility = View.VISIBLE
        tv_rating_service.isFocusableInTouchMode = true
        tv_rating_service.requestFocus()
    }

    /**
     * Same flattening as setComments but without the load-more row; onLoadMore uses it for each
     * batch.
     */
    private fun buildCommentItems(sourceItems: List<ServiceDetailCommentResponseModelImpl>): ArrayList<BaseEntity> {
        val commentList = ArrayList<BaseEntity>()
        for (i in sourceItems.indices) {
            commentList.add(sourceItems[i])
            commentList.addAll(buildCommentReplies(sourceItems[i]))
        }
        return commentList
    }

    /**
     * Up to 2 replies are all listed. With more, only the first and last appear, around a reply
     * load-more row with pageNumber -1 and the hidden count. Example: 5 replies give reply 0, a
     * row counting 3, then reply 4.
     */
    private fun buildCommentReplies(comment: ServiceDetailCommentResponseModelImpl): ArrayList<BaseEntity> {
        val commentList = ArrayList<BaseEntity>()
        val replyCount = comment.replies?.size ?: 0
        if (replyCount > 2) {
            // get first reply
            comment.replies?.get(0)?.let { commentList.add(it) }

            // add reply loadmore item
            val commentReplyResponseModel = ServiceDetailCommentResponseModelImpl()
            // Sharing the parent's comment and replies lets onLoadMoreCommentReply match this
            // row's parent by id and read the hidden replies. A comment delete also reaches this
            // row, since both rows hold the same object.
            commentReplyResponseModel.comment = comment.comment
            commentReplyResponseModel.replies = comment.replies
            commentReplyResponseModel.pageNumber = -1
            commentReplyResponseModel.replyCount = replyCount - 2
            commentList.add(commentReplyResponseModel)

            // add last reply
            comment.replies?.get(replyCount - 1)?.let { commentList.add(it) }
        } else {
            for (j in 0 until replyCount) {
                comment.replies?.get(j)?.let { commentList.add(it) }
            }
        }
        return commentList
    }

    /**
     * The show-more label's visibility doubles as the state: visible means the description is
     * collapsed to 5 lines.
     */
    private fun toggleShowMore() {
        if (tv_show_more.visibility == View.VISIBLE) {
            tv_show_more.visibility = View.GONE
            tv_description.maxLines = Integer.MAX_VALUE
        } else {
            tv_show_more.visibility = View.VISIBLE
            tv_description.maxLines = 5
        }
    }

    internal fun bindServiceDetail(serviceDetail: ServiceDetailResponseModelImpl) {
        GlideModule.loadImageWithPlaceholder(civ_profile, serviceDetail.userData, R.drawable.ic_account)
        //slider
        serviceDetail.images.forEach {
            imageUrls.add(it.comment)
            slider_service
                    .addSlider(DefaultSliderView(this)
                            .image(it.comment)
                            .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                            .setOnSliderClickListener(object : BaseSliderView.OnSliderClickListener {
                                override fun onSliderClick(slider: BaseSliderView) {
                                    val intent = Intent(this@ServiceDetailActivity, MarketplacePhotoActivity::class.java)
                                    intent.putExtra("URL", slider.url)
                                    intent.putExtra("ALL_URLS", imageUrls)
                                    intent.putExtra("POSITION", slider_service.currentPosition)
                                    startActivity(intent)
                                }
                            }))
            // This check runs inside the loop, so it only fires with a single image. The slider
            // then stops cycling and gets a different page transformer.
            if (serviceDetail.images.size < 2) {
                slider_service.apply {
                    stopAutoCycle()
                    setPagerTransformer(false, SliderPageTransformer())
                }
            }

        }
        // request the user data of the service owner (favoriteCount holds the owner's id)
        serviceDetail.detailInfo.favoriteCount?.let {
            ownerUserId = it
            // The result lands in serviceUser. Errors are ignored, so after a failure serviceUser
            // stays uninitialized and the chat and follow actions take their no-owner path.
            apiService.fetchUserProfile(it, createFollowStatusListener(), Response.ErrorListener { })
        }

        //agent layout info
        tv_service_provider.text = serviceDetail.name
        //service info views (imageUrl holds the location and city the description)
        serviceDetail.detailInfo.let {
            tv_service_location.text = it.imageUrl
            tv_service_title.setVisible(!it.name.isNullOrBlank())
            tv_service_title.text = it.name
            tv_service_category.setVisible(!serviceDetail.category.isNullOrBlank())
            tv_service_category.text = serviceDetail.category?.capitalize()
            tv_description.setVisible(!it.city.isNullOrBlank())
            it.city?.let {
                tv_description.text = Formatter.getInstance().formatDescription(it)
            }
            //Show More
            val descriptionListNewLines = (it.city ?: "").split("\r\n|\r|\n".toRegex())

            if ((it.city?.length ?: 0) >= 300 && descriptionListNewLines.size >= 5) {
                tv_show_more.setOnClickListener { toggleShowMore() }
                tv_description.setOnClickListener { toggleShowMore() }
            } else {
                tv_show_more.visibility = View.GONE

            }

            //Copy on Long press
            tv_description.setOnLongClickListener {
                val clipBoard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("", tv_description.text.toString())
                clipBoard.setPrimaryClip(clip)
                Toast.makeText(this, "Copied!", Toast.LENGTH_LONG).show()
                return@setOnLongClickListener true
            }

            tv_add_to_wishlist.text = if (wishlisted == true)
                getString(R.string.remove_from_wishlist)
            else
                getString(R.string.add_to_wishlist)
            tv_date.text = serviceDetail.dateCreated

        }
        // updatedAt holds the view count and createdAt the sold count.
        val detail = serviceDetail.detailInfo
        tv_viewed.text = getString(R.string.viewed, detail.updatedAt.toString())
        tv_sold.text = getString(R.string.sold, detail.createdAt.toString())
        tv_chat.text = getString(R.string.chat_seller)
        GlideModule.setStartDrawable(tv_viewed, R.drawable.onta_service_viewed)
        GlideModule.setStartDrawable(tv_sold, R.drawable.onta_service_sold)
        GlideModule.setStartDrawable(tv_chat, R.drawable.ic_chat_blue)

        // The chat link is built from serviceId on a fixed base and placed after two newlines in
        // the prefilled message.
        tv_chat.setOnClickListener {
            val link = String.format(
                    Locale.US, "%sservice_shared/%d",
                    "https://marketplace.example/app/", serviceId
            )
            val messageWithLink = "\n\n$link"
            openChatActivity(messageWithLink)
            Log.d("openChat", "chat opened, url: $messageWithLink")
        }

        // A missing rating shows "0".
        tv_rating_service.text =
                if (serviceDetail.rating == null) "0"
                else serviceDetail.rating?.toString()


        // setupBooking also ends the loading state that loadServiceDetail started.
        setupBooking(serviceDetail)
    }

    private fun loadServiceDetail() {
        viewLoading(true)
        // getUserId() may be null here; the request is sent either way.
        apiService.getServiceDetail(
                serviceId, getUserId(),
                createServiceDetailListener(),
                createServiceDetailErrorListener())
    }

    /**
     * A failed load closes the screen after the toast; there is no retry.
     */
    private fun createServiceDetailErrorListener(): Response.ErrorListener {
        return Response.ErrorListener {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun createServiceDetailListener(): Response.Listener<JSONObject> {
        return Response.Listener {
            // This must be set before bindServiceDetail, which reads wishlisted to label the
            // wishlist button. ServiceDetailResponseListener keeps the service, binds it and its
            // comments, and wires the comment input and the booking button.
            wishlisted = ServiceDetailResponse(it).isWishlisted
            ServiceDetailResponseListener(this).onResponse(it)
        }
    }

    /**
     * Does nothing when getUserId() is null. A failure hides the spinner and passes the error on.
     */
    fun removeFromWishlist() {
        getUserId()?.let {
            apiService.removeFromWishlist(serviceId, it, removeWishlistListener(), Response.ErrorListener {
                showLoading(tv_add_to_wishlist, pb_wishlist, false)
                getErrorListener().onErrorResponse(it)
            })
        }
    }

    private fun removeWishlistListener(): Response.Listener<JSONObject> {
        return Response.Listener {
            "Successfully removed to wishlist".showShortToast(this)
            tv_add_to_wishlist.text = getString(R.string.add_to_wishlist)
            showLoading(tv_add_to_wishlist, pb_wishlist, false)
            wishlisted = false
        }
    }

    /**
     * Only the text goes to the server. The success listener reads the input field again to build
     * the new row.
     */
    internal fun postComment() {
        progressDialog = DialogUtils.showProgressDialog(this)
        getUserId()?.let {
            apiService.createComment(it, serviceId, et_write_comment.text.toString(), createPostCommentListener(),
                    Response.ErrorListener {
                        DialogUtils.dismissDialog(progressDialog)
                        getErrorListener().onErrorResponse(it)
                    })
        }
    }

    /**
     * Any 2xx status appends a locally built comment row at the end of the list instead of
     * reloading the comments. A null status counts as 0 and goes to the error path with an empty
     * VolleyError.
     */
    private fun createPostCommentListener(): Response.Listener<JSONObject> {
        return Response.Listener {
            val commentResult = CommentResponse(it)
            val status = commentResult.statusCode ?: 0

            if (status in 200..299) {
                val newCommentResponseModel = ServiceDetailCommentResponseModelImpl().apply {
                    this.comment =
                            CommentModelImpl().apply {
                                this.number = et_write_comment.text.toString()
                            }
                    this.date = DateFormatHelper.formatDate(commentResult.dateCreated)
                }
                newCommentResponseModel.let {
                    if (this::user.isInitialized) {
                        newCommentResponseModel.userImgUrl = user.profilePhoto
                        newCommentResponseModel.username = user.fullName
                    }
                    commentRVAdapter.list.add(commentRVAdapter.list.size, it)
                    commentRVAdapter.notifyItemInserted(commentRVAdapter.list.size - 1)
                }
                // Cleared only after the row above has copied the text.
                et_write_comment.text.clear()
                DialogUtils.dismissDialog(progressDialog)
            } else {
                DialogUtils.dismissDialog(progressDialog)
                getErrorListener().onErrorResponse(VolleyError())
            }
        }
    }

    /**
     * Places ServiceDetailFragment in fl_spec with categoryId, or -1 when it is missing. The
     * booking button passes the service id, title, provider, category, images, prices and addons
     * to BookingFormActivity.
     */
    private fun setupBooking(serviceDetail: ServiceDetailResponseModelImpl) {
        val selectedValue = ServiceDetailFragment.newInstance(serviceDetail, serviceDetail.categoryId ?: -1)
        Log.d("servCatId", "id: " + serviceDetail.categoryId)
        supportFragmentManager.beginTransaction().add(R.id.fl_spec, selectedValue).commit()
        viewLoading(false)

        button_book.setOnClickListener {
            Log.d("categoryId", "serviceDetAct " + serviceDetail.categoryId)
            val intent = Intent(this, BookingFormActivity::class.java)
            intent.putExtra("serviceId", serviceDetail.detailInfo.listingId as Serializable?)
            intent.putExtra("title", serviceDetail.detailInfo.name)
            intent.putExtra("provider", serviceDetail.name)
            intent.putExtra("categoryId", serviceDetail.categoryId as Serializable?)
            intent.putParcelableArrayListExtra("imageList", serviceDetail.images as ArrayList<ImageModelImpl>)
            intent.putParcelableArrayListExtra("priceList", serviceDetail.prices as ArrayList<PriceModelImpl>)
            intent.putParcelableArrayListExtra("addonList", serviceDetail.addons as ArrayList<PriceModelImpl>)
            startActivity(intent)
        }
    }

    /**
     * User menu click, receives arguments from onCommentMenuClick callback.
     *
     * Show appropriate menu options, which will execute.
     * If the chosen option is report abuse, the user will give reason to report comment to server.
     */
    private fun showCommentMenu(view: View, comment: ServiceDetailCommentResponseModelImpl) {
        val popupMenu = ActionPopupMenu(this, view)
        popupMenu.inflateMenu(R.menu.service_detail_comment_menu)
        // Item index 1 is the delete entry. It is made visible only when replies is non-null and
        // empty. A comment with replies, or with a null reply list, keeps the visibility set in
        // the menu resource.
        val deleteMenuItem = popupMenu.menu.getItem(1)
        // delete button visibility check
        comment.replies?.let {
            if (it.isEmpty()) {
                deleteMenuItem.isVisible = true
            }
        }

        popupMenu.setItemClickListener(CommentMenuListener(this, comment))

        popupMenu.show()
    }

    /**
     * Dialog for report abuse, showed when report abuse menu clicked.
     * Executed function depends on isComment parameter.
     */
    internal fun showReportDialog(commentId: Long, isComment: Boolean = true) {
        val reportDialog = AlertDialog.Builder(this)
                .setView(R.layout.dialog_report)
                .setTitle(R.string.reportAbuse)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.send, null)
                .show()

        // The send button is wired after show(), because AlertDialog.getButton returns null before
        // that. An empty message field sends an empty string.
        reportDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            val message = reportDialog.findViewById<EditText>(R.id.etMessage)?.text?.toString().orEmpty()
            if (isComment) reportComment(commentId, message) else reportReply(commentId, message)
            reportDialog.dismiss()
        }
    }

    private fun showReplyMenu(view: View, reply: ServiceDetailCommentReplyResponseModelImpl) {
        val popupMenu = ActionPopupMenu(this, view)
        popupMenu.inflateMenu(R.menu.service_detail_comment_reply_menu)
        popupMenu.setItemClickListener(object : ActionPopupMenu.PopupItemClickListener {
            override fun onItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.delete -> {
                        // Delete is offered only for replies with an id. Report likewise passes
                        // the reply id with isComment false, so reportReply runs.
                        if (reply.commentReply?.id != null) {
                            confirmDeleteComment(reply, false)
                        }
                    }
                    R.id.report_abuse -> {
                        reply.commentReply?.id?.let { showReportDialog(it, false) }
                    }
                }
                return true
            }
        })
        popupMenu.show()
    }

    /**
     * Dialog for delete comment, showed when delete menu clicked.
     * Executed function depends on isComment parameter.
     */
    internal fun confirmDeleteComment(comment: BaseEntity, isComment: Boolean = true) {
        // isComment must match the entity's class, since the confirm branch casts comment to the
        // comment or the reply model.
        val dialogTitle = getString(if (isComment) R.string.deleteComment else R.string.deleteReply)

        val dialogMessage = getString(if (isComment) R.string.deleteCommentConfirmation else R.string.deleteReplyConfirmation)
        AlertDialog.Builder(this)
                .setTitle(dialogTitle)
                .setMessage(dialogMessage)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.yes) { _, _ ->
                    if (isComment) {
                        deleteComment(comment as ServiceDetailCommentResponseModelImpl)
                    } else {
                        deleteCommentReply(comment as ServiceDetailCommentReplyResponseModelImpl)
                    }
                }
                .show()
    }

    /**
     * Request delete comment to server.
     */
    internal fun deleteComment(comment: ServiceDetailCommentResponseModelImpl) {
        progressDialog = DialogUtils.showProgressDialog(this)
        val commentId = comment.comment?.id
        // Without a comment id the progress dialog is closed at once and nothing is sent.
        if (commentId != null) {
            apiService.deleteComment(commentId, deleteCommentListener(commentId), Response.ErrorListener {
                DialogUtils.dismissDialog(progressDialog)
                getErrorListener().onErrorResponse(it)
            })
        } else DialogUtils.dismissDialog(progressDialog)
    }

    internal fun deleteCommentReply(reply: ServiceDetailCommentReplyResponseModelImpl) {
        progressDialog = DialogUtils.showProgressDialog(this)

        val commentReplyId = reply.commentReply?.id
        if (commentReplyId != null) {
            apiService.deleteCommentReply(commentReplyId, deleteReplyListener(commentReplyId), Response.ErrorListener {
                DialogUtils.dismissDialog(progressDialog)
                getErrorListener().onErrorResponse(it)
            })
        } else DialogUtils.dismissDialog(progressDialog)
    }

    /**
     * Report comment abuse to server.
     */
    internal fun reportComment(commentId: Long, message: String) {
        progressDialog = DialogUtils.showProgressDialog(this)

        apiService.reportComment(commentId, message, reportListener(), Response.ErrorListener {
            DialogUtils.dismissDialog(progressDialog)
            getErrorListener().onErrorResponse(it)
        })
    }

    /**
     * Report comment reply abuse to server.
     */
    internal fun reportReply(commentReplyId: Long, message: String) {
        progressDialog = DialogUtils.showProgressDialog(this)

        apiService.reportCommentReply(commentReplyId, message, reportReplyListener(), Response.ErrorListener {
            DialogUtils.dismissDialog(progressDialog)
            getErrorListener().onErrorResponse(it)
        })
    }

    private fun deleteCommentListener(commentId: Long): Response.Listener<JSONObject> {
        return Response.Listener {
            val statusCode = ObjectResponse(it).statusCode
            // On 2xx, each row that getComment resolves to the deleted comment id gets the
            // deletion text in number. bindComment then paints that text red.
            if (statusCode != null && statusCode in 200..299) {
                DialogUtils.dismissDialog(progressDialog)

                // change comment text with deletion message
                for (i in 0 until commentRVAdapter.list.size) {
                    val comment = commentRVAdapter.getComment(i)
                    if (comment.comment?.id == commentId) {
                        comment.comment?.number = getString(R.string.deletedByUser)
                        commentRVAdapter.notifyItemChanged(i)
                    }
                }
            } else {
                DialogUtils.dismissDialog(progressDialog)
                getErrorListener().onErrorResponse(VolleyError())
            }
        }
    }

    private fun deleteReplyListener(replyId: Long): Response.Listener<JSONObject> {
        return Response.Listener {
            val statusCode = ObjectDataResponse(it).statusCode
            // Same for replies: the matching reply's name becomes the deletion text, and bindReply
            // then paints it red and drops its menu listener.
            if (statusCode != null && statusCode in 200..299) {
                DialogUtils.dismissDialog(progressDialog)

                // change comment text with deletion message
                for (i in 0 until commentRVAdapter.list.size) {
                    val reply = commentRVAdapter.getReply(i)
                    if (reply.commentReply?.id == replyId) {
                        reply.commentReply?.name = getString(R.string.deletedByUser)
                        commentRVAdapter.notifyItemChanged(i)
                    }
                }
            } else {
                DialogUtils.dismissDialog(progressDialog)
                getErrorListener().onErrorResponse(VolleyError())
            }
        }
    }

    private fun reportListener(): Response.Listener<JSONObject> {
        return Response.Listener {
            val isSuccess = StatusDataResponse(it)
            // A null status counts as 0, so it shows the error instead of the completion dialog.
            if ((isSuccess.statusCode ?: 0) in 200..299) {
                DialogUtils.dismissDialog(progressDialog)

                AlertDialog.Builder(this)
                        .setTitle(R.string.reportAbuse)
                        .setMessage(R.string.reportAbuseCompleted)
                        .setPositiveButton(R.string.ok, null)
                        .show()
            } else {
                DialogUtils.dismissDialog(progressDialog)
                getErrorListener().onErrorResponse(VolleyError())
            }
        }
    }

    private fun reportReplyListener(): Response.Listener<JSONObject> {
        return Response.Listener {
            // Same flow as reportListener, but the status is read through DataResponse.
            val isSuccess = DataResponse(it)
            if ((isSuccess.statusCode ?: 0) in 200..299) {
                DialogUtils.dismissDialog(progressDialog)
                AlertDialog.Builder(this)
                        .setTitle(R.string.reportAbuse)
                        .setMessage(R.string.reportAbuseCompleted)
                        .setPositiveButton(R.string.ok, null)
                        .show()
            } else {
                DialogUtils.dismissDialog(progressDialog)
                getErrorListener().onErrorResponse(VolleyError())
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.service_detail_share_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Shares a link built the same way as the chat link and logs a share event to analytics, then
     * hands on to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.shareService -> {
                val link = String.format(
                        Locale.US, "%sservice_shared/%d",
                        "https://marketplace.example/app/", serviceId
                )
                WidgetUtils.shareText(this, getString(R.string.app_name), link, "")
                App.getInstance().analytics.logEvent("share_service_detail", null)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Held-back comments are taken from the end of commentListLoadMore and inserted directly under
     * the load-more row. Each later batch holds earlier comments and lands above the previous one,
     * so the original order is kept. With 10 or fewer left, the row is removed and all of them are
     * inserted where it stood.
     */
    override fun onLoadMore() {
        val itemList = ArrayList<BaseEntity>()
        // if more than 10 data is left, then only load 10 data
        // else, load all data and remove the loadMore item
        val subList: List<ServiceDetailCommentResponseModelImpl>
        if (commentListLoadMore.size > 10) {
            subList = commentListLoadMore.subList(commentListLoadMore.size - 10, commentListLoadMore.size)
            itemList.addAll(buildCommentItems(subList))
            commentListLoadMore.removeAll(subList)

            val commentResponseModel = ServiceDetailCommentResponseModelImpl().apply {
                pageNumber = 0
                replyCount = commentListLoadMore.size
            }

            // A fresh row model replaces the old one. Example: with 25 held, 10 are inserted and
            // the shown count drops to 15.
            commentRVAdapter.list[commentPosition] = commentResponseModel
            commentRVAdapter.notifyItemChanged(commentPosition)
        } else {
            // add all + remove loadMore item
            commentRVAdapter.list.removeAt(commentPosition)
            commentRVAdapter.notifyItemRemoved(commentPosition)
            itemList.addAll(buildCommentItems(commentListLoadMore))
            // After the decrement, commentPosition + 1 is the index the removed row had.
            commentPosition--
        }
        commentRVAdapter.list.addAll(commentPosition + 1, itemList)
        commentRVAdapter.notifyItemRangeInserted(commentPosition + 1, itemList.size)
    }

    /**
     * The match is by comment id. The reply load-more row sits two rows below its comment,
     * after the comment row and its first reply, as laid out by buildCommentReplies.
     */
    override fun onLoadMoreCommentReply(commentReplyModel: ServiceDetailCommentResponseModelImpl) {
        for (i in 0 until commentRVAdapter.list.size) {
            if (commentReplyModel.comment?.id == commentRVAdapter.getComment(i).comment?.id) {
                // prepare new data to be added to rv
                val newItems = ArrayList<BaseEntity>()

                val itemAfterAdd = i


                // load every reply but the first and last one
                for (j in 1 until (commentReplyModel.replies?.size ?: 0) - 1) {
                    newItems.add(commentReplyModel.replies?.get(j) as ServiceDetailCommentReplyResponseModelImpl)
                }

                // replace the reply load-more item, two rows below the comment, with the new items
                commentRVAdapter.list.removeAt(itemAfterAdd + 2)
                commentRVAdapter.notifyItemRemoved(itemAfterAdd + 2)
                commentRVAdapter.list.addAll(itemAfterAdd + 2, newItems)
                commentRVAdapter.notifyItemRangeInserted(itemAfterAdd + 2, newItems.size)

                // adjust commentPosition for comment load more, button position alteration after additional replies
                if (itemAfterAdd < commentPosition) commentPosition += newItems.size - 1
                break
            }
        }
    }

    override fun onCommentMenuClick(view: View, commentResponseModel: ServiceDetailCommentResponseModelImpl) {
        showCommentMenu(view, commentResponseModel)
    }

    override fun onReplyMenuClick(view: View, commentReplyModel: ServiceDetailCommentReplyResponseModelImpl) {
        showReplyMenu(view, commentReplyModel)
    }

    override fun onCommentClick(commentResponseModel: ServiceDetailCommentResponseModelImpl) {
        // A null reply list becomes an empty list, so the detail screen always gets the
        // comment_reply extra.
        val replyList = (commentResponseModel.replies ?: ArrayList<CommentReplyModel>())
                as ArrayList<ServiceDetailCommentReplyResponseModelImpl>
        val intent = Intent(this, CommentDetailActivity::class.java)
        intent.putExtra("comment", commentResponseModel)
        intent.putParcelableArrayListExtra("comment_reply", replyList)
        intent.putExtra("serviceId", serviceId)
        startActivity(intent)

    }

    /**
     * Prices and addons are merged into one list for PricingActivity. The name edit changes the
     * addon objects themselves, so a repeated request finds nothing left to strip.
     */
    override fun onPricingRequested(serviceDetail: ServiceDetailResponseModelImpl) {
        val priceList = ArrayList<PriceModelImpl>()
        priceList.addAll(serviceDetail.prices as List<PriceModelImpl>)
        // addons are listed without their "(Optional)" mark
        serviceDetail.addons?.forEach {
            it.name = it.name?.replace("(Optional)", "")
        }
        priceList.addAll(serviceDetail.addons as List<PriceModelImpl>)
        startActivity(Intent(this, PricingActivity::class.java)
                .putParcelableArrayListExtra("serviceDetail", priceList))
    }

    /**
     * Before the detail loads, ownerUserId is 0.
     */
    private fun showProfileFragment() {
        profileDialogFragment.userRank = -1
        profileDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
        profileDialogFragment.showForUser(ownerUserId,
                supportFragmentManager, "TAG")
    }

    /**
     * The spinner is shown only when there is a user id to send.
     */
    internal fun addToWishlist() {
        getUserId()?.let {
            showLoading(tv_add_to_wishlist, pb_wishlist, true)
            apiService.addToWishlist(serviceId, it, addWishlistListener(), Response.ErrorListener {
                showLoading(tv_add_to_wishlist, pb_wishlist, false)
                getErrorListener().onErrorResponse(it)
            })
        }
    }

    private fun addWishlistListener(): Response.Listener<JSONObject> {
        return Response.Listener {
            "Successfully added to wishlist".showShortToast(this)
            // Success switches the label and wishlisted to the wishlisted state, so the next tap
            // removes it.
            tv_add_to_wishlist.text = getString(R.string.remove_from_wishlist)
            showLoading(tv_add_to_wishlist, pb_wishlist, false)
            this.wishlisted = true
        }
    }

    override fun onResume() {
        super.onResume()
        // A login that came back OK (loginResult 1) rebuilds the activity, which reloads the
        // service from scratch.
        if (loginResult == 1)
            recreate()
    }

    private fun setCommentInputVisible(visible: Boolean) {
        ll_write_comment.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun createFollowStatusResponseListener(): Response.Listener<JSONObject> {
        return Response.Listener {
            // Stores the fetched profile in user, which createPostCommentListener reads for the
            // name and photo of new comment rows.
            user = UserResponseModelImpl(it).getUserModel()
        }
    }

    private fun checkFollowStatus() {
        getUserId()?.let {
            apiService.fetchUserProfile(it, createFollowStatusResponseListener(), Response.ErrorListener { })
        }
    }

    internal fun createFollowSuccessListener(): Response.Listener<JSONObject> {
        return Response.Listener {
            Log.d("followed", "follow success")
            // Updates the owner model and the follow item of the current popup, reading popup,
            // which MenuClickListener creates.
            serviceUser.isFollowed = true
            val followMenu = popup.menu.findItem(R.id.follow)
            followMenu.title = getString(R.string.unfollow)
        }
    }

    internal fun createFollowErrorListener(): Response.ErrorListener {
        return Response.ErrorListener {
            Toast.makeText(this, getString(R.string.errorUndefined), Toast.LENGTH_SHORT).show()
        }
    }

    internal fun createUnfollowSuccessListener(): Response.Listener<JSONObject> {
        return Response.Listener {
            serviceUser.isFollowed = false
            val followMenu = popup.menu.findItem(R.id.follow)
            followMenu.title = getString(R.string.follow)
        }
    }

    internal fun createFollowStatusListener(): Response.Listener<JSONObject> {
        return Response.Listener {
            // Once serviceUser is set, serviceUserHandler and updateFollowState run their actions
            // instead of skipping them.
            serviceUser = UserResponseModelImpl(it).getUserModel()
        }
    }

    /**
     * Runs the block only while this screen is alive (not finishing or destroyed).
     */
    internal fun isFragmentActive(block: () -> Unit) {
        if (!isFinishing && !isDestroyed) block()
    }

    /**
     * Runs the action with the service owner once the owner's details have loaded.
     */
    internal fun updateFollowState(action: (UserModel) -> Unit) {
        serviceUserHandler(onExist = action)
    }
}

/**
 * The three-dot menu: a new popup is anchored to the tapped view on every click. Its menu is
 * inflated before the follow state and item listener are applied. Until the owner's details
 * arrive, serviceUser stays uninitialized and the follow item keeps the title from the menu
 * resource.
 */
internal class MenuClickListener(val activity: ServiceDetailActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.popup = ActionPopupMenu(activity, v)
        activity.popup.inflateMenu(R.menu.service_detail_menu)
        activity.updateFollowState(FollowStateAction(this))
        activity.popup.setItemClickListener(MenuItemListener(this))
        activity.popup.show()
    }
}
