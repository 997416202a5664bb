/*
 * Builds one price breakdown from two lists, with pricelist rows first and addonList rows after
 * them, each showing a title with a count and a rupiah total. A base price multiplies its own
 * amount by its quantity. An addon multiplies its amount by the count from getPaxCount, which
 * depends on bookingType. A missing amount leaves the total null, and that null goes straight to
 * formatRupiah.
 */
package com.zalravex.onta.android.activity.marketplace.servicedetail.booking.bookingformreview

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalravex.onta.android.dialog.BookingTypes
import com.zalravex.onta.android.dialog.Formatter
import com.zalravex.onta.android.model.PriceModelImpl
import id.code.onta.android.R

class PriceDetailAdapter(
    var pricelist: MutableList<PriceModelImpl>,
    var addonList: MutableList<PriceModelImpl>,
    val bookingType: Int
) : RecyclerView.Adapter<PriceDetailAdapter.PriceDetailViewHolder>() {

    lateinit var context: Context

    /**
     * Create view holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PriceDetailViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.activity_booking_form_review_price_detail_item, parent, false)
        context = parent.context

        return PriceDetailViewHolder(itemView)
    }

    /**
     * Get count.
     */
    override
    /**
     * Both lists share one sequence of rows, e.g. 2 prices and 3 addons give 5 rows.
     */
    fun getItemCount(): Int = pricelist.size + addonList.size

    /**
     * Bind viewholder.
     */
    override
    fun onBindViewHolder(holder: PriceDetailAdapter.PriceDetailViewHolder, position: Int) {
        // Positions past the last price index map into addonList: with 2 prices, position 3
        // becomes addon index 1.
        if (position > pricelist.size - 1) {
            holder.bindAddon(addonList[position - pricelist.size])
        } else {
            holder.bindPrice(pricelist[position])
        }
    }

    /**
     * ViewHolder class.
     */
    inner class PriceDetailViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * Bind price model.
         */
        fun bindPrice(price: PriceModelImpl) {
            itemView.findViewById<TextView>(R.id.tv_price_detail_item_title)
                .text = context.getString(
                R.string.price_detail_item_title,
                price.name, price.quantity
            )
            val totalPrice = if (price.amount == null) {
                null
            } else {
                // Both factors are widened to Long before multiplying, so the product is computed
                // in Long, e.g. 150000 times 3 gives 450000.
                price.amount!!.toLong() * price.quantity.toLong()
            }
            itemView.findViewById<TextView>(R.id.tv_price_detail_item_price)
                .text = Formatter.getInstance()
                .formatRupiah(totalPrice)
        }

        /**
         * Bind price addon.
         */
        fun bindAddon(addon: PriceModelImpl) {
            itemView.findViewById<TextView>(R.id.tv_price_detail_item_title)
                .text = context.getString(
                R.string.price_detail_item_title,
                addon.name, getPaxCount()
            )
            val totalPrice = if (addon.amount == null) {
                null
            } else {
                // The title above uses the same getPaxCount value, so the count shown and the
                // total agree.
                addon.amount!!.toLong() * getPaxCount().toLong()
            }
            itemView.findViewById<TextView>(R.id.tv_price_detail_item_price)
                .text = Formatter.getInstance()
                .formatRupiah(totalPrice)
        }

        /**
         * Get pax count: 1 for ticket and transport bookings, otherwise the summed addon quantities.
         */
        fun getPaxCount(): Int {
            var count = 0
            // Ticket and transport types count 1. Any other type sums every addon's quantity, e.g.
            // quantities 2 and 1 give 3, so an addon of 50000 totals 150000. An empty addonList
            // gives 0.
            if (BookingTypes.ticketTypes().contains(bookingType) || BookingTypes.transportTypes().contains(bookingType)) {
                count++
            } else {
                addonList.forEach {
                    count += it.quantity
                }
            }

            return count
        }
    }
}
