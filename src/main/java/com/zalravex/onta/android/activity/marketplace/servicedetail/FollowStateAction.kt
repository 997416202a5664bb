package com.zalravex.onta.android.activity.marketplace.servicedetail

import id.code.onta.android.model.user.UserModel
import id.code.onta.android.R

internal class FollowStateAction(private val menuClick: MenuClickListener) : (UserModel) -> Unit {
    override fun invoke(owner: UserModel) {
        updateFollowMenu(owner)
    }

    private fun updateFollowMenu(owner: UserModel) {
        when {
            // Only a followed owner changes the menu; otherwise the follow item's icon and title
            // stay as they were.
            owner.isFollowed -> {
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
