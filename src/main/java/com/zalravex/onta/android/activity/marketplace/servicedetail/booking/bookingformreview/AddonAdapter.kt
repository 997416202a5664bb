/*
 * Shows a list of price entries in one of two row layouts, chosen by layoutMode. In mode 0 each
 * row is a checkbox with a formatted price, and toggling it writes isOptional back into addonList
 * and then passes the row position to the listener. In any other mode a row shows only the name
 * and quantity. Binding reads a Context taken from the parent in onCreateViewHolder, so a holder
 * must be created before it is bound, which is the order RecyclerView uses.
 */
package com.zalravex.onta.android.activity.marketplace.servicedetail.booking.bookingformreview

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.zalravex.onta.android.dialog.BookingTypes
import com.zalravex.onta.android.dialog.Formatter
import com.zalravex.onta.android.model.PriceModelImpl
import id.code.onta.android.R

class AddonAdapter(
    val addonList: MutableList<PriceModelImpl>,
    /**
     * 0 inflates the booking review layout, any other value the payment confirmation layout.
     */
    private val layoutMode: Int = 0,
    private val bookingType: Int = 1,
    val listener: AddonSelectionListener? = null,
    val rowType: Int
) : RecyclerView.Adapter<AddonAdapter.AddonViewHolder>() {

    /**
     * Set on every onCreateViewHolder call and read by bindAddon and bindPrice for getString;
     * being lateinit, reading it before the first create throws.
     */
    lateinit var context: Context

    /**
     * Create view holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddonViewHolder {
        val itemView: View = if (layoutMode == 0) {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.activity_booking_form_review_addon_item, parent, false)
        } else {
            LayoutInflater.from(parent.context)
                .inflate(R.layout.activity_payment_confirmation_addon_item, parent, false)
        }
        context = parent.context

        return AddonViewHolder(itemView)
    }

    /**
     * Get item count.
     */
    override
    fun getItemCount(): Int = addonList.size

    /**
     * Bind view holder.
     */
    override
    fun onBindViewHolder(holder: AddonAdapter.AddonViewHolder, position: Int) {
        if (layoutMode == 0) {
            holder.bindAddon(addonList[position], position)
        } else {
            holder.bindPrice(addonList[position])
        }
    }

    /**
     * View holder class.
     */
    inner class AddonViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        fun bindAddon(
            priceModelImpl: PriceModelImpl,
            position: Int
        ) {
            itemView.findViewById<CheckBox>(R.id.tv_addon_title)
                .text = priceModelImpl.name
            // The old listener is detached first because holders are recycled: otherwise setting
            // isChecked below would fire the listener from an earlier position and overwrite that
            // item's isOptional.
            itemView.findViewById<CheckBox>(R.id.tv_addon_title)
                .setOnCheckedChangeListener(null)
            itemView.findViewById<CheckBox>(R.id.tv_addon_title)
                .isChecked = priceModelImpl.isOptional == true

            itemView.findViewById<TextView>(R.id.tv_addon_price)
                .text = if (BookingTypes.transportTypes().contains(rowType) || BookingTypes.ticketTypes().contains(rowType)) {
                Formatter.getInstance()
                    .formatCurrency(priceModelImpl.amount)
            } else {
                context.getString(
                    R.string.pax,
                    "${Formatter.getInstance()
                        .formatCurrency(priceModelImpl.amount)} /"
                )
            }

            // The lambda captures this bind's position. A toggle updates that entry's isOptional
            // in addonList before the listener is called, so a listener reading the list sees the
            // new state.
            itemView.findViewById<CheckBox>(R.id.tv_addon_title)
                .setOnCheckedChangeListener { _, isChecked ->
                    addonList[position].isOptional = isChecked
                    listener?.onAddonChecked(position)
                }
        }

        /**
         * Bind price.
         */
        fun bindPrice(price: PriceModelImpl) {
            // Fills the same title format PriceDetailAdapter uses, with the name and quantity;
            // only the title view is set in this mode.
            itemView.findViewById<TextView>(R.id.tv_title)
                .text = context.getString(
                R.string.price_detail_item_title,
                price.name, price.quantity
            )
        }
    }

    /**
     * Addon selection listener.
     */
    interface AddonSelectionListener {

        fun onAddonChecked(position: Int)
    }
}
