/*
 * Builds the seller store's action list each time its view is created and hands the rows to
 * SellerStoreActionAdapter, with this fragment as the click listener. Its only other state is the
 * title argument that newInstance sets.
 */
package com.zalravex.onta.android.activity.marketplace

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalravex.onta.android.activity.marketplace.sellerstore.SellerStoreActionAdapter
import com.zalravex.onta.android.activity.marketplace.sellerstore.WithdrawMoneyActivity
import com.zalravex.onta.android.activity.marketplace.sellerstore.servicelist.ServiceListActivity
import com.zalravex.onta.android.model.SellerStoreAction
import id.code.onta.android.R

/**
 * The seller store: one row per seller screen (the seller's services, withdrawals); a tap runs the
 * row's action, which opens that screen.
 */
class SellerStoreMarketplaceFragment : Fragment(), SellerStoreActionAdapter.ItemClickListener {

    companion object {
        /**
         * The title goes into the arguments, where the hosting activity reads it as the screen
         * title when this tab is shown.
         */
        fun newInstance(title: String) = SellerStoreMarketplaceFragment().apply {
            arguments = Bundle().apply { putString("title", title) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_seller_store_marketplace, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built in onViewCreated, so the strings and context are there; each runnable starts its
        // screen from the fragment's context at the time of the tap.
        val actions = listOf(
            SellerStoreAction(R.drawable.ic_seller_services, getString(R.string.my_services), Runnable {
                startActivity(Intent(context, ServiceListActivity::class.java))
            }),
            SellerStoreAction(R.drawable.ic_seller_withdraw, getString(R.string.withdraw_money), Runnable {
                startActivity(Intent(context, WithdrawMoneyActivity::class.java))
            })
        )
        val list = view.findViewById<RecyclerView>(R.id.rv_seller_store_action)
        list.layoutManager = LinearLayoutManager(context)
        // The adapter calls onClick below with the tapped action.
        list.adapter = SellerStoreActionAdapter(actions, this, requireContext())
    }

    override fun onClick(sellerStoreAction: SellerStoreAction) {
        // An action without a runnable does nothing on tap.
        sellerStoreAction.runnable?.run()
    }
}
