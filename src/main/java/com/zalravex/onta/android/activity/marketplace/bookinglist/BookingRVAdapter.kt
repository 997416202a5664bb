/*
 * Binds each booking model to one list row. isSeller switches between seller and buyer wording for
 * the name line and the requested status label. Tapping a row passes its item to the click
 * listener given in the constructor.
 */
package com.zalravex.onta.android.activity.marketplace.bookinglist

import android.support.v4.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalravex.onta.android.dialog.Formatter
import com.zalravex.onta.android.network.responses.responseModels.BookingSellerResponseModelImpl
import com.zalravex.onta.common.models.enums.BookingStatus
import id.code.onta.android.R
import id.code.onta.android.component.GlideModule
import kotlinx.android.synthetic.main.fragment_booking_list_item.view.*

class BookingRVAdapter(val onItemClickListener: BookingItemClickListener,
                       private var isSeller: Boolean) :
        BaseQuickAdapter<BookingSellerResponseModelImpl, BaseViewHolder>(R.layout.fragment_booking_list_item) {

    override fun convert(helper: BaseViewHolder, item: BookingSellerResponseModelImpl) {
        helper.itemView.apply {
            tv_title.text = item.title

            // An empty image URL loads the bundled account icon instead of a remote image.
            when (item.sellerImgUrl) {
                "" -> GlideModule.loadImageResource(iv_profile, R.drawable.ic_account)
                else -> GlideModule.loadImage(iv_profile, item.sellerImgUrl)
            }

            tv_invoice_number.text = item.booking?.code

            // Seller rows show the bare name; other rows wrap it in the seller_by string.
            if (isSeller)
                tv_fullname.text = item.sellerName
            else
                tv_fullname.text = this@BookingRVAdapter.mContext.getString(R.string.seller_by, item.sellerName)

            tv_date.text = Formatter.getInstance().formatDate(item.booking?.userId ?: 0L)

            // The same REQUESTED status reads as new to a seller and as pending to a buyer.
            tv_status.text = when (item.booking?.status) {
                BookingStatus.WAITINGPAYMENT -> this@BookingRVAdapter.mContext.getString(R.string.waiting_payment)
                BookingStatus.REQUESTED -> if (isSeller) this@BookingRVAdapter.mContext.getString(R.string.booking_status_new)
                else this@BookingRVAdapter.mContext.getString(R.string.booking_status_pending)
                BookingStatus.ACCEPTED -> this@BookingRVAdapter.mContext.getString(R.string.booking_status_upcoming)
                else -> item.booking?.status.toString().toLowerCase().capitalize()
            }
            // Only REJECTED and CANCELED are shown in red; every other status, including a missing
            // one, uses colorPrimary.
            tv_status.setTextColor(
                    when (item.booking?.status) {
                        BookingStatus.REJECTED -> ContextCompat.getColor(this@BookingRVAdapter.mContext, R.color.red)
                        BookingStatus.CANCELED -> ContextCompat.getColor(this@BookingRVAdapter.mContext, R.color.red)
                        else -> ContextCompat.getColor(this@BookingRVAdapter.mContext, R.color.colorPrimary)
                    }
            )

            // The listener is set again on every bind, so a recycled row always reports its
            // current item.
            setOnClickListener { onItemClickListener.onClick(item) }
        }
    }

    interface BookingItemClickListener {
        fun onClick(item: BookingSellerResponseModelImpl)
    }

}
