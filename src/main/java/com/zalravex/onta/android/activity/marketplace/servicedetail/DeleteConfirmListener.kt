/*
 * Dialog button listener that deletes either a comment or a reply, chosen by isComment, and only
 * inside activity.isFragmentActive. The which argument is never read, so any button wired to this
 * listener triggers the delete.
 */
package com.zalravex.onta.android.activity.marketplace.servicedetail

import android.content.DialogInterface
import com.zalravex.onta.android.network.responses.responseModels.ServiceDetailCommentReplyResponseModelImpl
import com.zalravex.onta.android.network.responses.responseModels.ServiceDetailCommentResponseModelImpl
import com.zalravex.onta.common.models.BaseEntity

internal class DeleteConfirmListener(
    private val activity: ServiceDetailActivity,
    private val isComment: Boolean,
    private val target: BaseEntity
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.isFragmentActive {
            if (isComment) {
                // The cast throws ClassCastException when target's type does not match isComment.
                activity.deleteComment(target as ServiceDetailCommentResponseModelImpl)
            } else {
                activity.deleteCommentReply(target as ServiceDetailCommentReplyResponseModelImpl)
            }
        }
    }
}
