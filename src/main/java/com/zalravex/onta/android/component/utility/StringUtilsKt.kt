/*
 * Extension helpers on String. Two of them show the string itself as a toast, one short and one
 * long. Another maps a tour-type key to a display label that may contain line breaks, and the last
 * strips commas.
 */
package com.zalravex.onta.android.component.utility

import android.content.Context
import android.widget.Toast

fun String.showShortToast(context: Context) {
    Toast.makeText(context, this, Toast.LENGTH_SHORT).show()
}

fun String.showLongToast(context: Context) {
    Toast.makeText(context, this, Toast.LENGTH_LONG).show()
}

/**
 * Any key not in the table comes back unchanged, so an unknown tour type is shown as its raw key.
 */
fun String.tourTypeLabel():String {
    return when(this) {
        "transportDriverGuide"->"Transport Rental \n with Driver Guide"
        "transportDriver"->"Transport Rental \nwith Driver"
        "transportRental"->"Transport Rental \n(Self Drive)"
        "virtualGuide"->"Virtual Guide"
        "tour"->"Tour"
        "adventureTour"->"Adventure Tour"
        "localGuide"->"Local Guide"
        "excursion"->"Excursion"
        else->this
    }
}

/**
 * Returns the same instance when there is no comma; for example "1,250,000" becomes "1250000".
 */
fun String.removeCommas()=if(this.contains(",")) this.replace(",","") else this
