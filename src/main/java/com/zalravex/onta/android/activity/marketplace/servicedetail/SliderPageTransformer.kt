package com.zalravex.onta.android.activity.marketplace.servicedetail

import android.view.View
import com.daimajia.slider.library.b.c

/**
 * The override has an empty body, so pages are left untransformed at every position.
 */
class SliderPageTransformer : c() {
    override fun a(view: View, position: Float) {}
}
