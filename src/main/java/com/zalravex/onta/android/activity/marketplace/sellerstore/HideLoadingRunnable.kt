/*
 * Ends the withdraw screen's loading state when run: it looks up the activity's refresh layout and
 * panel and passes them to showLoading with false.
 */
package com.zalravex.onta.android.activity.marketplace.sellerstore

import android.support.v4.widget.SwipeRefreshLayout
import android.widget.FrameLayout

import id.code.onta.android.R

internal class HideLoadingRunnable(private val userId: Long, private val activity: WithdrawMoneyActivity, private val amount: String) : Runnable {
    override fun run() {
        val swipeRefreshLayout = activity.findViewById<SwipeRefreshLayout>(R.id.sr_withdraw_money)
        val flPanel =
            activity.findViewById<FrameLayout>(R.id.fl_withdraw_money)
        activity.showLoading(swipeRefreshLayout, flPanel, false)
    }
}
