package com.zalravex.onta.android.activity.marketplace.servicedetail

import com.zalravex.onta.common.models.Listing
import id.code.onta.android.R

internal class FollowStateAction(private val menuClick: MenuClickListener) : (Listing) -> Unit {
    override fun invoke(listing: Listing) {
        updateFollowMenu(listing)
    }

    private fun updateFollowMenu(listing: Listing) {
        when {
            // Only an active listing changes the menu; false or null leaves the follow item's icon
            // and title as they were.
            listing.isActive == true -> {
                val menu = menuClick.activity.popup.menu
                val unfollowItem = menu.findItem(R.id.follow)
                with(unfollowItem) {
                    setIcon(R.drawable.icon_following)
                    setTitle(R.string.unfollow)
                }
            }
        }
    }
}
