/*
 * Handles the service owner's popup menu on the detail screen. The comment item focuses the
 * write-comment field and opens the keyboard. The profile and follow items go through
 * activity.serviceUserHandler with two callbacks: the first shows a login snackbar, and the second
 * does the work. The chat item opens the chat with an empty string. Every click returns true.
 */
package com.zalravex.onta.android.activity.marketplace.servicedetail

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.EditText
import com.zalravex.onta.android.component.utility.showSnackbar
import id.code.commons.android.util.ViewUtils
import id.code.onta.android.R
import id.code.onta.android.activity.profile.ProfileDetailActivity
import id.code.onta.android.component.view.ActionPopupMenu

internal class MenuItemListener(
    private val menuClick: MenuClickListener
) : ActionPopupMenu.PopupItemClickListener {
    override fun onItemClick(item: MenuItem?): Boolean {
        val activity = menuClick.activity
        when (item?.itemId) {
            R.id.comment -> {
                // Focus is requested first so the keyboard shown next is attached to this field.
                activity.findViewById<EditText>(R.id.et_write_comment).requestFocus()
                ViewUtils.showKeyboard(activity.findViewById<EditText>(R.id.et_write_comment))
            }
            R.id.profile -> activity.serviceUserHandler(
                { activity.mainView.showSnackbar("Need To Login") },
                {
                    // Opening the profile needs both the owner's id and full name. For example, id
                    // 42 with a null name shows "No User Data" and opens nothing.
                    val ownerId = activity.serviceUser.id
                    if (ownerId != null) {
                        val ownerName = activity.serviceUser.fullName
                        if (ownerName != null) {
                            // The id and title are nested in a Bundle under the "BUNDLE" extra,
                            // not stored as top-level extras.
                            val bundle = Bundle()
                            bundle.putLong("USER_ID", ownerId)
                            bundle.putString("TITLE", ownerName)
                            activity.startActivity(
                                Intent(
                                    activity,
                                    ProfileDetailActivity::class.java
                                ).putExtra("BUNDLE", bundle)
                            )
                        } else activity.mainView.showSnackbar("No User Data")
                    } else activity.mainView.showSnackbar("No User Data")
                }
            )
            // The follow state is read from activity.serviceUser, while the user to follow or
            // unfollow is activity.ownerUserId. A null state shows "Need Login" and sends no
            // request.
            R.id.follow -> activity.serviceUserHandler(
                { activity.mainView.showSnackbar("Need To Login") },
                { follow ->
                    val isFollowing: Boolean? = activity.serviceUser.isFollowed
                    // A null follow state shows a login message instead of guessing one.
                    if (isFollowing != null) {
                        // A followed owner is unfollowed, otherwise followed; both calls pass the
                        // follow error listener as their last argument.
                        if (isFollowing) {
                            // Each outcome gets its own success listener, but both share the
                            // follow error listener.
                            activity.apiService.unfollowUser(
                                activity.ownerUserId,
                                activity.createUnfollowSuccessListener(),
                                activity.createFollowErrorListener()
                            )
                        } else {
                            activity.apiService.followUser(
                                activity.ownerUserId,
                                activity.createFollowSuccessListener(),
                                activity.createFollowErrorListener()
                            )
                        }
                    } else activity.mainView.showSnackbar("Need Login")
                }
            )
            R.id.chat -> activity.openChatActivity("")
        }
        return true
    }
}
