package com.zalravex.onta.android.activity.marketplace.servicedetail

import android.view.View
import id.code.onta.android.R
import id.code.onta.android.component.view.ActionPopupMenu

/**
 * A new popup is anchored to the tapped view on every click. Its menu is inflated before the
 * follow state and item listener are applied.
 */
class ServiceDetailActivity : BaseActivity(){
    private inner class MenuClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            popup = ActionPopupMenu(this@ServiceDetailActivity, v)
            popup.inflateMenu(R.menu.service_detail_menu)
            updateFollowState { if (this.privacy) R.id.btn_follow else R.id.btn_unfollow }
            popup.setItemClickListener(MenuItemListener())
            popup.show()
        }
    }
}
