/*
 * Runs after the description has been laid out and decides whether it needs collapsing. It either
 * shows the full text with inert click handlers, or limits it to 5 lines and lets the show-more
 * label and the text itself call the adapter's toggle.
 */
package com.zalravex.onta.android.activity.marketplace.sellerstore.servicelist

import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import kotlinx.android.synthetic.main.activity_service_list_item.view.*

class ShowMoreRunnable(
    private val helper: BaseViewHolder,
    private val description: String?,
    private val toggle: () -> Unit
) : Runnable {
    override fun run() {
        with(helper.itemView) {
            // Rendered line count at the current width; this is valid only because the adapter
            // posts this runnable.
            val ellipsis = tv_description.lineCount
            // Collapsing happens if the text has 300 or more characters, or if it renders on more
            // than 5 lines. For example, 200 characters on 4 lines stays expanded, while 200 on 7
            // lines, or 400 on 3, is cut to 5.
            if ((description.isNullOrBlank())
                || (description.length < 300 && ellipsis <= 5)
            ) {
                tv_show_more.visibility = View.GONE
                // No-op listeners replace any toggle left on this recycled view by a previously
                // bound, longer description.
                tv_show_more.setOnClickListener(noOpClickListener)
                tv_description.setOnClickListener(noOpClickListener)
                tv_description.maxLines = Int.MAX_VALUE
                return@with
            }
            tv_show_more.visibility = View.VISIBLE
            tv_description.maxLines = 5
            tv_show_more.setOnClickListener {
                toggle()
            }
            tv_description.setOnClickListener {
                toggle()
            }
        }
    }

    companion object {
        /**
         * One listener instance, shared by all rows.
         */
        val noOpClickListener = View.OnClickListener {

        }
    }
}
