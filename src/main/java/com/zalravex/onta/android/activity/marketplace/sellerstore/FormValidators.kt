/*
 * Checks a MaterialEditText and, when its text fails, sets an error on it built from the field's
 * floating label and returns false, so callers can run several checks and combine the results.
 */
package com.zalravex.onta.android.activity.marketplace.sellerstore

import android.content.Context
import com.rengwuxian.materialedittext.MaterialEditText
import id.code.onta.android.R

fun validateRequired(input: MaterialEditText, context: Context) : Boolean {
    return when {
        input.text.isBlank() -> {
            input.error = context.getString(R.string.invalid, input.floatingLabelText)
            false
        }
        else -> true
    }
}

/**
 * Blank text fails with the same message as validateRequired. Otherwise the text is parsed with
 * toInt, so it must hold a plain integer, and 0 gets its own message. For example "007" parses to
 * 7 and passes.
 */
fun validateNonZeroNumber(input: MaterialEditText, context: Context) : Boolean {
    return when {
        input.text.isBlank() -> {
            input.error = context.getString(R.string.invalid, input.floatingLabelText)
            false
        }
        input.text.toString().toInt() == 0 -> {
            input.error = context.getString(R.string.invalid_zero, input.floatingLabelText)
            false
        }
        else -> true
    }
}
