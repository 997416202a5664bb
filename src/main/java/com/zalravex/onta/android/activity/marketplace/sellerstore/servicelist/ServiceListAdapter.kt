/*
 * Binds each marketplace service item to one list row: avatar, provider, an image slider, a
 * collapsible description, price with an optional struck-through original, wishlist button state,
 * sharing, an options menu and an expired label. The adapter calls convert for each bound row, and
 * convert both fills the views and wires click handlers. Those handlers pass the item and its
 * adapter position to the host's ServiceActionListener. Description collapsing waits until after
 * layout: convert posts a ShowMoreRunnable and hands it the row's toggle closure. All rows share
 * one profile dialog instance.
 */
package com.zalravex.onta.android.activity.marketplace.sellerstore.servicelist

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.util.Log
import android.view.View
import android.widget.Toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.daimajia.slider.library.SliderLayout
import com.daimajia.slider.library.SliderTypes.BaseSliderView
import com.daimajia.slider.library.SliderTypes.DefaultSliderView
import com.zalravex.onta.android.activity.marketplace.MarketplacePhotoActivity
import com.zalravex.onta.android.model.ServiceResponseModelImpl
import com.zalravex.onta.android.dialog.Formatter
import id.code.onta.android.App
import id.code.onta.android.R
import id.code.onta.android.activity.profile.UserProfileDialogFragment
import id.code.onta.android.component.GlideModule
import id.code.onta.android.component.notification.WidgetUtils
import kotlinx.android.synthetic.main.activity_service_list_item.view.*
import java.io.Serializable
import java.util.Locale

/**
 * The fragmentManager is used only to show the profile dialog when an avatar is tapped.
 */
class ServiceListAdapter(
    val listener: ServiceActionListener,
    private val enabled: Boolean = false,
    private val category: String = "",
    val fragmentManager: FragmentManager
) : BaseQuickAdapter<ServiceResponseModelImpl, BaseViewHolder>(
    R.layout.activity_service_list_item) {

    /**
     * Created once per adapter and reused by every row; each avatar tap overwrites its user before
     * showing it.
     */
    private val dialog = UserProfileDialogFragment()

    override fun convert(helper: BaseViewHolder, item: ServiceResponseModelImpl) {
        // Flips the row between collapsed (5 lines, show-more visible) and expanded (no line
        // limit, show-more gone). ShowMoreRunnable calls it from its click listeners.
        val toggle = {
            if (helper.itemView.tv_show_more.visibility == View.VISIBLE) {
                helper.itemView.tv_show_more.visibility = View.GONE
                helper.itemView.tv_description.maxLines = Int.MAX_VALUE
            } else {
                helper.itemView.tv_show_more.visibility = View.VISIBLE
                helper.itemView.tv_description.maxLines = 5
            }
        }
        with(helper.itemView) {
            GlideModule.loadImageOrPlaceholder(civ_profile, item.profileImageUrl)
            tv_service_provider.text =
                mContext.getString(R.string.service_provider, item.providerName)
            tv_service_location.text = item.location

            // Rows are recycled, so the slides of the previously bound item must be cleared, or
            // images would pile up across items.
            slider_service.removeAllSliders()
            val images = item.images.orEmpty()
            // The full URL list goes to the photo screen so it can page through every image of
            // this service.
            val allUrls = images.map { it.comment }
            // The slider's current position is read at click time and sent as POSITION. With an
            // empty image list the loop body never runs, so cycling and the transformer keep
            // whatever state the recycled view had.
            images.forEach { url ->
                slider_service.addSlider(DefaultSliderView(mContext)
                    .image(url.comment)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener { _: BaseSliderView ->
                        mContext.startActivity(
                            Intent(mContext, MarketplacePhotoActivity::class.java)
                                .putExtra("URL", url.comment)
                                .putExtra("ALL_URLS", allUrls as Serializable)
                                .putExtra("POSITION", slider_service.currentPosition)
                        )
                    })
                // A single image is shown without cycling or page animation
                if (images.size < 2) {
                    slider_service.stopAutoCycle()
                    slider_service.setPagerTransformer(false, NoOpPageTransformer())
                } else {
                    slider_service.startAutoCycle()
                    slider_service.setPresetTransformer(SliderLayout.Transformer.Default)
                }
            }

            tv_add_to_wishlist.text =
                if (item.deleted) mContext.getString(R.string.remove)
                else mContext.getString(R.string.add_to_wishlist)

            val description = item.description.orEmpty()
            tv_description.text = Formatter.getInstance().formatDescription(description)
            // Posting defers the check until the TextView has laid out its text; before that,
            // lineCount is not yet meaningful.
            tv_description.post(
                ShowMoreRunnable(
                    helper, description, toggle
                )
            )
            // Copies the displayed formatted text, not the raw description. Returning true
            // consumes the long press so no click follows.
            tv_description.setOnLongClickListener {
                with(mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager) {
                    val clip = ClipData.newPlainText("", tv_description.text.toString())
                    setPrimaryClip(clip)
                }
                Toast.makeText(mContext, "Copied!", Toast.LENGTH_LONG).show()
                return@setOnLongClickListener true
            }
            tv_license.visibility = View.GONE
            tv_service_title.text = item.title
            tv_service_category.text = item.categoryName?.capitalize()
            tv_date.text = item.date

            // Without a usable discount the original price shows with the "start from" label. For
            // example, discountPrice "0" or a value equal to originalPrice takes this branch,
            // while discount "50000" against original "75000" strikes through 75000 and shows
            // 50000.
            if (item.discountPrice.isNullOrBlank()
                || item.discountPrice?.toFloat() == 0f || item.discountPrice == item.originalPrice
            ) {
                tv_price.text = Formatter.getInstance().formatCurrency(item.originalPrice)
                tv_price_strike.visibility = View.GONE
                tv_start_from.visibility = View.VISIBLE
            } else {
                tv_price_strike.text = Formatter.getInstance().formatCurrency(item.originalPrice)
                tv_price_strike.visibility = View.VISIBLE
                // The strike flag is OR-ed into the existing paint flags so other flags are kept.
                tv_price_strike.paintFlags =
                    tv_price_strike.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                tv_price.text =
                    Formatter.getInstance().formatCurrency(item.discountPrice)
                tv_start_from.visibility = View.GONE
            }
            tv_add_to_wishlist.setOnClickListener {
                // Only true counts as already added; any other value sends an add request.
                // adapterPosition is read when the click happens, so it reflects the row's current
                // place.
                when (item.addedToWishlist) {
                    true -> listener.removeFromWishlist(item, helper.adapterPosition)
                    else -> listener.addToWishlist(item, helper.adapterPosition)
                }
            }

            when (item.addedToWishlist) {
                true -> tv_add_to_wishlist.text =
                    mContext.getString(R.string.remove_from_wishlist)
                else -> tv_add_to_wishlist.text =
                    mContext.getString(R.string.add_to_wishlist)
            }
            // A tap on the whole row and a tap on the comment button go to the same callback.
            setOnClickListener { listener.onClick(item) }
            ib_comment.setOnClickListener { listener.onClick(item) }
            ib_share.setOnClickListener {
                // Locale.US keeps the %d digits in ASCII whatever the device locale. The id is
                // appended after the fixed base address, so id 42 yields a path ending in
                // service_shared/42.
                val message = String.format(
                    Locale.US, "%sservice_shared/%d",
                    "https://marketplace.example/app/", item.id
                )
                WidgetUtils.shareText(
                    mContext,
                    mContext.getString(R.string.app_name),
                    message, item.title
                )
                App.getInstance().analytics.logEvent("share_service_detail", null)
            }

            ib_three_dot.setOnClickListener {
                listener.showOptions(it, item)
            }

            // While wishlisted is true the button becomes INVISIBLE, keeping its layout space, and
            // the progress bar takes its place.
            when (item.wishlisted) {
                true -> {
                    tv_add_to_wishlist.visibility = View.INVISIBLE
                    pb_wishlist.visibility = View.VISIBLE
                }
                else -> {
                    tv_add_to_wishlist.visibility = View.VISIBLE
                    pb_wishlist.visibility = View.GONE
                }
            }

            civ_profile.setOnClickListener {
                with(dialog) {
                    user = item.toUser()
                    setStyle(DialogFragment.STYLE_NO_TITLE, 0)
                    // The dialog is shown only when the item has a userId; otherwise the tap just
                    // updates the shared dialog's fields.
                    item.userId?.let {
                        showForUser(it, this@ServiceListAdapter.fragmentManager, "TAG")
                    }
                }
            }

            // Only status 1 shows the expired label; every other status hides it.
            when (item.status) {
                1 -> {
                    tv_service_expired.visibility = View.VISIBLE
                }
                else -> {
                    tv_service_expired.visibility = View.GONE
                }
            }

            Log.d("servicelist", "title: ${item.title} deleted: ${item.status}")

            // A null rating is shown as "0".
            tv_rating_service.text = item.rating?.toString() ?: "0"
        }
    }

    /**
     * The host implements these callbacks. Wishlist calls carry the adapter position read at click
     * time, so the host can update that row.
     */
    interface ServiceActionListener {
        fun showOptions(view: View, item: ServiceResponseModelImpl)
        fun addToWishlist(data: ServiceResponseModelImpl, position: Int)
        fun removeFromWishlist(data: ServiceResponseModelImpl, position: Int)
        fun onClick(data: ServiceResponseModelImpl)
    }


}
