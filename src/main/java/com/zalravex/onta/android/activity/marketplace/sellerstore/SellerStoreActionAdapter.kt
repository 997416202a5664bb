/*
 * Shows a list of SellerStoreAction entries in a RecyclerView, each row an icon and a name, and
 * reports a tapped row's action to an ItemClickListener. onBindViewHolder hands the action at each
 * position to its view holder, which fills the row and wires the click. getItemCount follows the
 * list's size.
 */
package com.zalravex.onta.android.activity.marketplace.sellerstore

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zalravex.onta.android.model.SellerStoreAction
import id.code.onta.android.R

class SellerStoreActionAdapter(
    private var sellerStoreActions: List<SellerStoreAction>,
    private val itemClickListener: ItemClickListener,
    val context: Context) : RecyclerView.Adapter<SellerStoreActionAdapter.ActionViewHolder>() {

    override fun onBindViewHolder(holder: ActionViewHolder, position: Int) {
        holder.bind(sellerStoreActions[position], itemClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionViewHolder {
        return ActionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.fragment_seller_store_marketplace_action_item, parent, false))
    }

    override fun getItemCount(): Int {
        return sellerStoreActions.size
    }

    inner class ActionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Every bind looks up the row's views again and overwrites icon, text and click listener,
         * so a recycled row never keeps the previous action.
         */
        fun bind(sellerStoreAction: SellerStoreAction, itemClickListener: ItemClickListener) {
            val textView = itemView.findViewById<TextView>(R.id.tv_action_name)
            val logo = itemView.findViewById<ImageView>(R.id.iv_action_logo)
            // logo is used as a drawable resource id. It is resolved through the adapter's
            // context, which the inner holder reaches from its enclosing adapter.
            logo.setImageDrawable(ContextCompat.getDrawable(context, sellerStoreAction.logo))
            textView.text = sellerStoreAction.name
            itemView.setOnClickListener { itemClickListener.onClick(sellerStoreAction) }
        }
    }

    interface ItemClickListener {
        fun onClick(sellerStoreAction: SellerStoreAction)
    }
}
