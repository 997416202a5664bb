/*
 * Feeds a spinner with FilterOption vehicles and reuses the category spinner's row layout to show
 * each option's name. getItem returns the option at a position, and getVehicles returns the whole
 * list passed in.
 */
package com.zalravex.onta.android.activity.marketplace.sellerstore.createservice

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.zalravex.onta.common.networks.responses.entities.FilterOption
import id.code.onta.android.R

class VehicleSpinnerAdapter(private var context: Context,
                                private val vehicles: List<FilterOption>) : BaseAdapter() {
    fun getVehicles() = vehicles
    override fun getItem(position: Int): Any {
        return vehicles[position]
    }

    override fun getCount(): Int {
        return vehicles.size
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    /**
     * Every call inflates a new row and writes the option's name into the layout's
     * tv_service_category view, the same view CategorySpinnerAdapter fills with category names.
     */
    override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
        val layout = android.view.LayoutInflater.from(context).inflate(R.layout.service_category_spinner_item, null);
        layout.findViewById<TextView>(R.id.tv_service_category).text = vehicles[position].name
        return layout
    }
}
