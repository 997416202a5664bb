/*
 * Shows a message as a short Snackbar on this activity's view with the app's R.id.content id.
 */
package com.zalravex.onta.android.component.utility

import android.app.Activity
import android.support.design.widget.Snackbar
import android.view.View

import id.code.onta.android.R

fun Activity.showSnackbar(message: String) {
    val view: View = this.findViewById(R.id.content)
    view?.let {
        Snackbar.make(it, message, Snackbar.LENGTH_SHORT).show()
    }
}
