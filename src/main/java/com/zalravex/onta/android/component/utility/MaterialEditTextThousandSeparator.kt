/*
 * Gives a MaterialEditText comma thousand grouping as the user types. A single TextWatcher, added
 * in init, removes itself and strips commas. It parses the remaining text as a Double and formats
 * it with ',' as the grouping separator. It then writes the result back, puts the cursor at the
 * end, passes the result to listener, and adds itself again. Parse failures leave the text
 * unchanged.
 */
package com.zalravex.onta.android.component.utility

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet

import com.rengwuxian.materialedittext.MaterialEditText

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

class MaterialEditTextThousandSeparator(context: Context, attrs: AttributeSet) : MaterialEditText(context, attrs) {
    interface FormattedListener {
        fun onFormatted(formatted: String)
    }

    /**
     * Optional callback that gets the formatted text after each successful rewrite. A failed parse
     * or a null value means no call.
     */
    var listener: FormattedListener? = null

    init {
        this.addTextChangedListener(createTextWatcher())
    }

    private fun createTextWatcher(): TextWatcher {
        return object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            /**
             * Commas are stripped before parsing, so text the watcher has already formatted, such
             * as "12,345", parses again as 12345 on the next edit.
             */
            override fun afterTextChanged(s: Editable) {
                // Detach while rewriting the text so setText does not re-enter this watcher
                val textWatcher: TextWatcher = this
                this@MaterialEditTextThousandSeparator.removeTextChangedListener(textWatcher)
                try {
                    var originalString = s.toString()

                    // Now replace all manually entered commas
                    if (originalString != null && originalString.contains(",")) {
                        originalString = originalString.replace(",", "")
                    }
                    // An empty field or non-numeric input throws NumberFormatException here, so
                    // nothing after this line in the try block runs.
                    val longval: Double? = originalString?.toDouble()

                    if (longval != null) {
                        val formatter = DecimalFormat()
                        val dfs = DecimalFormatSymbols()
                        dfs.groupingSeparator = ','
                        formatter.decimalFormatSymbols = dfs
                        val formatedString = formatter.format(longval)

                        //setting text after format to MaterialEditText
                        this@MaterialEditTextThousandSeparator.setText(formatedString)
                        // setText replaces the whole content, so the cursor is moved after the
                        // last character to let typing continue at the end.
                        this@MaterialEditTextThousandSeparator.setSelection(this@MaterialEditTextThousandSeparator.text.length)

                        listener?.onFormatted(formatedString)
                    }


                } catch (nfe: NumberFormatException) {
                    nfe.printStackTrace()
                }

                // The watcher is reattached on both the success path and the caught-failure path;
                // if this line were skipped, later edits would not be formatted.
                this@MaterialEditTextThousandSeparator.addTextChangedListener(textWatcher)
            }
        }
    }
}
