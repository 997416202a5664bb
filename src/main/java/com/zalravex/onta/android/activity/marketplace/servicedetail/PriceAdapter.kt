/*
 * Shows one row per price entry, with the entry's name as the title. The value is a free label, a
 * not-available label, or the code formatted by formatRupiahPlain, chosen from the entry's code
 * and visible fields.
 */
package com.zalravex.onta.android.activity.marketplace.servicedetail

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalravex.onta.android.dialog.Formatter
import com.zalravex.onta.common.models.Location2
import id.code.onta.android.R

/**
 * priceList may be reassigned, but the adapter sends no notify call of its own, so whoever swaps
 * it has to send one.
 */
class PriceAdapter( var priceList: List<Location2>,
                    val context: Context) : RecyclerView.Adapter<PriceAdapter.PriceViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PriceViewHolder {
        return PriceViewHolder (LayoutInflater.from(parent.context).inflate(R.layout.activity_pricing_item, parent, false))
    }

    override fun getItemCount(): Int {
        return priceList.size
    }

    override fun onBindViewHolder(holder: PriceViewHolder, position: Int){
            holder.bindPrice(priceList.get(position))
    }

    inner class PriceViewHolder(view : View) : RecyclerView.ViewHolder(view) {
        fun bindPrice(priceModel: Location2) {
            itemView.findViewById<TextView>(R.id.tv_price_title).text = priceModel.name
            // The free label needs both visible exactly true and code "0". A "0" whose visible
            // is false or null is formatted as a normal price.
            if(priceModel.visible == true && priceModel.code.equals("0")){
                itemView.findViewById<TextView>(R.id.tv_price_value).text = context.getString(R.string.free_service_price)
            }else{
                // Only an exactly empty code string shows the not-available label. Every other
                // code, including a "0" the free check turned down, goes to formatRupiahPlain.
                if(priceModel.code == ""){
                    itemView.findViewById<TextView>(R.id.tv_price_value).text = context.getString(R.string.service_not_available)
                } else {
                    itemView.findViewById<TextView>(R.id.tv_price_value).text = Formatter.getInstance().formatRupiahPlain(priceModel.code)
                }
            }
        }
    }
}
