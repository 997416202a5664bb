/*
 * Binds each voter to an item_voter row showing the picture and full name, with a click that opens
 * a profile dialog. All rows share one UserProfileDialogFragment created with the adapter. Each
 * click resets that same instance and shows it through the fragment manager given by the owning
 * screen.
 */
package com.zalravex.onta.android.activity.timeline

import android.support.v4.app.FragmentManager
import android.view.View
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalravex.onta.android.model.VoteModelImpl
import de.hdodenhof.circleimageview.CircleImageView
import id.code.onta.android.R
import id.code.onta.android.activity.profile.UserProfileDialogFragment
import id.code.onta.android.component.GlideModule

class VoterAdapter(fragmentManager: FragmentManager) : BaseQuickAdapter<VoteModelImpl, BaseViewHolder>(R.layout.item_voter) {
    // profile dialog
    val profileDialog: UserProfileDialogFragment
    val mFragmentManager: FragmentManager
    private val selectedPosition: Int = -1

    init {
        this.mFragmentManager = fragmentManager
        this.profileDialog = UserProfileDialogFragment()
    }

    override fun convert(helper: BaseViewHolder, item: VoteModelImpl) {
        val imageUrl = item.profilePicture
        // A row with no picture skips the load and clears its image view, cancelling a load
        // still running for the voter the row showed before.
        val profileImage = helper.itemView.findViewById<CircleImageView>(R.id.civ_profile_voter)
        if (imageUrl != null) {
            GlideModule.loadImageCropped(profileImage, imageUrl)
        } else {
            Glide.clear(profileImage)
            profileImage.setImageDrawable(null)
        }
        helper.itemView.findViewById<TextView>(R.id.txtFullNameVoter).text = item.fullName
        helper.itemView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                val dialog = this@VoterAdapter.profileDialog
                dialog.userRank = -1
                dialog.setStyle(1, 0)
                // A voter with no userId falls back to the userId the shared dialog already holds,
                // so the dialog reopens for that id, such as the one from the previously clicked
                // voter.
                dialog.showForUser(item.userId ?: dialog.userId, this@VoterAdapter.mFragmentManager, "TAG")
            }
        })
    }
}
