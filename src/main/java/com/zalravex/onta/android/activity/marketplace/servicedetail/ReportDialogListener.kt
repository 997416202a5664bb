package com.zalravex.onta.android.activity.marketplace.servicedetail

import android.support.v7.app.c
import android.view.View
import android.widget.EditText
import id.code.onta.android.R

internal class ReportDialogListener(
    private val activity: ServiceDetailActivity,
    private val dialog: c,
    private val isComment: Boolean,
    private val targetId: Long
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val input = dialog.findViewById<EditText>(R.id.edit_input)
        // If the field is not found, text is null and reason becomes the string "null", which
        // passes the empty check.
        val reason = input?.text.toString()
        if (reason.isEmpty()) {
            input?.error = activity.getString(R.string.errorMessageMustBeFilled)
        } else {
            activity.isFragmentActive {
                if (isComment) {
                    reportComment(activity, targetId, reason)
                } else {
                    reportReply(activity, targetId, reason)
                }
            }
            // The dialog closes only after a non-empty reason; on empty input it stays open
            // showing the error.
            dialog.dismiss()
        }
    }

}
