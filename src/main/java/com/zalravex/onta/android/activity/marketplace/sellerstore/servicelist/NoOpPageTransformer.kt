package com.zalravex.onta.android.activity.marketplace.sellerstore.servicelist

import android.view.View
import com.daimajia.slider.library.b.c

/** Leaves slider pages untransformed. */
class NoOpPageTransformer : c() {
    /**
     * This does nothing, so pages keep their default placement and no transition animates.
     */
    override fun a(view: View, position: Float) {

    }
}
