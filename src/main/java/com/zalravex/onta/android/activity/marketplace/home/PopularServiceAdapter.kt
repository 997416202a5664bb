/*
 * Shows a list of services as RecyclerView cards, each with an image, the service name, its
 * provider and a price, and reports taps on a card to the given listener. onBindViewHolder passes
 * each item and the listener to the inner holder, which uses the outer context for Glide, string
 * resources and currency formatting. The service's currency field is treated as the discounted
 * price and description as the regular price.
 */
package com.zalravex.onta.android.activity.marketplace.home

import android.content.Context
import android.graphics.Paint
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.zalravex.onta.android.dialog.Formatter
import com.zalravex.onta.android.network.responses.responseModels.ServiceResponseModelImpl
import id.code.onta.android.R

class PopularServiceAdapter(
    var serviceList: List<ServiceResponseModelImpl>,
    private val onItemClickListener: OnServiceClickListener,
    val context: Context
) :
    RecyclerView.Adapter<PopularServiceAdapter.PopularViewHolder>() {

    /**
     * Inflates against the parent so the row gets proper layout params, while leaving attachment
     * to the RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PopularViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_home_marketplace_popular_item, parent, false)
        return PopularViewHolder(v)
    }

    override fun getItemCount(): Int = serviceList.size

    override fun onBindViewHolder(holder: PopularViewHolder, position: Int) {
        holder.bindService(serviceList[position], onItemClickListener)
    }

    /**
     * Inner so bindService can reach the adapter's context.
     */
    inner class PopularViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindService(serviceModelImpl: ServiceResponseModelImpl, onItemClickListener: OnServiceClickListener) {
            // the first non-empty entry is used as the service image
            var url = ""
            // Scans images in order and takes the comment of the first entry that is neither null
            // nor empty; if none qualifies, url stays the empty string.
            serviceModelImpl.images.run {
                for (rating in this) {
                    val imageUrl = rating.comment
                    if (!imageUrl.isNullOrEmpty()) {
                        url = imageUrl
                        break
                    }
                }
            }
            Glide.with(context)
                .load(url)
                .fitCenter()
                .into(itemView.findViewById<ImageView>(R.id.iv_service))
            itemView.findViewById<TextView>(R.id.tv_service_title).text = serviceModelImpl.service.name
            itemView.findViewById<TextView>(R.id.tv_service_provider).text =
                context.getString(R.string.service_provider, serviceModelImpl.provider)

            Log.d("discprice", "title: ${serviceModelImpl.service.name}\n real: ${serviceModelImpl.service.description}, discPrice: ${serviceModelImpl.service.currency}")
            val discPrice = serviceModelImpl.service.currency
            // A null, empty or "0" value means no discount; with currency 50000 and description
            // 75000, tv_price shows the formatted 75000 struck out and tv_discount_price shows
            // 50000.
            if (discPrice.isNullOrEmpty() || discPrice == "0") {
                // Without a discount the regular price (description) is shown in the discount slot and
                // the struck-out view is hidden.
                itemView.findViewById<TextView>(R.id.tv_price).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_discount_price).text =
                    Formatter.getInstance().formatCurrency(serviceModelImpl.service.description)
            } else {
                itemView.findViewById<TextView>(R.id.tv_price).text =
                    Formatter.getInstance().formatCurrency(serviceModelImpl.service.description)
                // Strike-through is added to the existing paint flags rather than replacing them.
                itemView.findViewById<TextView>(R.id.tv_price).paintFlags =
                    itemView.findViewById<TextView>(R.id.tv_price).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                // Visibility is restored here because a recycled holder may have been hidden by an
                // earlier bind without a discount.
                itemView.findViewById<TextView>(R.id.tv_price).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_discount_price).text =
                    Formatter.getInstance().formatCurrency(serviceModelImpl.service.currency)
            }

            // The click listener is replaced on every bind, so a recycled row reports the service
            // it currently shows.
            itemView.setOnClickListener {
                serviceModelImpl.run {
                    val serviceId = service.listingId
                    // Rows whose listingId is null ignore taps; otherwise the id goes to
                    // onPopularServiceClick.
                    serviceId?.run {
                        onItemClickListener.onPopularServiceClick(this)
                    }
                }
            }
        }
    }

    /**
     * Receives the value of service.listingId for the tapped row.
     */
    interface OnServiceClickListener {
        fun onPopularServiceClick(serviceId: Long)
    }
}
