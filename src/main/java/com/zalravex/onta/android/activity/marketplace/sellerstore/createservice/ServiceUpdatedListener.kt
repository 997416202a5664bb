/*
 * A Volley listener that wraps the JSON reply in a NoContentResponse. It hands that response and a
 * success callback to the activity's commonSuccessApiHandler. The callback shows a toast that the
 * service was updated, hides the progress dialog and closes the activity with RESULT_OK.
 */
package com.zalravex.onta.android.activity.marketplace.sellerstore.createservice

import android.app.Activity
import com.android.volley.Response
import com.zalravex.onta.android.component.utility.showLongToast
import com.zalravex.onta.android.network.responses.NoContentResponse
import com.zalravex.onta.common.networks.responses.BaseResponse
import org.json.JSONObject

class ServiceUpdatedListener<T : Any>(private val activity: CreateServiceActivity) : Response.Listener<JSONObject> {

    override fun onResponse(response: JSONObject?) {
        activity.handleResponse(NoContentResponse(response!!))
    }

    private infix fun CreateServiceActivity.handleResponse(response: NoContentResponse) {
        // setResult comes before finish so that RESULT_OK is the result delivered to the activity
        // that started this one.
        val onSuccess: (BaseResponse) -> Unit = { _ ->
            "Service successfully updated!".showLongToast(this)
            progressDialog.hide()
            setResult(Activity.RESULT_OK)
            finish()
        }
        commonSuccessApiHandler(response, onSuccess)
    }
}
