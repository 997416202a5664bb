package com.zalravex.onta.android.dialog

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A text watcher class that formats numeric input with thousands separators
 */
open class CurrencyTextWatcher(private val editText: EditText) : TextWatcher {
    private var hasTrailingDot = AtomicBoolean(false)

    override fun beforeTextChanged(sequence: CharSequence, start: Int, before: Int, after: Int)  {
        // un-implemented
    }

    override fun afterTextChanged(editable: Editable) {
        // Removing the listener first keeps the setText below from firing this callback again; it
        // is re-added at the end.
        editText.removeTextChangedListener(this)

        val sequence = editable.toString()
        val length = sequence.length
        if (length != 0) {
            val strippedSequence = sequence
            val count = strippedSequence.count { c -> c == '.' }

            // This is set whenever the text has exactly one dot, because DecimalFormat drops a
            // bare trailing point. With "1234." the output is "1,234" plus ".".
            hasTrailingDot.set(sequence.contains(".") && count == 1)
        } else {
            hasTrailingDot.set(false)
        }

        var tempEditable = ""

        if (editable.isNotEmpty()) {
            tempEditable = formatThousands(editable)
        }

        var formatted = tempEditable + if (hasTrailingDot.get()) "." else ""
        // For "12.5" the formatter keeps the fraction, so adding the dot would give "12.5."; the
        // extra dot is dropped here.
        if (formatted.count { c -> c == '.' } > 1)
            formatted = tempEditable

        // Push the changes back into the field
        // and add back the listener. Place the selection point back
        // at the end of the string
        editText.setText(formatted)
        // The caret always moves to the end, even after an edit in the middle.
        editText.setSelection(formatted.length)
        editText.addTextChangedListener(this)
    }

    override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, after: Int) {
        // un-implemented
    }

    companion object {

        /**
         * Include thousands separators
         *
         * @param s The original input field text
         * @return Formatted text
         */
        fun formatThousands(s: Editable): String {
            // Transform the original input to a string without separators
            val numberWithoutSeparators = stripCommas(s.toString())
            // Transform the string to a double value; text that is not a number is left as it is
            val value = numberWithoutSeparators.toDoubleOrNull() ?: return s.toString()
            // Zeros the user typed after the point are kept, up to two
            val fractionDigits = numberWithoutSeparators.substringAfter('.', "").length

            // Create a formatter object
            val formatter = DecimalFormat()
            // Set the separators
            val symbols = DecimalFormatSymbols()
            // The separators are fixed, not taken from the locale, so that stripCommas can undo
            // them; 1234.567 formats as "1,234.57".
            symbols.groupingSeparator = ','
            symbols.decimalSeparator = '.'
            formatter.decimalFormatSymbols = symbols
            // At most two decimals are kept, rounded.
            formatter.maximumFractionDigits = 2
            formatter.minimumFractionDigits = minOf(fractionDigits, 2)
            formatter.isGroupingUsed = true

            // Format the values for display
            return formatter.format(value)
        }

        /**
         * Remove thousands separators from the string
         */
        fun stripCommas(string: String): String {
            // Only commas are removed. After this, the text must parse as a number to be
            // formatted.
            return if (string.contains(",")) {
                string.replace(",", "", false)
            } else string
        }
    }
}
