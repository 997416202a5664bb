/*
 * Builds and shows title-less dialogs from app layouts, for info messages and for yes/no
 * confirmations. Each show method first checks that the context is an Activity that is not
 * finishing. It then fills the layout's logo, text and buttons and attaches small listener
 * classes. These dismiss the dialog and then run the caller's Runnable. The class holds no state,
 * and the companion hands out one shared instance.
 */
package com.zalravex.onta.android.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import id.code.onta.android.R

class AppDialog {

    /**
     * True only for an Activity that is not finishing. Any other Context, such as an application
     * context, gives false, so every show method then does nothing.
     */
    private fun isActivityAlive(context: Context): Boolean {
        return if (context is Activity && !context.isFinishing) {
            true
        } else {
            false
        }
    }

    /**
     * Uses the default dialog theme, unlike the other show methods, which pass
     * R.style.DialogStyle. No dismiss listener is set, so closing the dialog without tapping OK
     * runs nothing.
     */
    fun showInfo(error: String, context: Context, logoRes: Int?, runnable: Runnable?) {
        if (isActivityAlive(context)) {
            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

            dialog.setContentView(R.layout.layout_dialog_info)

            val dialogLogoImageView = dialog.findViewById(R.id.imageView_dialogLogo) as ImageView
            // A null logoRes hides the logo view, so the text takes its place.
            if (logoRes == null) {
                dialogLogoImageView.visibility = View.GONE
            } else {
                dialogLogoImageView.setImageResource(logoRes)
            }

            val dialogTextView = dialog.findViewById(R.id.textView_dialogText) as TextView
            dialogTextView.text = error

            val positiveButton = dialog.findViewById(R.id.button_positive) as Button
            positiveButton.setText(R.string.ok)
            positiveButton.setOnClickListener(
                DismissAndRunClickListener(
                    dialog,
                    runnable
                )
            )

            if (context is Activity) {
                if (!context.isFinishing) {
                    dialog.show()
                }
            } else {
                dialog.show()
            }
        }
    }

    /**
     * Any dismissal runs dismissRunnable, including the one triggered by OK. Tapping OK therefore
     * runs both runnable and dismissRunnable.
     */
    fun showInfoWithDismiss(
        info: String,
        context: Context,
        logoRes: Int? = null,
        runnable: Runnable? = null,
        dismissRunnable: Runnable? = null
    ) {
        if (isActivityAlive(context)) {
            val dialog = Dialog(context, R.style.DialogStyle)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

            dialog.setContentView(R.layout.layout_dialog_info)

            val dialogLogoImageView = dialog.findViewById(R.id.imageView_dialogLogo) as ImageView
            // With no logoRes, the logo view keeps the visibility set in the layout, because only
            // the non-null case changes it.
            if (logoRes != null) {
                dialogLogoImageView.setImageResource(logoRes)
                dialogLogoImageView.visibility = View.VISIBLE
            }

            val dialogTextView = dialog.findViewById(R.id.textView_dialogText) as TextView
            dialogTextView.text = info

            val positiveButton = dialog.findViewById(R.id.button_positive) as Button
            positiveButton.setText(R.string.ok)
            positiveButton.setOnClickListener(
                ConfirmClickListener(
                    dialog, runnable
                )
            )

            dialog.setOnDismissListener(DismissRunnableListener(dismissRunnable))

            if (context is Activity) {
                if (!context.isFinishing) {
                    dialog.show()
                }
            } else {
                dialog.show()
            }
        }
    }

    /**
     * The button labels default to null, and a null label or subText leaves that view empty.
     * Callers must pass positiveText and negativeText for the buttons to show any words.
     */
    fun showConfirmation(
        info: String,
        subText: String? = null,
        context: Context,
        onConfirmed: Runnable,
        onNegative: Runnable? = null,
        positiveText: String? = null,
        negativeText: String? = null,
        logoRes: Int? = null,
        positiveBackground: Int? = null,
        negativeBackground: Int? = null
    ) {
        if (isActivityAlive(context)) {
            val dialog = Dialog(context, R.style.DialogStyle)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

            dialog.setContentView(R.layout.dialog_confirmation)

            val dialogLogoImageView = dialog.findViewById(R.id.imageView_dialogLogo) as ImageView
            logoRes?.let {
                dialogLogoImageView.setImageResource(it)
            }
            // The logo is hidden only when no resource is given; otherwise the layout's visibility
            // is kept.
            if (logoRes == null) {
                dialogLogoImageView.visibility = View.GONE
            }

            val dialogTextView = dialog.findViewById(R.id.textView_dialogText) as TextView
            dialogTextView.text = info

            val dialogSubtextView = dialog.findViewById(R.id.textView_dialogSubtext) as TextView
            dialogSubtextView.text = subText

            val negativeButton = dialog.findViewById(R.id.button_negative) as Button
            negativeButton.text = negativeText

            // With no onNegative, the negative button only closes the dialog.
            if (onNegative != null) {
                negativeButton.setOnClickListener(
                    NegativeClickListener(
                        dialog,
                        onNegative
                    )
                )
            } else {
                negativeButton.setOnClickListener(
                    DismissClickListener(
                        dialog
                    )
                )
            }

            // Backgrounds are changed only when a resource is passed, so null keeps the layout's
            // own button styling.
            negativeBackground?.let {
                negativeButton.setBackgroundResource(it)
            }

            val positiveButton = dialog.findViewById(R.id.button_positive) as Button
            positiveButton.text = positiveText

            positiveButton.setOnClickListener(
                PositiveClickListener(
                    dialog,
                    onConfirmed
                )
            )

            positiveBackground?.let {
                positiveButton.setBackgroundResource(it)
            }

            if (context is Activity) {
                if (!context.isFinishing) {
                    dialog.show()
                }
            } else {
                dialog.show()
            }
        }
    }

    /**
     * Attached with setOnDismissListener, so it runs on every way the dialog closes, not only on
     * button taps. A null runnable makes it do nothing.
     */
    class DismissRunnableListener(private val runnable: Runnable?) : DialogInterface.OnDismissListener {

        override fun onDismiss(dialogInterface: DialogInterface) {
            runnable?.run()
        }
    }

    /**
     * Dismisses first and then runs the caller's action, so the action starts with the dialog
     * already dismissed.
     */
    private class NegativeClickListener(private val dialog: Dialog, private val runnable: Runnable) :
        View.OnClickListener {

        override fun onClick(v: View?) {
            dialog.dismiss()
            runnable.run()
        }
    }

    private class PositiveClickListener(private val dialog: Dialog, private val runnable: Runnable) :
        View.OnClickListener {

        override fun onClick(v: View?) {
            dialog.dismiss()
            runnable.run()
        }
    }

    /**
     * Same order as the other click listeners, but the runnable may be null, in which case a tap
     * only dismisses.
     */
    private class ConfirmClickListener(private val dialog: Dialog, private val runnable: Runnable?) :
        View.OnClickListener {

        override fun onClick(v: View?) {
            dialog.dismiss()
            runnable?.run()
        }
    }

    private class DismissAndRunClickListener(private val dialog: Dialog, private val runnable: Runnable?) :
        View.OnClickListener {

        override fun onClick(v: View?) {
            dialog.dismiss()
            runnable?.run()
        }
    }

    /**
     * Used when showConfirmation gets no onNegative.
     */
    private class DismissClickListener(private val dialog: Dialog) :
        View.OnClickListener {

        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    /**
     * An info dialog with no logo; onConfirm runs on OK.
     */
    fun showMessage(message: String, context: Context, onConfirm: Runnable? = null) {
        showInfo(message, context, null, onConfirm)
    }

    companion object {
        @JvmField
        val instance = AppDialog()

        fun getInstance(): AppDialog {
            return instance
        }

        fun get(): AppDialog = instance
    }

}
