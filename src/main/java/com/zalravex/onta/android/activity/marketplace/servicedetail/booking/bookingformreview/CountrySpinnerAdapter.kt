/*
 * Backs a spinner of countries: each row inflates the nationality item layout and shows the
 * Localization's country name. getItem returns the Localization at that position, so the caller
 * can read the chosen entry.
 */
package com.zalravex.onta.android.activity.marketplace.servicedetail.booking.bookingformreview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.zalravex.onta.common.models.Localization
import id.code.onta.android.R

class CountrySpinnerAdapter(
    private val context: Context,
    val countries: List<Localization>
) : BaseAdapter() {

    /**
     * Get country.
     */
    override
    fun getItem(position: Int) = getCountry(position)

    /**
     * Get item id.
     */
    override
    /**
     * Every row reports id 0, so the id does not tell rows apart; the position or getItem does.
     */
    fun getItemId(position: Int) = 0L

    /**
     * Set view UI.
     */
    override
    fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val customViewLayout = LayoutInflater.from(context)
            .inflate(R.layout.nationality_spinner_item, null)
        customViewLayout
            .findViewById<TextView>(R.id.tv_country_name)
            .text = countries[position].country

        return customViewLayout
    }

    /**
     * Get country.
     */
    fun getCountry(position: Int) = countries[position]

    /**
     * Get count.
     */
    override
    fun getCount(): Int = countries.size
}
