/*
 * A dialog button listener whose onClick does nothing, leaving the button to the dialog's default
 * handling.
 */
package com.zalravex.onta.android.activity.marketplace.sellerstore.createservice

import android.content.DialogInterface

object NoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {

    }
}
