/*
 * Volley success listener for the service detail request. It parses the JSON into
 * ServiceDetailResponse, stores it in activity.service, binds the detail and the comment list, and
 * wires the send-comment icon. When the service is inactive, it disables booking. activity.service
 * is assigned before the inactive check dereferences it with !!, so that order must be kept.
 */
package com.zalravex.onta.android.activity.marketplace.servicedetail

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.android.volley.Response
import com.zalravex.onta.android.network.responses.ServiceDetailResponse
import com.zalravex.onta.android.network.responses.responseModels.ServiceDetailResponseModelImpl
import com.zalravex.onta.android.network.responses.responseModels.ServiceDetailCommentResponseModelImpl
import id.code.onta.android.R
import org.json.JSONObject

internal class ServiceDetailResponseListener(private val activity: ServiceDetailActivity) : Response.Listener<JSONObject> {
    override fun onResponse(response: JSONObject) {
        Log.d("serviceDetailReturn", response.toString())
        val serviceDetailParse = ServiceDetailResponse(response)
        activity.service = serviceDetailParse
        // The cast throws if serviceDetail is not a ServiceDetailResponseModelImpl.
        activity.bindServiceDetail(serviceDetailParse.serviceDetail as ServiceDetailResponseModelImpl)
        // Null items leave the comment list untouched rather than clearing it.
        serviceDetailParse.serviceDetail.items?.let {
            activity.setComments(it as MutableList<ServiceDetailCommentResponseModelImpl>)
        }
        activity.findViewById<ImageView>(R.id.iv_write_comment).setOnClickListener {
            activity.isFragmentActive {
                when {
                    // Text made only of spaces counts as blank and posts nothing.
                    activity.findViewById<EditText>(R.id.et_write_comment).text.isNotBlank() -> activity.postComment()
                }
            }
        }
        // Only an explicit false disables booking; a null active flag leaves the button usable.
        if (activity.service!!.serviceDetail.active == false) {
            val btnBook = activity.findViewById(R.id.button_book) as Button
            btnBook.isEnabled = false
            val tvWarning = activity.findViewById(R.id.tv_unbookable_warning) as TextView
            tvWarning.visibility = View.VISIBLE
            val ownerId = activity.ownerUserId
            val userId = activity.sessionUserId
            // A null session user never matches the owner, so a logged-out viewer sees the generic
            // warning. The owner viewing their own service instead sees not_allowed_book_own and
            // has chat hidden.
            if (userId != null && ownerId == userId) {
                val tvUnbookable = activity.findViewById(R.id.tv_unbookable_warning) as TextView
                tvUnbookable.setText(R.string.not_allowed_book_own)
                val tvChat = activity.findViewById(R.id.tv_chat) as TextView
                tvChat.visibility = View.GONE
            }
            // The book button is also made non-clickable and grayed, on top of being disabled.
            activity.findViewById<Button>(R.id.button_book).isClickable = false
            activity.findViewById<Button>(R.id.button_book).setBackgroundResource(
                R.color.grayLight
            )
        }
    }
}
