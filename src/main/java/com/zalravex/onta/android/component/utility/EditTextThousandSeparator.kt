/*
 * Reformats the field's number with comma grouping after each edit. The TextWatcher added in init
 * detaches itself, strips commas, parses the text as a Double, writes the formatted value back
 * with the cursor at the end, reports it to listener, and then reattaches itself. Text that does
 * not parse is left as typed.
 */
package com.zalravex.onta.android.component.utility

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

class EditTextThousandSeparator(context: Context, attrs: AttributeSet) : AppCompatEditText(context, attrs) {
    interface FormattedListener {
        fun onFormatted(formatted: String)
    }

    /**
     * Gets each formatted string. It is not called when parsing fails, and nothing is reported
     * while it is null.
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
             * Example, if the default pattern groups by three: typing "1,2345" becomes "12345"
             * after the strip and is shown as "12,345".
             */
            override fun afterTextChanged(s: Editable) {
                // Detach while rewriting the text so setText does not re-enter this watcher
                val textWatcher: TextWatcher = this
                this@EditTextThousandSeparator.removeTextChangedListener(textWatcher)
                try {
                    var originalString = s.toString()

                    // Now replace all manually entered commas
                    if (originalString != null && originalString.contains(",")) {
                        originalString = originalString.replace(",", "")
                    }
                    // This throws NumberFormatException for empty or non-numeric text, for example
                    // once the user clears the field, and that skips the formatting block.
                    val longval: Double? = originalString?.toDouble()

                    if (longval != null) {
                        val formatter = DecimalFormat()
                        val dfs = DecimalFormatSymbols()
                        // Only the grouping separator is set here; the pattern and the decimal
                        // separator come from the default locale.
                        dfs.groupingSeparator = ','
                        formatter.decimalFormatSymbols = dfs
                        val formatedString = formatter.format(longval)

                        //setting text after format to EditText
                        this@EditTextThousandSeparator.setText(formatedString)
                        this@EditTextThousandSeparator.setSelection(this@EditTextThousandSeparator.text.length)

                        listener?.onFormatted(formatedString)
                    }


                } catch (nfe: NumberFormatException) {
                    nfe.printStackTrace()
                }

                // This sits after the try/catch, so the watcher is reattached whether parsing
                // succeeded or failed; without it no later edit would be formatted.
                this@EditTextThousandSeparator.addTextChangedListener(textWatcher)
            }
        }
    }
}
