/*
 * Lists bank accounts in a RecyclerView, with one inflated row per list entry that shows the
 * address and name. The entry whose isPrimary flag is set gets "(selected)" appended. Taps on the
 * row, the edit icon and the delete icon all go to the BankAccountClickListener given to the
 * constructor, which decides what each one does. Whoever changes the public bankAccounts list must
 * notify the adapter, while clearSelection resets every flag and rebinds all rows itself.
 */
package com.zalravex.onta.android.activity.marketplace.sellerstore

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.zalravex.onta.android.model.BankAccountImpl

import id.code.onta.android.R

class BankAccountAdapter(
        var bankAccounts: MutableList<BankAccountImpl>,
        private val onItemClickListener: BankAccountClickListener,
        private val context: Context) : RecyclerView.Adapter<BankAccountAdapter.BankAccountViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BankAccountViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.activity_withdraw_money_item, parent, false)
        return BankAccountViewHolder(view)
    }

    override fun getItemCount(): Int {
        return this.bankAccounts.size
    }

    override fun onBindViewHolder(holder: BankAccountViewHolder, position: Int) {
        // Row count and binding both index bankAccounts directly, so the list and the shown rows
        // agree only after a notify call.
        holder.bind(this.bankAccounts[position], onItemClickListener, position)
    }

    fun clearSelection() {
        // Clears isPrimary on every entry, so no row shows "(selected)" after the full rebind
        // below.
        this.bankAccounts.forEach { it.isPrimary = false }
        notifyDataSetChanged()
    }

    inner class BankAccountViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(bankAccountImpl: BankAccountImpl, onItemClickListener: BankAccountClickListener, position: Int) {
            // Listeners are set again on every bind, replacing those a recycled row held for its
            // previous account, and capture the position as of this bind.
            itemView.setOnClickListener { onItemClickListener.onItemClick(bankAccountImpl, position) }
            (itemView.findViewById(R.id.tv_bank_name) as TextView).text =
                    if (bankAccountImpl.isPrimary) "${bankAccountImpl.address} ${bankAccountImpl.name} (selected)"
                    else "${bankAccountImpl.address} ${bankAccountImpl.name}"
            (itemView.findViewById(R.id.iv_edit) as ImageView).setOnClickListener { onItemClickListener.onEditClick(bankAccountImpl) }
            (itemView.findViewById(R.id.iv_delete) as ImageView).setOnClickListener { onItemClickListener.onDeleteClick(bankAccountImpl, position) }
        }
    }

    interface BankAccountClickListener {
        fun onItemClick(bankAccount: BankAccountImpl, position: Int)
        fun onEditClick(bankAccount: BankAccountImpl)
        fun onDeleteClick(bankAccount: BankAccountImpl, position: Int)
    }
}
