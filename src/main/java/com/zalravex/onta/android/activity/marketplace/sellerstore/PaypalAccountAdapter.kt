/*
 * Lists PayPal accounts in a RecyclerView, with one row per entry showing the email. "(selected)"
 * is appended when the entry's isVerified flag is set. Row taps and the edit and delete icons pass
 * the account to the PaypalAccountClickListener given to the constructor, which decides what
 * happens; taps and deletes also pass the position. Whoever changes the public paypalAccounts list
 * must notify the adapter, while clearSelection resets isVerified on every entry and rebinds all
 * rows itself.
 */
package com.zalravex.onta.android.activity.marketplace.sellerstore

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.zalravex.onta.android.model.PaypalAccountImpl

import id.code.onta.android.R

class PaypalAccountAdapter(
        var paypalAccounts: MutableList<PaypalAccountImpl>,
        private val onItemClickListener: PaypalAccountClickListener,
        private val context: Context) : RecyclerView.Adapter<PaypalAccountAdapter.PaypalAccountViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaypalAccountViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.activity_withdraw_money_paypal_item, parent, false)
        return PaypalAccountViewHolder(view)
    }

    override fun getItemCount(): Int {
        return this.paypalAccounts.size
    }

    override fun onBindViewHolder(holder: PaypalAccountViewHolder, position: Int) {
        holder.bind(this.paypalAccounts[position], onItemClickListener, position)
    }

    fun clearSelection() {
        // Only isVerified drives the "(selected)" suffix in bind, so resetting it on all entries
        // leaves no row marked.
        this.paypalAccounts.forEach { it.isVerified = false }
        notifyDataSetChanged()
    }

    inner class PaypalAccountViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(paypalAccountImpl: PaypalAccountImpl, onItemClickListener: PaypalAccountClickListener, position: Int) {
            // Listeners are reassigned on each bind, so a recycled row reports the account it now
            // shows, with the position as of this bind.
            itemView.setOnClickListener { onItemClickListener.onPaypalItemClick(paypalAccountImpl, position) }
            (itemView.findViewById(R.id.tv_paypal_email) as TextView).text =
                    if (paypalAccountImpl.isVerified) "${paypalAccountImpl.email} (selected)"
                    else "${paypalAccountImpl.email}"
            (itemView.findViewById(R.id.iv_edit_paypal) as ImageView).setOnClickListener { onItemClickListener.onPaypalEditClick(paypalAccountImpl) }
            (itemView.findViewById(R.id.iv_delete_paypal) as ImageView).setOnClickListener { onItemClickListener.onPaypalDeleteClick(paypalAccountImpl, position) }
        }
    }

    interface PaypalAccountClickListener {
        fun onPaypalItemClick(paypalAccount: PaypalAccountImpl, position: Int)
        fun onPaypalEditClick(paypalAccount: PaypalAccountImpl)
        fun onPaypalDeleteClick(paypalAccount: PaypalAccountImpl, position: Int)
    }
}
