/*
 * Binds service listings into the rows of a list adapter. For each ServiceResponseModelImpl,
 * convert fills the provider, photo slider, description, price, wishlist and action views of one
 * recycled row. Taps on the row, comment, more and wishlist go out through ServiceItemListener.
 * Sharing, copying, photo viewing and the profile dialog are handled here instead. Because a
 * holder may still carry a previous item's state, convert sets both sides of each visibility,
 * clears the slider and replaces listeners. The description collapse is decided after layout by
 * DescriptionLineChecker, which is posted to the description view and wired to the toggle lambda
 * built in convert.
 */
package com.zalravex.onta.android.activity.marketplace.home

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.daimajia.slider.library.SliderLayout
import com.daimajia.slider.library.SliderTypes.BaseSliderView
import com.daimajia.slider.library.SliderTypes.DefaultSliderView
import com.daimajia.slider.library.Transformers.BaseTransformer
import com.zalravex.onta.android.activity.marketplace.MarketplacePhotoActivity
import com.zalravex.onta.android.dialog.Formatter
import com.zalravex.onta.android.model.ServiceResponseModelImpl
import de.hdodenhof.circleimageview.CircleImageView
import id.code.onta.android.App
import id.code.onta.android.R
import id.code.onta.android.activity.profile.UserProfileDialogFragment
import id.code.onta.android.component.GlideModule
import id.code.onta.android.component.notification.WidgetUtils
import java.util.Locale

/**
 * Row adapter whose only outgoing channel is onItemClickListener; fragManager is used only to show
 * the profile dialog.
 */
class ServiceListAdapter(
        val onItemClickListener: ServiceItemListener,
        private var expanded: Boolean = false,
        private var category: String = "",
        val fragManager: FragmentManager
) : BaseQuickAdapter<ServiceResponseModelImpl, BaseViewHolder>(R.layout.activity_service_list_item) {

    /**
     * A single dialog instance is created per adapter and reused for every row, so each avatar tap
     * overwrites its user before showing it.
     */
    private val profileDialog = UserProfileDialogFragment()

    override fun convert(helper: BaseViewHolder, item: ServiceResponseModelImpl) {
        // Switches the description between collapsed (5 lines) and fully expanded
        val toggleDescription: () -> Unit = {
            if (helper.itemView.findViewById<TextView>(R.id.tv_show_more).visibility == View.VISIBLE) {
                helper.itemView.findViewById<TextView>(R.id.tv_show_more).visibility = View.GONE
                helper.itemView.findViewById<TextView>(R.id.tv_description).maxLines = Integer.MAX_VALUE
            } else {
                helper.itemView.findViewById<TextView>(R.id.tv_show_more).visibility = View.VISIBLE
                helper.itemView.findViewById<TextView>(R.id.tv_description).maxLines = 5
            }
        }

        // Looks the profile image up by id on each bind, the same way as every other view here,
        // rather than caching it in the holder.
        GlideModule.loadImageOrPlaceholder(helper.itemView.findViewById(R.id.civ_profile), item.profileImageUrl)
        helper.itemView.findViewById<TextView>(R.id.tv_service_provider).text = mContext.getString(R.string.service_provider, item.providerName)
        helper.itemView.findViewById<TextView>(R.id.tv_service_location).text = item.location
        // Recycled rows still hold the previous item's slides, so they are cleared before this
        // item's slides are added.
        helper.itemView.findViewById<SliderLayout>(R.id.slider_service).removeAllSliders()
        // A null ratings list is treated as empty, so no slides are added and the auto-cycle
        // settings below are left untouched.
        val ratings = item.ratings ?: ArrayList()

        // Filled during the loop and captured by each slide's click listener. A click can only
        // happen after binding, so by then it holds every URL of this row.
        val urls = ArrayList<String>()
        for (rating in ratings) {
            urls.add(rating.comment)
            helper.itemView.findViewById<SliderLayout>(R.id.slider_service).addSlider(
                    DefaultSliderView(mContext)
                            .image(rating.comment)
                            .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                            .setOnSliderClickListener(object : BaseSliderView.OnSliderClickListener {
                                // Opens the photo viewer with the tapped image, the full list for
                                // paging and the slider's current index, which is read at click
                                // time.
                                override fun onSliderClick(slider: BaseSliderView) {
                                    mContext.startActivity(
                                            Intent(mContext, MarketplacePhotoActivity::class.java)
                                                    .putExtra("URL", slider.url)
                                                    .putExtra("ALL_URLS", urls)
                                                    .putExtra("POSITION", helper.itemView.findViewById<SliderLayout>(R.id.slider_service).currentPosition)
                                    )
                                }
                            })
            )

            // The list size does not change inside the loop, so every pass applies the same
            // choice. For example, 1 rating stops cycling with a no-op transformer, while 3
            // ratings cycle with the default transformer.
            if (ratings.size < 2){
                helper.itemView.findViewById<SliderLayout>(R.id.slider_service).apply {
                    stopAutoCycle()
                    setPagerTransformer(false, EmptyPageTransformer())
                }
            } else {
                helper.itemView.findViewById<SliderLayout>(R.id.slider_service).apply {
                    startAutoCycle()
                    setPresetTransformer(SliderLayout.Transformer.Default)
                }
            }
        }

        val description = item.description
        // A null description is formatted as empty text. The raw value, which may be null, is what
        // DescriptionLineChecker tests.
        helper.itemView.findViewById<TextView>(R.id.tv_description).text = Formatter.instance.formatDescription(description
                ?: "")

        // Posting defers the check until the text view has been laid out, so lineCount reflects
        // the new text instead of 0 or the previous row's count.
        helper.itemView.findViewById<TextView>(R.id.tv_description).post(DescriptionLineChecker(helper, description, toggleDescription))

        // Returning true consumes the long press, so the description's click toggle does not also
        // fire. The formatted text on screen is what gets copied, not the raw description.
        helper.itemView.findViewById<TextView>(R.id.tv_description).setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                val clipboard = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = ClipData.newPlainText("", helper.itemView.findViewById<TextView>(R.id.tv_description).text.toString())
                clipboard.primaryClip = clip
                Toast.makeText(mContext, "Copied!", Toast.LENGTH_LONG).show()
                return true
            }
        })

        // The license label is hidden for every item.
        helper.itemView.findViewById<TextView>(R.id.tv_license).visibility = View.GONE

        helper.itemView.findViewById<TextView>(R.id.tv_service_title).text = item.title
        // A null category leaves the label empty. Otherwise only the first character is
        // upper-cased.
        helper.itemView.findViewById<TextView>(R.id.tv_service_category).text = item.category?.capitalize()
        helper.itemView.findViewById<TextView>(R.id.tv_date).text = item.date
        // Only a non-zero discount that differs from the price shows the struck-through original price
        if (item.discountPrice.isNullOrBlank() || (item.discountPrice?.toFloat() == 0f || item.discountPrice == item.originalPrice)) {
            helper.itemView.findViewById<TextView>(R.id.tv_price).text = Formatter.instance.formatCurrency(item.originalPrice)
            helper.itemView.findViewById<TextView>(R.id.tv_price_strike).visibility = View.GONE
            helper.itemView.findViewById<TextView>(R.id.tv_start_from).visibility = View.VISIBLE
        } else {
            helper.itemView.findViewById<TextView>(R.id.tv_price_strike).text = Formatter.instance.formatCurrency(item.originalPrice)
            helper.itemView.findViewById<TextView>(R.id.tv_price_strike).visibility = View.VISIBLE
            // OR-ing in the flag keeps the view's other paint flags intact while adding the
            // strike-through.
            helper.itemView.findViewById<TextView>(R.id.tv_price_strike).paintFlags = helper.itemView.findViewById<TextView>(R.id.tv_price_strike).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            helper.itemView.findViewById<TextView>(R.id.tv_price).text = Formatter.instance.formatCurrency(item.discountPrice)
            helper.itemView.findViewById<TextView>(R.id.tv_start_from).visibility = View.GONE
        }

        helper.itemView.findViewById<TextView>(R.id.tv_add_to_wishlist).setOnClickListener {
            // A null wishlistState counts as not wishlisted, so the tap requests an add. The
            // holder's adapter position is passed so the listener can refresh this row.
            if (item.wishlistState == true) {
                onItemClickListener.onWishlistRemove(item, helper.adapterPosition)
            } else {
                onItemClickListener.onWishlistAdd(item, helper.adapterPosition)
            }
        }

        // A missing rating is displayed as "0".
        helper.itemView.findViewById<TextView>(R.id.tv_rating_service).text = item.rating?.toString() ?: "0"

        if (item.wishlistState == true) {
            helper.itemView.findViewById<TextView>(R.id.tv_add_to_wishlist).text = mContext.getString(R.string.remove_from_wishlist)
        } else {
            helper.itemView.findViewById<TextView>(R.id.tv_add_to_wishlist).text = mContext.getString(R.string.add_to_wishlist)
        }

        helper.itemView.setOnClickListener {
            onItemClickListener.onClick(item)
        }

        // The comment button fires the same onClick callback as a tap on the whole row.
        helper.itemView.findViewById<ImageView>(R.id.ib_comment).setOnClickListener {
            onItemClickListener.onClick(item);
        }

        helper.itemView.findViewById<ImageView>(R.id.ib_share).setOnClickListener {
            // Locale.US keeps the service id in ASCII digits regardless of the device locale.
            val url = String.format(Locale.US, "%sservice_shared/%d", "https://marketplace.example/", item.serviceId)
            WidgetUtils.shareText(mContext, mContext.getString(R.string.app_name), url, item.title)

            // Logged with no parameters, so the event does not record which service was shared.
            App.getInstance().analytics.logEvent("share_service_detail", null)
        }

        helper.itemView.findViewById<ImageView>(R.id.ib_three_dot).setOnClickListener {
            onItemClickListener.onMoreClick(it, item)
        }

        // While a wishlist change is in progress, the label is made INVISIBLE rather than GONE, so
        // it keeps its space while the spinner shows.
        if (item.wishlisted) {
            helper.itemView.findViewById<TextView>(R.id.tv_add_to_wishlist).visibility = View.INVISIBLE
            helper.itemView.findViewById<ProgressBar>(R.id.pb_wishlist).visibility = View.VISIBLE
        } else {
            helper.itemView.findViewById<TextView>(R.id.tv_add_to_wishlist).visibility = View.VISIBLE
            helper.itemView.findViewById<ProgressBar>(R.id.pb_wishlist).visibility = View.GONE
        }

        helper.itemView.findViewById<CircleImageView>(R.id.civ_profile).setOnClickListener {
            profileDialog.also { userProfileDialogFragment ->
                userProfileDialogFragment.user = item.toUser()
                userProfileDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0)
                // The dialog is shown only when the item has a userId. Otherwise the tap sets the
                // user and style but shows nothing.
                item.userId?.let { userProfileDialogFragment.showForUser(it,fragManager,"TAG") }
            }
        }
    }

    // Once the description is laid out, collapses it and enables the "show more" toggle when it is long
    private class DescriptionLineChecker(private val helper: BaseViewHolder, private val description: String?, private val toggleDescription: () -> Unit) : Runnable {

        /**
         * The description counts as long if it is not blank and either has at least 300 characters
         * or wrapped to more than 5 lines. For example, a 120-character text wrapping to 7 lines
         * is collapsed.
         */
        override fun run() {
            val lineCount = helper.itemView.findViewById<TextView>(R.id.tv_description).lineCount
            if (!description.isNullOrBlank() && ((description?.length
                            ?: 0) >= 300 || lineCount > 5)) {
                helper.itemView.findViewById<TextView>(R.id.tv_show_more).visibility = View.VISIBLE
                helper.itemView.findViewById<TextView>(R.id.tv_description).maxLines = 5

                // Both the "show more" label and the description itself call the same toggle, so
                // tapping either one expands or collapses the text.
                helper.itemView.findViewById<TextView>(R.id.tv_show_more).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        toggleDescription()
                    }
                })

                helper.itemView.findViewById<TextView>(R.id.tv_description).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        Log.d("itemview", "Clicked");
                        toggleDescription()
                    }
                })
            } else {
                // A short text drops the listeners and the 5-line cap that a recycled row may
                // carry from a long description, and shows it in full.
                helper.itemView.findViewById<TextView>(R.id.tv_show_more).visibility = View.GONE
                helper.itemView.findViewById<TextView>(R.id.tv_show_more).setOnClickListener(logClickListener)
                helper.itemView.findViewById<TextView>(R.id.tv_description).setOnClickListener(logClickListener)
                helper.itemView.findViewById<TextView>(R.id.tv_description).maxLines = Integer.MAX_VALUE
            }
        }

        /**
         * The logging listener is held here so one instance is shared by every short-description
         * row instead of being created on each bind.
         */
        private companion object {

            private val logClickListener = View.OnClickListener { Log.d("itemview", "Clicked") }

        }

    }

    /**
     * Callbacks for row actions that the adapter does not handle itself. The wishlist methods also
     * receive the row's position.
     */
    interface ServiceItemListener {

        fun onClick(item: ServiceResponseModelImpl)

        fun onMoreClick(view: View, item: ServiceResponseModelImpl)

        fun onWishlistAdd(item: ServiceResponseModelImpl, position: Int)

        fun onWishlistRemove(item: ServiceResponseModelImpl, position: Int)
    }

    // Leaves pages untouched, used when a service has a single photo
    private class EmptyPageTransformer : BaseTransformer() {
        override fun onTransform(view: View, position: Float) {

        }
    }
}
