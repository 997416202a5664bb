/*
 * Supplies a slider page transformer that does nothing, so a lone image is shown without page
 * animation.
 */
package com.zalravex.onta.android.activity.marketplace.sellerstore.servicelist

import android.view.View
import com.daimajia.slider.library.Transformers.BaseTransformer

/** Leaves slider pages untransformed. */
class NoOpPageTransformer : BaseTransformer() {
    override fun onTransform(view: View, position: Float) {

    }
}
