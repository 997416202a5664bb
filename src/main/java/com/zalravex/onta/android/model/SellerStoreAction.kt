/*
 * Pairs an icon resource id and a name with an optional action.
 */
package com.zalravex.onta.android.model

data class SellerStoreAction(
    val logo:Int,
    val name:String,
    val runnable: Runnable?):Model()
