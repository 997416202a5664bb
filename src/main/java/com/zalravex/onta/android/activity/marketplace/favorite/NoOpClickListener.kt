/*
 * A click listener that ignores every click.
 */
package com.zalravex.onta.android.activity.marketplace.favorite

import android.view.View

/**
 * Set on views so that a listener a recycled row had attached no longer fires.
 */
object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
