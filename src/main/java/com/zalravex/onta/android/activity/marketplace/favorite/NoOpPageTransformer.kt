/*
 * A slider transformer that leaves pages untouched, used for single-image sliders.
 */
package com.zalravex.onta.android.activity.marketplace.favorite

import android.view.View
import com.daimajia.slider.library.Transformers.BaseTransformer

/**
 * onTransform changes nothing, so paging shows no animation effect.
 */
class NoOpPageTransformer : BaseTransformer() {
    override fun onTransform(view: View, position: Float) {}
}
