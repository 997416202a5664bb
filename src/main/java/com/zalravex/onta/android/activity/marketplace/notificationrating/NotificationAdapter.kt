/*
 * Binds notification models to list rows and runs a selection mode on top of them. Each row shows
 * an avatar, a rated-by title, a formatted date and a background that marks NEW items. Two flags
 * on each item drive the row: seen decides whether the checkbox shows and what a tap does, and
 * read holds the checkbox state. Long clicks always go to the listener, which decides what
 * follows.
 */
package com.zalravex.onta.android.activity.marketplace.notificationrating

import android.support.v4.content.ContextCompat
import android.view.View
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalravex.onta.android.dialog.Formatter
import com.zalravex.onta.android.model.NotificationModel
import com.zalravex.onta.common.models.enums.NotificationStatus
import id.code.onta.android.R
import kotlinx.android.synthetic.main.activity_notification_rating_item.view.*

class NotificationAdapter(val listener: OnNotificationInteractionListener) : BaseQuickAdapter<NotificationModel, BaseViewHolder>(R.layout.activity_notification_rating_item) {

    // This adapter-wide flag is copied into each item's seen field by setSelectionMode; convert
    // reads only the per-item field.
    private var selectionMode: Boolean = false
    val isSelectionMode get() = selectionMode

    interface OnNotificationInteractionListener {
        fun onItemLongClick(model: NotificationModel, position: Int)
        fun onClick(model:NotificationModel)
    }

    override fun convert(helper: BaseViewHolder, item: NotificationModel) {
        Glide.with(mContext).load(item.avatarUrl).asBitmap().fitCenter().into(helper.itemView.civ_profile_notification)
        helper.itemView.tv_title_notification.text = mContext.getString(R.string.has_rated_your_vote,item.name)
        helper.itemView.tv_date_notification.text = Formatter.getInstance().formatDateTime(item.createdAt)
        helper.itemView.setOnLongClickListener {
            listener.onItemLongClick(item,helper.adapterPosition)
            true
        }
        if(item.status == NotificationStatus.NEW){
            helper.itemView.setBackgroundColor(ContextCompat.getColor(mContext,R.color.colorPrimary30))
        } else {
            helper.itemView.setBackgroundColor(ContextCompat.getColor(mContext,R.color.white))
        }
        helper.itemView.checkbox_notification.isChecked = item.read
        // In selection mode a tap toggles the checkbox and writes the result back to item.read, so
        // the model keeps the choice across rebinds. Otherwise a tap goes to the listener.
        if(item.seen){
            helper.itemView.checkbox_notification.visibility = View.VISIBLE
            helper.itemView.setOnClickListener {
                helper.itemView.checkbox_notification.isChecked = !helper.itemView.checkbox_notification.isChecked
                item.read = helper.itemView.checkbox_notification.isChecked
            }
        } else {
            helper.itemView.checkbox_notification.visibility = View.GONE
            helper.itemView.setOnClickListener {
                listener.onClick(item)
            }
        }
    }

    // Copies the flag onto every loaded item and rebinds all rows, so checkbox visibility and tap
    // behaviour switch together; read flags stay unchanged.
    fun setSelectionMode(selectionMode: Boolean) {
        this.selectionMode = selectionMode
        for (item in mData){
            item.seen = selectionMode
        }
        notifyDataSetChanged()
    }

    // Sets every item's checked state at once and redraws all rows.
    fun setAllChecked(checked:Boolean) {
        for(item in mData){
            item.read = checked
        }
        notifyDataSetChanged()
    }
}
