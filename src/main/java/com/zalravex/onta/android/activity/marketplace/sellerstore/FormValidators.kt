package com.zalravex.onta.android.activity.marketplace.sellerstore

import android.content.Context
import com.rengwuxian.materialedittext.MaterialEditText
import id.code.onta.android.R

/**
 * Sets the field's error, formatted with its floating label, and returns false for blank text. A
 * passing check leaves any earlier error in place.
 */
fun MaterialEditText.validateRequired(context: Context) : Boolean {
    return when {
        this.text.isBlank() -> {
            this.error = context.getString(R.string.invalid, floatingLabelText)
            false
        }
        else -> true
    }
}

/**
 * Blank is checked first so toInt() never sees empty text. Zero gets its own message.
 */
fun MaterialEditText.validateNonZeroNumber(context: Context) : Boolean {
    return when {
        this.text.isBlank() -> {
            this.error = context.getString(R.string.invalid, floatingLabelText)
            false
        }
        this.text.toString().toInt() == 0 -> {
            this.error = context.getString(R.string.invalid_zero, floatingLabelText)
            false
        }
        else -> true
    }
}
