/*
 * Volley error listener that ignores the error and runs no code in response.
 */
package com.zalravex.onta.android.activity.marketplace.servicedetail

import com.android.volley.Response
import com.android.volley.VolleyError

internal object SilentErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError?) {
        // NOP
    }
}
