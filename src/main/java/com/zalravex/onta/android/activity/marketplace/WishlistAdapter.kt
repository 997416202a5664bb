/*
 * Binds each wishlist entry into a row through BaseQuickAdapter's convert and passes taps on to
 * the listener given at construction.
 */
package com.zalravex.onta.android.activity.marketplace

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalravex.onta.android.network.responses.responseModels.WishlistResponseModelImpl
import id.code.onta.android.R
import id.code.onta.android.component.GlideModule

/**
 * The wishlisted services: photo, title and provider; a tap opens the service.
 */
class WishlistAdapter(private val listener: OnItemClickListener) :
        BaseQuickAdapter<WishlistResponseModelImpl, BaseViewHolder>(R.layout.activity_wishlist_item) {

    interface OnItemClickListener {
        fun onClick(item: WishlistResponseModelImpl)
    }

    /**
     * Called for each row as it is bound, recycled rows included, so every view is set again; the
     * click listener is replaced each time and reports the entry bound now.
     */
    override fun convert(helper: BaseViewHolder, item: WishlistResponseModelImpl) {
        helper.itemView.findViewById<TextView>(R.id.tv_service_title).text = item.listing.name
        helper.itemView.findViewById<TextView>(R.id.tv_service_provider).text = item.provider
        GlideModule.loadImageUrl(helper.itemView.findViewById<ImageView>(R.id.iv_service), item.imageUrl)
        helper.itemView.setOnClickListener { listener.onClick(item) }
    }
}
