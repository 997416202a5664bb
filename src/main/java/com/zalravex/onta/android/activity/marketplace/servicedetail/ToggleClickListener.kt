package com.zalravex.onta.android.activity.marketplace.servicedetail

import android.view.View

/**
 * The wishlisted flag picks whether this click removes the service from the wishlist or adds it.
 */
internal class ToggleClickListener(private val activity: ServiceDetailActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.isFragmentActive {
            // When wishlisted is null the click is ignored; both branches need a known state.
            val wishlisted = activity.wishlisted ?: return@isFragmentActive
            when {
                wishlisted -> activity.removeFromWishlist()
                !wishlisted -> activity.addToWishlist()
            }
        }
    }
}
