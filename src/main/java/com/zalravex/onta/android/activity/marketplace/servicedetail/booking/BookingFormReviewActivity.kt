/*
 * Reads every input from the intent once in onCreate and keeps the travellers, prices and add-ons
 * as lists whose models are edited in place as the user picks add-ons or fills in travellers. The
 * price detail list and the total are rebuilt from those lists after each change, not kept as
 * state of their own. Submitting sends the booking through the shared network client as JSON
 * strings. The token in the answer starts the Midtrans payment, whose result returns through the
 * callback set by configureMidtrans.
 */
package com.zalravex.onta.android.activity.marketplace.servicedetail.booking

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast
import com.android.volley.Response
import com.bumptech.glide.Glide
import com.midtrans.sdk.corekit.core.MidtransSDK
import com.midtrans.sdk.corekit.models.snap.TransactionResult
import com.zalravex.onta.android.activity.BaseActivity
import com.zalravex.onta.android.activity.MarketplaceActivity
import com.zalravex.onta.android.activity.marketplace.servicedetail.booking.bookingformreview.AddonAdapter
import com.zalravex.onta.android.activity.marketplace.servicedetail.booking.bookingformreview.BookingUserAdapter
import com.zalravex.onta.android.activity.marketplace.servicedetail.booking.bookingformreview.PriceDetailAdapter
import com.zalravex.onta.android.activity.marketplace.servicedetail.booking.bookingformreview.TravellerDetailActivity
import com.zalravex.onta.android.component.utility.showShortToast
import com.zalravex.onta.android.dialog.BookingTypes
import com.zalravex.onta.android.dialog.Formatter
import com.zalravex.onta.android.manager.NetworkHolder
import com.zalravex.onta.android.model.BookingUserModelImpl
import com.zalravex.onta.android.model.ImageModelImpl
import com.zalravex.onta.android.model.PriceModelImpl
import com.zalravex.onta.android.network.responses.PaymentTokenResponse
import id.code.onta.android.R
import kotlinx.android.synthetic.main.activity_booking_form_review.*
import org.json.JSONArray
import org.json.JSONObject

/**
 * The booking as the form left it: the service, the contact, one row per traveller to fill in
 * (TravellerDetailActivity), the prices and the add-ons to pick. Submitting creates the booking
 * (or, with a session missing, asks for a login first) and starts the Midtrans payment of it; a
 * paid booking goes on to PaymentConfirmationActivity.
 */
class BookingFormReviewActivity : BaseActivity(), BookingUserAdapter.OnTravellerDetailsListener,
        AddonAdapter.AddonSelectionListener {

    /**
     * Set by readIntentExtras before anything reads them; an absent extra leaves a string or list
     * empty.
     */
    private lateinit var title: String
    private lateinit var provider: String
    private lateinit var contactInfo: List<String>
    private lateinit var imageList: List<ImageModelImpl>
    private lateinit var priceList: List<PriceModelImpl>
    private lateinit var addonList: MutableList<PriceModelImpl>
    private var serviceId = 0L
    /**
     * Stays -1 when the intent has no category; it decides the person count and is passed to both
     * price adapters.
     */
    private var categoryId = -1
    private var startDate: Long? = null
    private var endDate: Long? = null

    /**
     * One entry per booked unit, in the order of bookingUserTypeList; a slot is replaced when its
     * traveller comes back filled in, and entries are never removed.
     */
    private val bookingUsers = mutableListOf<BookingUserModelImpl>()
    private lateinit var bookingUserAdapter: BookingUserAdapter
    private lateinit var priceDetailAdapter: PriceDetailAdapter

    /** The service image the booking answer names, passed on to the confirmation. */
    private var serviceImage: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_form_review)
        supportActionBar?.title = getString(R.string.book_details)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Order matters: readIntentExtras sets the lateinit fields the next steps read, and
        // setupLists creates priceDetailAdapter before any add-on callback can use it.
        readIntentExtras()
        bindServiceDetails()
        setupLists()
        updateTotalPrice()
        configureMidtrans { handleTransactionResult(it) }

        // The submit progress starts hidden; showLoading toggles it with the button while a
        // request runs.
        pb_submit.visibility = View.GONE
        button_submit.setOnClickListener {
            // Every traveller must be filled in first; a filled one is marked lead.
            if (bookingUsers.any { !it.lead }) {
                getString(R.string.fill_in_details).showShortToast(this)
            } else {
                // Also reached with no travellers at all, since any on an empty list is false.
                userSessionSimpleHandler { submitBooking() }
            }
        }
    }

    private fun readIntentExtras() {
        // An intent without extras throws here.
        val extras = intent.extras!!
        title = extras.getString("title", "")
        provider = extras.getString("provider", "")
        serviceId = extras.getLong("serviceId", 0L)
        categoryId = extras.getInt("categoryId", -1)
        contactInfo = extras.getStringArrayList("contactInfo") ?: arrayListOf()
        imageList = extras.getParcelableArrayList("imageList") ?: arrayListOf()
        priceList = extras.getParcelableArrayList("priceList") ?: arrayListOf()
        // Mutable because the add-on models are edited in place as they are picked.
        addonList = extras.getParcelableArrayList("addonList") ?: arrayListOf()
        // The form puts the dates as Long? extras, absent when no date was picked.
        startDate = extras.getSerializable("startDate") as Long?
        endDate = extras.getSerializable("endDate") as Long?
        // One traveller per booked unit, e.g. "Adult 1", "Adult 2", "Child 1".
        extras.getStringArrayList("bookingUserTypeList")?.forEach {
            bookingUsers.add(BookingUserModelImpl().apply { typeTitle = it })
        }
        // Add-ons start unpicked.
        addonList.forEach {
            it.isOptional = false
            it.quantity = 0
        }
    }

    private fun bindServiceDetails() {
        tv_service_title.text = title
        tv_service_provider.text = getString(R.string.service_provider, provider)
        imageList.firstOrNull()?.let {
            Glide.with(this).load(it.comment).asBitmap().fitCenter().into(iv_service)
        }
        tv_selected_date_txt.text = selectedDate()
        tv_contact_info.text = contactInfo.joinToString("\n")
    }

    /** The date (or the start and end dates) picked on the form, formatted. */
    private fun selectedDate(): String {
        val start = startDate ?: return ""
        val end = endDate
        // A single-day pick may come with an end equal to the start; both that and a missing end
        // print one date.
        return if (end == null || end == start) Formatter.getInstance().formatDate(start)
        else Formatter.getInstance().formatDate(start) + " - " + Formatter.getInstance().formatDate(end)
    }

    private fun setupLists() {
        bookingUserAdapter = BookingUserAdapter(bookingUsers, this)
        rv_booking_user.layoutManager = LinearLayoutManager(this)
        rv_booking_user.adapter = bookingUserAdapter

        // The price detail shows only prices with a quantity and picked add-ons, each passed as a
        // fresh list.
        priceDetailAdapter = PriceDetailAdapter(bookedPrices(), pickedAddons(), categoryId)
        rv_price_detail.layoutManager = LinearLayoutManager(this)
        rv_price_detail.adapter = priceDetailAdapter

        rv_add_ons.layoutManager = LinearLayoutManager(this)
        rv_add_ons.adapter = AddonAdapter(addonList, 0, 1, this, categoryId)
    }

    /**
     * Each call filters anew, so the result follows the models' current quantity and isOptional;
     * the list is new, but the models in it are shared.
     */
    private fun bookedPrices() = priceList.filter { it.quantity > 0 }.toMutableList()

    private fun pickedAddons() = addonList.filter { it.isOptional }.toMutableList()

    /** The persons booked: 1 for ticket and transport bookings, else the booked price units. */
    private fun paxCount(): Int =
            if (BookingTypes.ticketTypes().contains(categoryId) || BookingTypes.transportTypes().contains(categoryId)) 1
            else priceList.sumBy { it.quantity }

    /** A picked add-on is booked once per person; an unpicked one not at all. */
    override fun onAddonChecked(position: Int) {
        // isOptional is read as the add-on's picked state at the time of the call: with 3 persons,
        // a picked add-on gets quantity 3 and an unpicked one 0, and then the price list and total
        // are rebuilt.
        val addon = addonList[position]
        addon.quantity = if (addon.isOptional) paxCount() else 0
        priceDetailAdapter.addonList = pickedAddons()
        priceDetailAdapter.notifyDataSetChanged()
        updateTotalPrice()
    }

    /**
     * Each line is amount times quantity, and an amount that does not parse as a whole number
     * counts as 0; for example a price "150000" times 2 plus an add-on "20000" times 3 gives
     * 360000.
     */
    private fun totalPrice(): Long =
            (bookedPrices() + pickedAddons()).map { (it.amount?.toLongOrNull() ?: 0L) * it.quantity }.sum()

    private fun updateTotalPrice() {
        tv_total_price.text = Formatter.getInstance().formatRupiah(totalPrice())
    }

    override fun onTravellerClick(bookingUser: BookingUserModelImpl, position: Int) {
        // The position goes with the request and comes back in the result, which tells
        // onActivityResult which slot to replace.
        startActivityForResult(Intent(this, TravellerDetailActivity::class.java)
                .putExtra("bookingUser", bookingUser)
                .putExtra("bookingUserPosition", position), TRAVELLER_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == TRAVELLER_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // A missing position reads as -1 and, like any index outside the list, leaves the
            // travellers unchanged.
            val position = data.getIntExtra("bookingUserPosition", -1)
            val filled = data.getParcelableExtra<BookingUserModelImpl>("bookingUser")
            if (filled != null && position in bookingUsers.indices) {
                // The traveller screen returns a new model; the row keeps its slot title.
                filled.typeTitle = bookingUsers[position].typeTitle
                bookingUsers[position] = filled
                bookingUserAdapter.notifyItemChanged(position)
            }
        }
    }

    /** The booked prices and picked add-ons as the booking request carries them. */
    private fun priceBookingJson(): String {
        val lines = JSONArray()
        (bookedPrices() + pickedAddons()).forEach {
            // The cast makes put take its Object overload, and with org.json a null id leaves the
            // key out of that line.
            lines.put(JSONObject()
                    .put("id", it.id as Any?)
                    .put("priceTitle", it.name)
                    .put("price", it.amount)
                    .put("quantity", it.quantity)
                    .put("isOptional", it.isOptional))
        }
        return lines.toString()
    }

    /** The travellers as the booking request carries them (nationality as its code). */
    private fun bookingUserJson(): String {
        val users = JSONArray()
        // Travellers go in the same order as the slots on screen.
        bookingUsers.forEach {
            users.put(JSONObject()
                    .put("bookingUserTitle", it.title?.name)
                    .put("fullName", it.firstName)
                    .put("birthDate", it.age)
                    .put("nationality", it.lastName))
        }
        return users.toString()
    }

    private fun submitBooking() {
        // Without a stored user id nothing is sent and the button stays as it is.
        val userId = getUserId() ?: return
        showLoading(button_submit, pb_submit, true)
        // The first three contact lines go by position, and a missing line goes as an empty
        // string; on error, the runnable given to getErrorListener brings the button back.
        NetworkHolder.getInstance().networkClient.submitBookingRequest(
                userId,
                serviceId,
                contactInfo.getOrElse(0) { "" },
                contactInfo.getOrElse(1) { "" },
                contactInfo.getOrElse(2) { "" },
                priceBookingJson(),
                bookingUserJson(),
                null,
                startDate,
                endDate,
                emptyList(),
                createBookingListener(),
                getErrorListener(Runnable { showLoading(button_submit, pb_submit, false) }))
    }

    /**
     * Loading ends before the token check, so the form is usable again whether or not a payment
     * starts.
     */
    private fun createBookingListener(): Response.Listener<JSONObject> = Response.Listener { jsonObject ->
        showLoading(button_submit, pb_submit, false)
        val response = PaymentTokenResponse(jsonObject)
        // Without a token there is nothing to pay and the screen stays as it is.
        response.token?.let {
            // Stored before the payment UI opens, because openConfirmation reads it only when the
            // payment result arrives.
            serviceImage = response.imageList
            MidtransSDK.getInstance().startPaymentUiFlow(this, it)
        }
    }

    /**
     * A paid booking opens the confirmation. Otherwise the booking stays in the booking list,
     * waiting for payment, and a canceled payment goes back to the marketplace.
     */
    private fun handleTransactionResult(result: TransactionResult) {
        // Results with a response go by status, and a status other than the three listed does
        // nothing.
        if (result.response != null) {
            when (result.status) {
                TransactionResult.STATUS_SUCCESS -> openConfirmation()
                TransactionResult.STATUS_PENDING -> Toast.makeText(this,
                        "Transaction Pending. ID: " + result.response.transactionId, Toast.LENGTH_LONG).show()
                TransactionResult.STATUS_FAILED -> Toast.makeText(this,
                        "Transaction Failed. ID: " + result.response.transactionId + ". Message: " + result.response.statusMessage,
                        Toast.LENGTH_LONG).show()
            }
        } else if (result.isTransactionCanceled) {
            // The fromConfirmation extra makes MarketplaceActivity.onNewIntent select the home tab
            // when that instance gets this intent.
            startActivity(Intent(this, MarketplaceActivity::class.java)
                    .putExtra("fromConfirmation", 1)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            Toast.makeText(this, "Transaction canceled, Booking has been stored to booking list", Toast.LENGTH_LONG).show()
        } else {
            Toast.makeText(this, "Transaction Finished with failure.", Toast.LENGTH_LONG).show()
        }
    }

    private fun openConfirmation() {
        // The image from the booking answer is used first, falling back to the first service
        // image.
        startActivity(Intent(this, PaymentConfirmationActivity::class.java)
                .putExtra("title", title)
                .putExtra("provider", provider)
                .putExtra("imageList", serviceImage ?: imageList.firstOrNull()?.comment)
                .putParcelableArrayListExtra("addonList", ArrayList(pickedAddons()))
                .putExtra("totalPerson", paxCount())
                .putParcelableArrayListExtra("bookingUserList", ArrayList(bookingUsers))
                .putExtra("categoryId", categoryId)
                .putExtra("selectedDate", selectedDate())
                .putStringArrayListExtra("halfdayDates", arrayListOf()))
    }

    companion object {
        /**
         * Matches the traveller screen's result to its request in onActivityResult.
         */
        private const val TRAVELLER_REQUEST_CODE = 41
    }
}
