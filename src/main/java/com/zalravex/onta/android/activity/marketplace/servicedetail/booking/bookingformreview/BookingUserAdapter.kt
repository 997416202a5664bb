/*
 * Lists booking travellers, one row per BookingUserModelImpl, and passes a tapped row's user and
 * position to OnTravellerDetailsListener. The lead traveller's row gets the primary colour on both
 * text views and the R.string.changed label. Other rows are put back to the colours and text the
 * layout had when the holder was inflated. Because holders are recycled, each bind sets one of the
 * two states in full rather than relying on what the view last showed.
 */
package com.zalravex.onta.android.activity.marketplace.servicedetail.booking.bookingformreview

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalravex.onta.android.model.BookingUserModelImpl
import id.code.onta.android.R

class BookingUserAdapter(
    val bookingUsers: MutableList<BookingUserModelImpl>,
    val travellerListener: OnTravellerDetailsListener
) : RecyclerView.Adapter<BookingUserAdapter.BookingUserViewHolder>() {

    /**
     * Taken from the parent in onCreateViewHolder and used in bind for colours and strings; as a
     * lateinit it must be set before any bind, which RecyclerView's create-then-bind order
     * ensures.
     */
    lateinit var context: Context

    /**
     * Create view holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookingUserViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.activity_booking_form_review_item, parent, false)
        context = parent.context

        return BookingUserViewHolder(itemView)
    }

    /**
     * Get count.
     */
    override
    fun getItemCount(): Int = bookingUsers.size

    /**
     * Bind viewholder.
     */
    override
    fun onBindViewHolder(holder: BookingUserAdapter.BookingUserViewHolder, position: Int) {
        holder.bind(bookingUsers[position], position)
    }

    /**
     * ViewHolder class.
     */
    inner class BookingUserViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        /**
         * Captured once from the freshly inflated layout, before any bind changes them, so the
         * non-lead branch can restore the original look after this holder was reused for a lead
         * row.
         */
        private val defaultTitleColors =
            itemView.findViewById<TextView>(R.id.tv_type_title).textColors
        private val defaultFillColors =
            itemView.findViewById<TextView>(R.id.tv_fill_in_details).textColors
        private val defaultFillText =
            itemView.findViewById<TextView>(R.id.tv_fill_in_details).text

        /**
         * Bind data to UI.
         */
        fun bind(bookingUser: BookingUserModelImpl, position: Int) {
            itemView.findViewById<TextView>(R.id.tv_type_title)
                .text = bookingUser.typeTitle
            // The click listener is replaced on every bind, so a recycled row reports its current
            // user and position, not those of an earlier one.
            itemView.setOnClickListener {
                travellerListener.onTravellerClick(bookingUser, position)
            }
            if (bookingUser.lead) {
                itemView.findViewById<TextView>(R.id.tv_type_title)
                    .text = bookingUser.typeTitle
                itemView.findViewById<TextView>(R.id.tv_type_title)
                    .setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorPrimary
                        )
                    )
                itemView.findViewById<TextView>(R.id.tv_fill_in_details)
                    .setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.colorPrimary
                        )
                    )
                itemView.findViewById<TextView>(R.id.tv_fill_in_details)
                    .text = context.getString(R.string.changed)
            } else {
                // All three values are reset together, undoing every change the lead branch makes
                // to a holder that showed a lead row before.
                itemView.findViewById<TextView>(R.id.tv_type_title)
                    .setTextColor(defaultTitleColors)
                itemView.findViewById<TextView>(R.id.tv_fill_in_details)
                    .setTextColor(defaultFillColors)
                itemView.findViewById<TextView>(R.id.tv_fill_in_details)
                    .text = defaultFillText
            }
        }
    }

    /**
     * Traveller details listener.
     */
    interface OnTravellerDetailsListener {

        /**
         * When traveller clicked.
         */
        fun onTravellerClick(bookingUser: BookingUserModelImpl, position: Int)
    }
}
