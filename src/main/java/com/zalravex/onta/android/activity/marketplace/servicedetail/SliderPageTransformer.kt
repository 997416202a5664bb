/*
 * Slider page transformer with an empty onTransform, so it adds no per-position change of its own.
 */
package com.zalravex.onta.android.activity.marketplace.servicedetail

import android.view.View
import com.daimajia.slider.library.Transformers.BaseTransformer

class SliderPageTransformer : BaseTransformer() {
    override fun onTransform(view: View, position: Float) {}
}
