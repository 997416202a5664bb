/*
 * Submit handler for the report dialog. It reads the message field and, when the text is empty,
 * marks the field with an error and keeps the dialog open. Otherwise it reports the comment or the
 * reply with targetId, chosen by isComment, and then dismisses the dialog.
 */
package com.zalravex.onta.android.activity.marketplace.servicedetail

import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.EditText
import id.code.onta.android.R

internal class ReportDialogListener(
    private val activity: ServiceDetailActivity,
    private val dialog: AlertDialog,
    private val isComment: Boolean,
    private val targetId: Long
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val input = dialog.findViewById<EditText>(R.id.etMessage)
        // If the field is not found, input?.text is null and toString gives the text "null", which
        // passes the empty check.
        val reason = input?.text.toString()
        if (reason.isEmpty()) {
            input?.error = activity.getString(R.string.errorMessageMustBeFilled)
        } else {
            activity.isFragmentActive {
                if (isComment) {
                    activity.reportComment(targetId, reason)
                } else {
                    activity.reportReply(targetId, reason)
                }
            }
            // Dismissal sits outside isFragmentActive, so the dialog closes even when no report
            // was sent.
            dialog.dismiss()
        }
    }

}
