/*
 * Runs the given callback when the comment entry of a popup menu is tapped, and reports every
 * click as handled.
 */
package com.zalravex.onta.android.activity

import android.view.MenuItem
import id.code.onta.android.R
import id.code.onta.android.component.view.ActionPopupMenu

internal class CommentMenuListener (private val runnable: Runnable): ActionPopupMenu.PopupItemClickListener {
    override fun onItemClick(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.comment -> runnable.run()
        }
        // True for every item, including a null item or an unmatched id.
        return true
    }
}
