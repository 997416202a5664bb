/*
 * Volley error listener whose callback does nothing, so a failed request produces no reaction.
 */
package com.zalravex.onta.android.activity.marketplace.servicedetail

import com.android.volley.Response
import com.android.volley.VolleyError

internal object DismissErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
        // NOP
    }
}
