package com.zalravex.onta.android.activity

import android.support.v4.app.Fragment
import android.view.View

import com.zalravex.onta.android.component.utility.setVisible

/**
 * A fragment with a content/progress toggle
 */
open class BaseFragment : Fragment() {

    /**
     * Toggle content/progress visibility
     */
    open fun showProgress(main: View, progressView: View, inProgress: Boolean) {
        // Exactly one of the two views is visible after this call.
        main.setVisible(!inProgress)
        progressView.setVisible(inProgress)
    }
}
