/*
 * Shows one row per booking user from a fixed list. onCreateViewHolder inflates the row layout and
 * stores the parent's context in a shared field. The inner view holder reads that context in bind
 * to build the name, date-of-birth and nationality text. RecyclerView creates a holder before it
 * binds one, so the context is always set before bind needs it.
 */
package com.zalravex.onta.android.activity.marketplace.servicedetail.booking.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalravex.onta.android.dialog.Formatter
import com.zalravex.onta.android.model.BookingUserModelImpl
import id.code.onta.android.R

class TravellerListAdapter(private val bookingUsers: List<BookingUserModelImpl>) : RecyclerView.Adapter<TravellerListAdapter.TravellerViewHolder>() {
    /**
     * Set in onCreateViewHolder and read in bind. Reading it before any holder has been created
     * throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    inner class TravellerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(bookingUserModelImpl: BookingUserModelImpl) {

            // A missing title passes null as the title argument to the format string.
            itemView.findViewById<TextView>(R.id.tv_booking_user_name).text = context.getString(R.string.booking_user_name, bookingUserModelImpl.title?.name, bookingUserModelImpl.firstName)
            // age holds epoch milliseconds, so it goes through formatDate(Long). A null age passes
            // null as the format argument.
            itemView.findViewById<TextView>(R.id.tv_dob_content).text = context.getString(R.string.traveller_info_content, bookingUserModelImpl.age?.let { Formatter.getInstance().formatDate(it) })
            // remarks holds the nationality's country name, which TravellerDetailActivity stores
            // there and sets to "" when the country is null.
            itemView.findViewById<TextView>(R.id.tv_nationality_content).text = context.getString(R.string.traveller_info_content, bookingUserModelImpl.remarks)
        }
    }

    override fun onBindViewHolder(holder: TravellerViewHolder, position: Int) {
        holder.bind(bookingUsers[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TravellerViewHolder {
        return LayoutInflater.from(parent.context)
                .inflate(R.layout.activity_payment_confirmation_traveller_detail_item, parent, false)
                .let {
                    // Every holder creation overwrites this field, so all holders share the most
                    // recent parent's context.
                    context = parent.context
                    TravellerViewHolder(it)
                }
    }

    override fun getItemCount(): Int {
        return bookingUsers.size
    }
}
