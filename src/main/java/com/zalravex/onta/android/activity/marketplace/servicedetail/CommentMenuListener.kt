/*
 * Handles the popup menu for one comment on the service detail screen, choosing between deleting
 * it, opening its detail screen or reporting it. Each click runs only inside
 * activity.isFragmentActive. Delete and report go ahead only when comment.comment?.id is non-null.
 * Opening the detail packs the comment, its replies and activity.serviceId into an Intent for
 * CommentDetailActivity.
 */
package com.zalravex.onta.android.activity.marketplace.servicedetail

import android.content.Intent
import android.view.MenuItem
import com.zalravex.onta.android.network.responses.responseModels.ServiceDetailCommentReplyResponseModelImpl
import com.zalravex.onta.android.network.responses.responseModels.ServiceDetailCommentResponseModelImpl
import id.code.onta.android.R
import id.code.onta.android.component.view.ActionPopupMenu

internal class CommentMenuListener(
    private val activity: ServiceDetailActivity,
    private val comment: ServiceDetailCommentResponseModelImpl
) : ActionPopupMenu.PopupItemClickListener {
    override fun onItemClick(menuItem: MenuItem?): Boolean {
        activity.isFragmentActive {
            when (menuItem?.itemId) {
                // The id is only checked for null here; the whole comment object is what gets
                // passed on.
                R.id.delete -> comment.comment?.id?.let { activity.confirmDeleteComment(comment) }
                R.id.comment -> openCommentDetail()
                R.id.report_abuse -> comment.comment?.id?.let { activity.showReportDialog(it) }
            }
        }
        // Every click, including a null item or an unmatched id, is reported as handled.
        return true
    }

    private fun openCommentDetail() {
        // The extra keys below are plain string literals, so any reader of this Intent has to use
        // the same names.
        var reply = arrayListOf<ServiceDetailCommentReplyResponseModelImpl>()
        // Throws if replies is not an ArrayList; putParcelableArrayListExtra below needs that
        // exact type. A comment without replies keeps the empty list.
        comment.replies?.let { reply = it as ArrayList<ServiceDetailCommentReplyResponseModelImpl> }
        val parcelableComment: Intent = Intent(
            activity, CommentDetailActivity::class.java
        ).apply {
            putExtra("comment", comment)
            putParcelableArrayListExtra("comment_reply", reply)
            putExtra("serviceId", activity.serviceId)
        }
        activity.startActivity(parcelableComment)
    }
}
