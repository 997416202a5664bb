/*
 * Feeds a spinner with categories, showing each entry's category.name in its row. getCategory and
 * getItem return the model at a position, and getCategories returns the whole list passed in.
 */
package com.zalravex.onta.android.activity.marketplace.sellerstore.createservice

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.zalravex.onta.android.network.responses.responseModels.CategoryWithPricesResponseModelImpl
import id.code.onta.android.R

class CategorySpinnerAdapter(private var context: Context,
                                 private var categories: List<CategoryWithPricesResponseModelImpl>) : BaseAdapter() {

    fun getCategories() = categories

    override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
        // Every call inflates a new row, so the only text it shows is the name set below.
        val layout = android.view.LayoutInflater.from(context).inflate(R.layout.service_category_spinner_item, null);
        layout.findViewById<TextView>(R.id.tv_service_category).text = categories[position].category.name
        return layout
    }

    /**
     * getItem goes through getCategory, so both return the same model and fail the same way for a
     * position outside the list.
     */
    override fun getItem(position: Int): Any = getCategory(position)

    fun getCategory(position: Int): CategoryWithPricesResponseModelImpl = categories[position]

    override fun getItemId(position: Int): Long  = 0

    override fun getCount(): Int = categories.size
}
