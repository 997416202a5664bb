/*
 * Turns amounts into Indonesian rupiah text, millisecond and Date values into date strings, and an
 * "Included/Excluded" description into styled HTML. The currency variants all go through
 * formatCurrency(Long?). They differ only in how they parse input and how they rewrite the
 * currency symbol. One shared instance is exposed through the companion.
 */
package com.zalravex.onta.android.dialog

import android.text.Spanned
import java.text.NumberFormat
import java.util.Currency
import java.util.Date
import java.util.Locale

class Formatter {

    fun formatCurrency(value: Long?): String {
        val format: NumberFormat = NumberFormat.getCurrencyInstance(Locale("in", "ID"))
        format.isParseIntegerOnly = true
        format.maximumFractionDigits = 0
        format.currency = Currency.getInstance("IDR")
        // A null amount is formatted as zero, and with no fraction digits the result is a
        // whole-rupiah string.
        return format.format(value ?: 0L)
    }

    fun formatCurrency(value: Double?): String {
        // The fraction is dropped, as for text amounts.
        return formatCurrency(value?.toLong()).replace("IDR", "IDR ").replace("Rp", "IDR ")
    }

    fun formatRupiah(value: Long?): String {
        return formatCurrency(value).replace("IDR", "IDR ").replace("Rp", "IDR ")
    }

    fun formatCurrency(value: String?): String {
        return try {
            // "1500.75" becomes 1500, and a null string formats as zero. Non-numeric text is
            // returned unchanged by the catch.
            formatCurrency(value?.toDouble()?.toLong()).replace("IDR", "IDR ").replace("Rp", "IDR ")
        } catch (exception: NumberFormatException) {
            value?:"0"
        }
    }

    fun formatRupiahPlain(value: String?): String {
        return try {
            // toLong accepts only whole numbers, so "1500.5" is returned as typed. Here the symbol
            // is removed rather than spaced.
            formatCurrency(value?.toLong()).replace("IDR", "").replace("Rp", "")
        } catch (exception: NumberFormatException) {
            value?:"0"
        }
    }

    fun formatDate(calendar: Date): String {
        // Month names follow the device's default locale, and the default time zone applies.
        val dateFormat = java.text.SimpleDateFormat("dd MMMM yyyy")
        return dateFormat.format(calendar).toString()
    }

    fun formatDate(date: Long): String {
        val dateFormat = java.text.SimpleDateFormat("dd MMMM yyyy")
        return dateFormat.format(Date(date)).toString()
    }

    fun formatDateTime(date: Long): String {
        val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm")
        return dateFormat.format(Date(date)).toString()
    }

    @Suppress("DEPRECATION")
    fun formatDescription(description: String): Spanned {
        var formatted = description
        try {
            // Without the Excluded marker, temp[1] throws and the catch leaves the text as given.
            // Only the newline-to-break step and HTML parsing then apply.
            val temp = formatted.split("\n\nExcluded: \n")
            formatted = "<b>Included:</b><br>" + temp[0].replace("Included: \n", "") + "<br><br>" +
                    "<b>Excluded:</b><br>" + temp[1]
        } catch (exception: Exception) {
            // do nothing
        }
        formatted = formatted.replace("\n", "<br>", true)
        val result: Spanned
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
            result = android.text.Html.fromHtml(formatted)
        } else {
            result = android.text.Html.fromHtml(formatted,
                    android.text.Html.FROM_HTML_MODE_LEGACY)
        }
        return result
    }

    companion object {
        @JvmField
        val instance: Formatter = Formatter()

        @JvmStatic
        fun getInstance(): Formatter {
            return instance
        }

        fun get(): Formatter = instance
    }
}
