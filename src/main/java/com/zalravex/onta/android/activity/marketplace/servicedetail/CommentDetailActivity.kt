/*
 * Shows one comment and its replies in a list, lets the user post a reply, and lets them report
 * the comment or a reply. onCreate reads the comment, its replies and serviceId from the intent
 * extras. setupRecyclerView then builds one list: the comment first, then the replies as shaped by
 * buildCommentList, where more than two replies collapse into the first reply, a load-more entry
 * and the last reply. A posted reply goes through sendComment, and on success the listener appends
 * a locally built reply to the adapter's list instead of reloading it. Reports go from a popup
 * menu through showReportDialog to one of two report calls, each with its own success listener.
 * progressDialog is shared state: each request shows a new one, and each success or error listener
 * dismisses it.
 */
package com.zalravex.onta.android.activity.marketplace.servicedetail

import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.EditText
import com.android.volley.Response
import com.android.volley.VolleyError
import com.zalravex.onta.android.activity.BaseActivity
import com.zalravex.onta.android.manager.NetworkHolder
import com.zalravex.onta.android.network.responses.DataResponse
import com.zalravex.onta.android.network.responses.StatusCodeResponse
import com.zalravex.onta.android.network.responses.StatusDataResponse
import com.zalravex.onta.android.network.responses.responseModels.ServiceDetailCommentReplyResponseModelImpl
import com.zalravex.onta.android.network.responses.responseModels.ServiceDetailCommentResponseModelImpl
import com.zalravex.onta.common.models.BaseEntity
import com.zalravex.onta.common.models.Room
import id.code.commons.android.util.DialogUtils
import id.code.onta.android.R
import id.code.onta.android.component.notification.DateFormatHelper
import id.code.onta.android.component.view.ActionPopupMenu
import id.code.onta.android.model.user.UserModel
import kotlinx.android.synthetic.main.activity_comment_detail.*
import org.json.JSONObject

class CommentDetailActivity : BaseActivity(),
        CommentAdapter.CommentActionListener {
    companion object {}

    /**
     * The parent comment from the "comment" extra; its comment id is the target of every reply
     * sent by sendComment.
     */
    lateinit var commentResponseModel: ServiceDetailCommentResponseModelImpl
    /**
     * Replies from the "comment_reply" extra, in the order shown; buildCommentList reads them by
     * position.
     */
    lateinit var commentReplyList: List<ServiceDetailCommentReplyResponseModelImpl>
    /**
     * The adapter's list is changed in place by the reply listener and by onLoadMoreCommentReply,
     * each followed by a matching notify call.
     */
    internal lateinit var commentRVAdapter: CommentAdapter
    /**
     * Each request puts a new dialog here, and the listeners dismiss whatever the field holds when
     * they run.
     */
    lateinit var progressDialog: ProgressDialog

    /**
     * Sent with every new reply; it stays 0 until onCreate reads the "serviceId" extra.
     */
    private var serviceId: Long = 0


    /**
     * Holds both the parent comment model and reply models, which is why it is typed as
     * BaseEntity.
     */
    private val commentItems = mutableListOf<BaseEntity>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment_detail)
        supportActionBar?.run {
            title = getString(R.string.replyComment)
            setDisplayHomeAsUpEnabled(true)
        }
        // Only sets up views and a click listener, so it can run before the extras are read.
        setupWriteComment()
        commentResponseModel = intent.extras.getParcelable("comment") as ServiceDetailCommentResponseModelImpl
        commentReplyList = intent.extras.getParcelableArrayList("comment_reply")
        serviceId = intent.extras.getLong("serviceId")
        // Must come after the extras are read, because it reads commentResponseModel and
        // commentReplyList.
        setupRecyclerView()

    }

    private fun setupWriteComment() {
        et_write_comment.hint = getString(R.string.writeAReply)

        iv_write_comment.setOnClickListener {
            // isBlank already covers empty text, so input of only spaces, such as "  ", sends
            // nothing.
            if (!et_write_comment.text.isBlank() && et_write_comment.text.length > 0) {
                sendComment()
            }

        }
    }

    private fun sendComment() {
        progressDialog = DialogUtils.showProgressDialog(this)
        // The request is sent only when both userId and the comment's id are non-null; otherwise the
        // dialog is closed again.
        getUserId()?.let {
            commentResponseModel.comment?.id?.let { commentId ->
                NetworkHolder.getInstance().networkClient
                        .createCommentReply(it, serviceId, commentId, et_write_comment.text.toString(),
                                createCommentListener(),
                                errorListener = Response.ErrorListener { DialogUtils.dismissDialog(progressDialog); getErrorListener().onErrorResponse(it) }
                        )
            } ?: DialogUtils.dismissDialog(progressDialog)
        } ?: DialogUtils.dismissDialog(progressDialog)
    }

    private fun createCommentListener(): Response.Listener<JSONObject> {
        return object : Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject) {

                val status = StatusCodeResponse(response)

                // A missing status code counts as 0 and is a failure; only a code from 200 to 299
                // counts as success.
                if ((status.statusCode ?: 0) in 200..299) {
                    val replyResponseModelImpl = ServiceDetailCommentReplyResponseModelImpl()

                    val room = Room()
                    // The reply text is read from the input field when the response arrives, not
                    // when the request was sent.
                    room.name = et_write_comment.text.toString()

                    replyResponseModelImpl.commentReply = room
                    replyResponseModelImpl.date = DateFormatHelper.formatRelativeTime(System.currentTimeMillis())
                    replyResponseModelImpl.userImgUrl = UserModel.loadFromPreferences(this@CommentDetailActivity).profilePhoto
                    replyResponseModelImpl.username = UserModel.loadFromPreferences(this@CommentDetailActivity).nickName
                    // Appends at the end and notifies that new last index: a list of 4 gets the
                    // reply at index 4.
                    commentRVAdapter.list.add(commentRVAdapter.list.size, replyResponseModelImpl)
                    commentRVAdapter.notifyItemInserted(commentRVAdapter.list.size - 1)

                    DialogUtils.dismissDialog(progressDialog)
                } else {
                    DialogUtils.dismissDialog(progressDialog)
                    getErrorListener().onErrorResponse(VolleyError())
                }
            }
        }
    }

    private fun setupRecyclerView() {
        rv_comment_detail.layoutManager = LinearLayoutManager(this)
        // The parent comment sits at index 0, so the first reply is at 1 and any load-more entry
        // is at 2, which onLoadMoreCommentReply relies on.
        commentItems.add(commentResponseModel)
        commentItems.addAll(buildCommentList(commentResponseModel, commentReplyList))
        commentRVAdapter = CommentAdapter(commentItems, 0, this, this, supportFragmentManager)

        rv_comment_detail.adapter = commentRVAdapter
    }

    /**
     * The adapter's load-more callback does nothing here, because the replies arrive all at once
     * in the extras.
     */
    override fun onLoadMore() {}

    override fun onCommentClick(commentResponseModel: ServiceDetailCommentResponseModelImpl) {

    }

    override fun onCommentMenuClick(view: View, commentResponseModel: ServiceDetailCommentResponseModelImpl) {
        showCommentMenu(view, commentResponseModel)
    }

    override fun onReplyMenuClick(view: View, commentReplyModel: ServiceDetailCommentReplyResponseModelImpl) {
        showReplyMenu(view, commentReplyModel)
    }

    // Replaces the load-more item at position 2 with the replies hidden between the first and the last one
    override fun onLoadMoreCommentReply(commentReplyModel: ServiceDetailCommentResponseModelImpl) {
        if (commentRVAdapter.list.size > 0) {

            val replies = mutableListOf<ServiceDetailCommentReplyResponseModelImpl>()

            // Takes entries 1 to size-2 of replies; with 5 entries that is indices 1, 2 and 3,
            // the three hidden between the first and last. When replies is null, nothing is
            // added, but index 2 is still removed.
            for (i in 1 until (commentReplyModel.replies?.size?.minus(1) ?: 0)) {
                replies.add(commentReplyModel.replies?.get(i) as ServiceDetailCommentReplyResponseModelImpl)
            }

            // Removes index 2 whatever it holds, assuming the layout is the parent comment, the
            // first reply, the load-more entry, and then the last reply.
            commentRVAdapter.list.removeAt(2)
            commentRVAdapter.notifyItemRemoved(2)

            // Inserting at 2 puts the hidden replies between the first and last: with 5 replies,
            // [c, r0, more, r4] becomes [c, r0, r1, r2, r3, r4].
            commentRVAdapter.list.addAll(2, replies)
            commentRVAdapter.notifyItemRangeInserted(2, replies.size)
        }
    }

    // With more than two replies only the first and the last are shown, with a load-more item in between
    private fun buildCommentList(commentResponse: ServiceDetailCommentResponseModelImpl, commentReplyList: List<ServiceDetailCommentReplyResponseModelImpl>): List<BaseEntity> {
        val temp = mutableListOf<BaseEntity>()
        // Worked cases: 5 replies give [r0, load-more, r4]; 2 replies give both unchanged; 0
        // replies give an empty list.
        val commentCount = commentReplyList.size

        if (commentCount > 2) {
            temp.add(commentReplyList[0])

            // The load-more entry is a comment model whose replies field carries the full list, so
            // onLoadMoreCommentReply can restore the hidden entries from it.
            val buttonDisplay = ServiceDetailCommentResponseModelImpl()
            buttonDisplay.comment = commentResponse.comment
            buttonDisplay.replies = commentReplyList
            buttonDisplay.pageNumber = -1
            // The number of hidden replies, for example 3 when there are 5 replies.
            buttonDisplay.replyCount = commentCount - 2
            temp.add(buttonDisplay)

            temp.add(commentReplyList[commentCount - 1])
        } else
            temp.addAll(commentReplyList)

        return temp
    }

    private fun showCommentMenu(view: View, comment: ServiceDetailCommentResponseModelImpl) {
        val popupMenu = ActionPopupMenu(this, view)
        popupMenu.inflateMenu(R.menu.comment_detail_comment_menu)
        popupMenu.setItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.report_abuse -> {
                    // A comment is reported by its comment id, a reply by its reply id.
                    comment.comment?.id?.let { showReportDialog(it) }
                }
            }
            true
        }
        popupMenu.show()
    }

    private fun showReplyMenu(view: View, reply: ServiceDetailCommentReplyResponseModelImpl) {
        val popupMenu = ActionPopupMenu(this, view)
        popupMenu.inflateMenu(R.menu.service_detail_comment_reply_menu)
        popupMenu.setItemClickListener { menuItem ->
            when (menuItem.itemId) {
                R.id.delete -> {
                    // no action for delete
                }
                R.id.report_abuse -> {
                    reply.commentReply?.id?.let { showReportDialog(it, false) }
                }
            }
            true
        }
        popupMenu.show()
    }

    /**
     * isComment defaults to true, so comment reports pass only the id, and reply reports pass
     * false.
     */
    private fun showReportDialog(reportId: Long, isComment: Boolean = true) {
        val dialog = AlertDialog.Builder(this)
                .setView(R.layout.dialog_report)
                .setTitle(R.string.reportAbuse)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.send, null)
                .show()

        // The button gets its listener only after show(), so the dialog stays open when the reason
        // is empty; the builder's own button handling would close it on any press.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            val editText: EditText? = dialog.findViewById(R.id.etMessage)
            val reason = editText?.text.toString()

            // Only an empty reason is rejected, so a reason made only of spaces is still sent.
            if (reason.isEmpty()) {
                editText?.error = getString(R.string.errorMessageMustBeFilled)
            } else {
                if (isComment) {
                    reportComment(reportId, reason)
                    dialog.dismiss()
                } else {
                    reportCommentReply(reportId, reason)
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * Sends the report with createReportListener, whose success path shows a confirmation dialog.
     */
    private fun reportComment(commentId: Long, reason: String) {
        progressDialog = DialogUtils.showProgressDialog(this)

        NetworkHolder.getInstance().networkClient
                .reportComment(commentId, reason, createReportListener(),
                        errorListener = Response.ErrorListener { DialogUtils.dismissDialog(progressDialog); getErrorListener().onErrorResponse(it) }
                )
    }

    /**
     * Despite the parameter name, this receives the reply's id from showReplyMenu.
     */
    private fun reportCommentReply(commentId: Long, reason: String) {
        progressDialog = DialogUtils.showProgressDialog(this)

        NetworkHolder.getInstance().networkClient
                .reportCommentReply(commentId, reason, createReplyReportListener(),
                        errorListener = Response.ErrorListener { DialogUtils.dismissDialog(progressDialog); getErrorListener().onErrorResponse(it) }
                )
    }

    private fun createReportListener(): Response.Listener<JSONObject> {
        return object : Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject) {
                // This report response is read as StatusDataResponse, while the reply report uses
                // DataResponse; the success rule is the same 200 to 299.
                val status = StatusDataResponse(response)

                if ((status.statusCode ?: 0) in 200..299) {
                    DialogUtils.dismissDialog(progressDialog)

                    // The confirmation's OK button has no action and only closes the dialog.
                    AlertDialog.Builder(this@CommentDetailActivity)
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
    }

    private fun createReplyReportListener(): Response.Listener<JSONObject> {
        return object : Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject) {
                val status = DataResponse(response)

                // Apart from the response type, this mirrors createReportListener: on success it
                // dismisses and confirms, and otherwise it forwards an empty VolleyError.
                if ((status.statusCode ?: 0) in 200..299) {
                    DialogUtils.dismissDialog(progressDialog)

                    AlertDialog.Builder(this@CommentDetailActivity)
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
    }
}
