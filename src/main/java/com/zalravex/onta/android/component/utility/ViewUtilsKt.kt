/*
 * View extensions that show a short snackbar anchored on the view and that show or hide the view.
 */
package com.zalravex.onta.android.component.utility

import android.support.design.widget.Snackbar
import android.view.View

fun View.showSnackbar(message: String) {
    Snackbar.make(this, message, Snackbar.LENGTH_SHORT).show()
}

/**
 * Hiding uses GONE, so the view also gives up its layout space.
 */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}
