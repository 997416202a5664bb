/*
 * Lists the booking users handed over in the launching intent; it loads nothing itself. The
 * parcelable list stored under EXTRA_BOOKING_USER is passed to a BookingUserAdapter and shown in a
 * vertical RecyclerView.
 */
package com.zalravex.onta.android.activity.marketplace.bookinglist

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.zalravex.onta.android.activity.BaseActivity
import com.zalravex.onta.android.model.BookingUserModelImpl
import id.code.onta.android.R
import kotlinx.android.synthetic.main.activity_booking_user_detail.*

class BookingUserDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_user_detail)

        val extras = this.intent.extras
        // extras!! throws if the activity is started without extras, so callers must put the list
        // under EXTRA_BOOKING_USER.
        val bookingUserList =
            extras!!.getParcelableArrayList<BookingUserModelImpl>(EXTRA_BOOKING_USER)

        val adapter = BookingUserAdapter()
        adapter.setNewData(bookingUserList)
        rv_booking_user.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_booking_user.adapter = adapter
    }

    companion object {
        /**
         * The intent key that starting code must use for the ArrayList of BookingUserModelImpl.
         */
        const val EXTRA_BOOKING_USER = "bookingUser"
    }
}
