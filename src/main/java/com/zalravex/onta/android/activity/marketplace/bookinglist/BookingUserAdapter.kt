/*
 * Renders one row per BookingUserModelImpl by copying its fields into four text views. It has no
 * click handling and no state beyond the data list it inherits.
 */
package com.zalravex.onta.android.activity.marketplace.bookinglist

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalravex.onta.android.dialog.Formatter
import com.zalravex.onta.android.model.BookingUserModelImpl
import id.code.onta.android.R
import kotlinx.android.synthetic.main.activity_booking_user_detail_item.view.*

class BookingUserAdapter :
    BaseQuickAdapter<BookingUserModelImpl, BaseViewHolder>(R.layout.activity_booking_user_detail_item) {

    override fun convert(helper: BaseViewHolder, item: BookingUserModelImpl) {
        helper.itemView.tv_booking_user_title.text = item.title.toString()
        helper.itemView.tv_booking_user_name.text = item.firstName
        // When age is null, the let yields null and the date field is left blank.
        helper.itemView.tv_booking_user_birth_date.text =
            item.age?.let { Formatter.getInstance().formatDate(it) }
        helper.itemView.tv_booking_user_nationality.text = item.lastName
    }

}
