/*
 * Shows the price entries passed in the "serviceDetail" extra as a vertical list through
 * PriceAdapter, after dropping entries that have no value.
 */
package com.zalravex.onta.android.activity.marketplace.servicedetail

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.zalravex.onta.android.activity.BaseActivity
import com.zalravex.onta.android.model.PriceModelImpl
import id.code.onta.android.R
import kotlinx.android.synthetic.main.activity_pricing.*

class PricingActivity : BaseActivity() {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pricing)

        // The list is read once, and the filter below runs only here, so the adapter holds only
        // the kept entries.
        val priceList = intent.extras.getParcelableArrayList<PriceModelImpl>("serviceDetail")

        rv_pricing.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Entries whose real value is "" or "0" are left out; any other value, such as "0.0", is
        // shown.
        rv_pricing.adapter = PriceAdapter(priceList
                .filter { it.realValue != "" && it.realValue != "0" }, this)
    }
}
