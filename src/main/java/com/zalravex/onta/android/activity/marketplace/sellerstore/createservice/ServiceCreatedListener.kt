/*
 * A Volley listener that wraps the JSON reply in an ActionResponse. It passes that response, along
 * with a success callback, to the activity's commonSuccessApiHandler. The callback shows a toast
 * that the service was created, hides the progress dialog, sets RESULT_OK and finishes the
 * activity.
 */
package com.zalravex.onta.android.activity.marketplace.sellerstore.createservice

import android.app.Activity
import com.android.volley.Response
import com.zalravex.onta.android.component.utility.showLongToast
import com.zalravex.onta.android.network.responses.ActionResponse
import com.zalravex.onta.common.networks.responses.BaseResponse
import org.json.JSONObject

class ServiceCreatedListener<T : Any>(private val activity: CreateServiceActivity) : Response.Listener<JSONObject> {

    override fun onResponse(response: JSONObject?) {
        activity.handleResponse(ActionResponse(response!!))
    }

    private infix fun CreateServiceActivity.handleResponse(response: ActionResponse) {
        val onSuccess: (BaseResponse) -> Unit = { _ ->
            "Service successfully created!".showLongToast(this)
            progressDialog.hide()
            setResult(Activity.RESULT_OK)
            finish()
        }
        commonSuccessApiHandler(response, onSuccess)
    }
}
