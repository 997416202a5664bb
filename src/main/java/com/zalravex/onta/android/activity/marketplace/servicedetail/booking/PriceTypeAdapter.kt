/*
 * Binds price models to rows and edits those same models in place as the user counts or types, so
 * whoever holds the list reads the results from the models or through getPrices. One rowType,
 * given at construction, is used for every row. onCreateViewHolder picks the holder from it, and
 * onBindViewHolder dispatches on the holder's class. No edit notifies the adapter; each holder
 * updates its own views.
 */
package com.zalravex.onta.android.activity.marketplace.servicedetail.booking

import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.zalravex.onta.android.component.utility.MaterialEditTextThousandSeparator
import com.zalravex.onta.android.component.utility.removeCommas
import com.zalravex.onta.android.dialog.Formatter
import com.zalravex.onta.android.model.PriceModelImpl
import id.code.onta.android.R

/**
 * One row per price type of a service. Row type 0 (the booking form) picks how many of each price
 * the traveller books, in the price's quantity. Row type 1 (the seller's service form) takes the
 * seller's amount for each price; a row the form marked as missing (isSelected) shows an error until
 * the amount is typed again.
 */
class PriceTypeAdapter(prices: List<PriceModelImpl>, private val rowType: Int = 0) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced only through setPrices, which does not notify the adapter, so refreshing the list
     * is left to the caller.
     */
    var items: List<PriceModelImpl> = prices
        private set

    fun getPrices(): List<PriceModelImpl> = items

    fun setPrices(prices: List<PriceModelImpl>) {
        items = prices
    }

    /**
     * The same type for every position, so one list never mixes row kinds.
     */
    override fun getItemViewType(position: Int): Int = rowType

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Type 1 gives the amount row; any other value, 0 included, gives the quantity row.
        return if (viewType == 1) {
            AmountViewHolder(inflater.inflate(R.layout.activity_create_service_price_item, parent, false))
        } else {
            QuantityViewHolder(inflater.inflate(R.layout.activity_booking_form_price_item, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is AmountViewHolder -> holder.bind(items[position])
            is QuantityViewHolder -> holder.bind(items[position])
        }
    }

    /** A price the traveller counts with minus and plus; the count never goes below 0. */
    inner class QuantityViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title = view.findViewById<TextView>(R.id.tv_price_type_title)
        private val value = view.findViewById<TextView>(R.id.tv_price_type_value)
        private val quantity = view.findViewById<TextView>(R.id.tv_price_type_quantity)
        private val minus = view.findViewById<Button>(R.id.button_price_type_minus)
        private val plus = view.findViewById<Button>(R.id.button_price_type_plus)

        fun bind(price: PriceModelImpl) {
            title.text = price.name
            value.text = Formatter.getInstance().formatCurrency(price.amount)
            quantity.text = price.quantity.toString()
            // The listeners are set again on each bind, so a recycled row changes the price bound
            // now; the count is shown by hand because the adapter is not notified. With quantity
            // 0, minus leaves it at 0.
            minus.setOnClickListener {
                if (price.quantity > 0) price.quantity--
                quantity.text = price.quantity.toString()
            }
            plus.setOnClickListener {
                price.quantity++
                quantity.text = price.quantity.toString()
            }
        }
    }

    /** A price the seller types; the amount is kept without its thousand separators. */
    inner class AmountViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title = view.findViewById<TextView>(R.id.tv_price_type_title)
        private val amount = view.findViewById<MaterialEditTextThousandSeparator>(R.id.met_price_type_amount)
        private var price: PriceModelImpl? = null

        /**
         * One watcher for the holder's life, added here rather than in bind so rebinding doesn't
         * stack watchers; it writes into whichever price is bound at the time.
         */
        init {
            amount.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    val bound = price ?: return
                    val typed = s.toString().removeCommas()
                    // The field redraws its text with separators, which fires this again.
                    // Comparing without commas makes that pass, or a rebind with the same amount,
                    // change nothing. Typing 1500 first stores "1500", then the redraw to "1,500"
                    // compares equal and returns.
                    if (typed == bound.amount.orEmpty()) return
                    bound.amount = typed
                    // A real edit clears the missing mark and its error.
                    bound.isSelected = false
                    amount.error = null
                }
            })
        }

        fun bind(price: PriceModelImpl) {
            // Unset while binding, so the setText below returns early in the watcher instead of
            // writing into the old or the new price.
            this.price = null
            title.text = price.name
            // Set only when the stripped text differs, so an equal amount keeps the field's
            // current text and cursor.
            if (amount.text.toString().removeCommas() != price.amount.orEmpty()) amount.setText(price.amount.orEmpty())
            // The error text names the price the form marked as missing.
            amount.error = if (price.isSelected)
                itemView.context.getString(R.string.invalid, price.name) else null
            this.price = price
        }
    }
}
