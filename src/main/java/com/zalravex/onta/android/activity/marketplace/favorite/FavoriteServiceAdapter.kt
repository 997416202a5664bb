/*
 * Binds each service record into a marketplace list row: avatar, provider, location, an image
 * slider, a collapsible description, prices, wishlist state and action icons. All binding happens
 * in convert, which the base adapter calls for every row it shows, so each call must reset
 * anything a recycled row kept from an earlier item. Row, comment, three-dot and wishlist taps go
 * to the host's ItemActionListener. Sharing, copying, photo viewing and the profile dialog are
 * handled here, and the fragment manager is used only to show that dialog.
 */
package com.zalravex.onta.android.activity.marketplace.favorite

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
import com.zalravex.onta.android.model.ServiceResponseModelImpl
import com.zalravex.onta.android.dialog.Formatter
import de.hdodenhof.circleimageview.CircleImageView
import id.code.onta.android.App
import id.code.onta.android.R
import id.code.onta.android.R.id.*
import id.code.onta.android.activity.profile.UserProfileDialogFragment
import id.code.onta.android.component.GlideModule
import id.code.onta.android.component.notification.WidgetUtils
import java.util.Locale

class FavoriteServiceAdapter(val onItemClickListener: ItemActionListener, val fragmentManager: FragmentManager) :
    BaseQuickAdapter<ServiceResponseModelImpl, BaseViewHolder>(R.layout.activity_service_list_item) {

    /**
     * One dialog instance is shared by every row; each avatar tap overwrites its user and style
     * before showing it.
     */
    private val profileDialog = UserProfileDialogFragment()

    override fun convert(helper: BaseViewHolder, item: ServiceResponseModelImpl) {

        // Toggles the description: while the show-more link is visible (collapsed), hide it and
        // lift the line limit; otherwise cap it at five lines and show the link again.
        val onShowMoreClick = {
            val showMore = helper.itemView.findViewById<TextView>(tv_show_more)

            if (showMore.visibility == View.VISIBLE) {
                showMore.visibility = View.GONE
                helper.itemView.findViewById<TextView>(tv_description).setMaxLines(Integer.MAX_VALUE);
            } else {
                showMore.visibility = View.VISIBLE
                helper.itemView.findViewById<TextView>(tv_description).setMaxLines(5);
            }
        }
        GlideModule.loadImageOrPlaceholder(
            helper.itemView.findViewById<CircleImageView>(civ_profile),
            item.avatarUrl
        )
        helper.itemView.findViewById<TextView>(tv_service_provider).text =
            mContext.getString(R.string.service_provider, item.providerName)
        helper.itemView.findViewById<TextView>(tv_service_location).text =
            item.location
        // Recycled rows still hold the previous item's slides, so they are cleared before new ones
        // are added.
        helper.itemView.findViewById<SliderLayout>(slider_service).removeAllSliders();
        val images = item.ratings ?: listOf()
        // Each slide's click listener captures this same list, so by tap time it holds the URLs of
        // all slides, not just those added before it.
        val imagesUrl = arrayListOf<String?>()
        // Each rating contributes its comment as the image URL of one slide.
        images.forEach {
            imagesUrl.add(it.comment)
            helper.itemView.findViewById<SliderLayout>(slider_service).addSlider(
                DefaultSliderView(mContext)
                    .image(it.comment)
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(object : BaseSliderView.OnSliderClickListener {
                        override fun onSliderClick(slider: BaseSliderView) {
                            val intent = Intent(mContext, MarketplacePhotoActivity::class.java)
                            intent.putExtra("URL", slider.url)
                            intent.putExtra("ALL_URLS", imagesUrl)
                            // The slider's current position at tap time, not the index of the
                            // slide that created the listener.
                            intent.putExtra("POSITION", helper.itemView.findViewById<SliderLayout>(slider_service).currentPosition)
                            mContext.startActivity(intent)
                        }
                    })
            )

            // With one slide, cycling is stopped and a transformer that does nothing is set; from
            // two slides on, the slider auto-cycles with the default transition.
            if (images.size < 2) {
                helper.itemView.findViewById<SliderLayout>(slider_service).stopAutoCycle()
                val sPageTransformer: BaseTransformer = NoOpPageTransformer()
                helper.itemView.findViewById<SliderLayout>(slider_service)
                    .setPagerTransformer(false, sPageTransformer)
            } else {
                helper.itemView.findViewById<SliderLayout>(slider_service).startAutoCycle()
                helper.itemView.findViewById<SliderLayout>(slider_service)
                    .setPresetTransformer(SliderLayout.Transformer.Default)
            }
        }


        val onShowMoreClickNew = {
            val showMore = helper.itemView.findViewById<TextView>(tv_show_more)

            if (showMore.visibility == View.VISIBLE) {
                showMore.visibility = View.GONE
                helper.itemView.findViewById<TextView>(tv_description).setMaxLines(Integer.MAX_VALUE);
            } else {
                showMore.visibility = View.VISIBLE
                helper.itemView.findViewById<TextView>(tv_description).setMaxLines(5);
            }
        }

        val descriptionText = item.description
        // A null description is formatted as an empty string, but the null is kept in
        // descriptionText for the length check below.
        helper.itemView.findViewById<TextView>(tv_description).text = Formatter.getInstance().formatDescription(descriptionText ?: "")

        // Posted so the check runs after layout, when getLineCount reflects the text just set.
        helper.itemView.findViewById<TextView>(tv_description).post {
            val textView = helper.itemView.findViewById<TextView>(tv_description)
            val lineCount = textView.getLineCount()
            // Elvis binds tighter than >=, so a null length counts as 0. For example, 320
            // characters on 3 lines collapses, 100 characters on 7 lines collapses, and 100
            // characters on 4 lines stays fully shown.
            if (!descriptionText.isNullOrBlank() && (descriptionText?.length ?: 0 >= 300 || lineCount > 5)) {
                helper.itemView.findViewById<TextView>(tv_show_more).visibility = View.VISIBLE
                helper.itemView.findViewById<TextView>(tv_description).maxLines = 5;
                helper.itemView.findViewById<TextView>(tv_show_more).setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(v: View?) {
                        onShowMoreClick.invoke()
                    }
                })
                helper.itemView.findViewById<TextView>(tv_description)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            onShowMoreClick.invoke()
                        }
                    })
            } else {
                helper.itemView.findViewById<TextView>(tv_show_more).visibility = View.GONE
                // No-op listeners replace any toggle a recycled row had attached for an earlier,
                // longer description.
                helper.itemView.findViewById<TextView>(tv_show_more).setOnClickListener(NoOpClickListener)
                helper.itemView.findViewById<TextView>(tv_description).setOnClickListener(NoOpClickListener)
                helper.itemView.findViewById<TextView>(tv_description).maxLines = Integer.MAX_VALUE
            }
        }

        helper.itemView.findViewById<TextView>(tv_description)
            .setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(p0: View?): Boolean {
                    val clipboard =
                        mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val text: CharSequence = ""
                    val clip = ClipData.newPlainText(text, helper.itemView.findViewById<TextView>(tv_description).text.toString())
                    clipboard.setPrimaryClip(clip)

                    Toast.makeText(mContext, "Copied!", Toast.LENGTH_LONG)
                        .show()
                    // Returning true consumes the long press, so the description's click toggle
                    // does not also fire.
                    return true;
                }

            })

        // The license label is always hidden in this list.
        helper.itemView.findViewById<TextView>(tv_license).visibility = View.GONE
        helper.itemView.findViewById<TextView>(tv_service_title).text = item.title
        helper.itemView.findViewById<TextView>(tv_service_category).text=item.categoryName?.trim()
        helper.itemView.findViewById<TextView>(tv_date).text =
            item.date

        // Example: discount "0" or equal to the original shows only the original price with "start
        // from". Discount "80000" against original "100000" strikes through 100000, shows 80000
        // and hides "start from". A non-numeric discount makes toFloat throw.
        if (!item.discountPrice.isNullOrBlank()) {
            if (item.discountPrice?.toFloat() == 0.0f || item.discountPrice.equals(item.originalPrice)) {
                helper.itemView.findViewById<TextView>(tv_price).text =
                    Formatter.getInstance().formatCurrency(item.originalPrice)
                helper.itemView.findViewById<TextView>(tv_price_strike).visibility = View.GONE
                helper.itemView.findViewById<TextView>(tv_start_from).visibility = View.VISIBLE
            } else {
                helper.itemView.findViewById<TextView>(tv_price_strike).text =
                    Formatter.getInstance().formatCurrency(item.originalPrice)
                helper.itemView.findViewById<TextView>(tv_price_strike).visibility = View.VISIBLE
                // The strike flag is OR-ed into the existing paint flags, so other flags on the
                // view are kept.
                helper.itemView.findViewById<TextView>(tv_price_strike).paintFlags =
                    helper.itemView.findViewById<TextView>(tv_price_strike).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                helper.itemView.findViewById<TextView>(tv_price).text =
                    Formatter.getInstance().formatCurrency(item.discountPrice)
                helper.itemView.findViewById<TextView>(tv_start_from).visibility = View.GONE
            }
        } else {
            helper.itemView.findViewById<TextView>(tv_price).text =
                Formatter.getInstance().formatCurrency(item.originalPrice)
            helper.itemView.findViewById<TextView>(tv_price_strike).visibility = View.GONE
            helper.itemView.findViewById<TextView>(tv_start_from).visibility = View.VISIBLE
        }

        helper.itemView.findViewById<TextView>(tv_add_to_wishlist)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The current favorite flag chooses remove or add, and adapterPosition is read
                    // at click time, so it matches the row's position after any list changes.
                    if (item.favorite == true) {
                        onItemClickListener.onRemoveFromWishlist(item, helper.adapterPosition)
                    } else {
                        onItemClickListener.onAddToWishlist(item, helper.adapterPosition)
                    }
                }
            })

        if (item.favorite == true) {
            helper.itemView.findViewById<TextView>(tv_add_to_wishlist).text = mContext.getString(R.string.remove_from_wishlist)
        } else {
            helper.itemView.findViewById<TextView>(tv_add_to_wishlist).text = mContext.getString(R.string.add_to_wishlist)
        }

        // The whole row and the comment icon both send the item to the same onClick callback.
        helper.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onItemClickListener.onClick(item)
            }
        })

        helper.itemView.findViewById<ImageView>(ib_comment).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                onItemClickListener.onClick(item)
            }
        })

        helper.itemView.findViewById<ImageView>(ib_share).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // The shared text is the base address followed by "service_shared/" and the
                // service id. Locale.US keeps the digits ASCII whatever the device locale.
                WidgetUtils.shareText(
                    mContext,
                    mContext.getString(R.string.app_name),
                    String.format(
                        Locale.US,
                        "%sservice_shared/%d",
                        "https://app.example/",
                        item.serviceId
                    ),
                    item.title
                )
                // Logged with no parameters after the share sheet is requested.
                App.getInstance().analytics.logEvent("share_service_detail", null)
            }
        })

        helper.itemView.findViewById<ImageView>(ib_three_dot).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                onItemClickListener.onMoreClick(v!!, item)
            }
        })

        // While wishlisted is true, the button is made INVISIBLE rather than GONE, so it keeps its
        // space while the progress bar shows in its place.
        if (item.wishlisted == true) {
            helper.itemView.findViewById<TextView>(tv_add_to_wishlist).visibility = View.INVISIBLE
            helper.itemView.findViewById<ProgressBar>(R.id.pb_wishlist).visibility =
                View.VISIBLE
        } else {
            helper.itemView.findViewById<TextView>(tv_add_to_wishlist).visibility =
                View.VISIBLE
            helper.itemView.findViewById<ProgressBar>(R.id.pb_wishlist).visibility =
                View.GONE
        }

        helper.itemView.findViewById<CircleImageView>(R.id.civ_profile)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The user is set even when userId is null, but the dialog is shown only for a
                    // non-null id.
                    profileDialog.user = item.toUser()

                    profileDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0)

                    Log.d("favservice", "userId: ${item.userId}")

                    val userId = item.userId
                    if (userId != null) {
                        profileDialog.showForUser(
                            userId,
                            fragmentManager,
                            "TAG"
                        )
                    }
                }

            })
        // A null rating is shown as "0".
        helper.itemView.findViewById<TextView>(tv_rating_service).text = "${item.rating?:"0"}"

    }

    /**
     * Callbacks the host implements to act on a row. The positions passed are adapter positions
     * read when the tap happens.
     */
    interface ItemActionListener {
        fun onAddToWishlist(item: ServiceResponseModelImpl?, position: Int)
        fun onRemoveFromWishlist(item: ServiceResponseModelImpl?, position: Int)
        fun onClick(item: ServiceResponseModelImpl?)
        fun onMoreClick(view: View, item: ServiceResponseModelImpl)
    }

}
