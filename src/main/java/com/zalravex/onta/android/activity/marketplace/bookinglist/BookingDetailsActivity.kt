/*
 * Shows one booking fetched by id and lets the user act on it according to role and status.
 * onCreate reads the id and role from the intent, loadDetails fetches the booking, and its
 * listener stores the parsed model and calls bindViews, which fills the views and wires every
 * button. Travellers can rate a completed booking or pay a waiting one; providers can accept,
 * cancel or reject it through updateBookingStatus. Paying runs pay, then createPaymentListener,
 * then the payment SDK, and ends in handleTransactionResult, which reads the fields the payment
 * listener stored.
 */
package com.zalravex.onta.android.activity.marketplace.bookinglist

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.CardView
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Response
import com.midtrans.sdk.corekit.core.MidtransSDK
import com.midtrans.sdk.corekit.models.snap.TransactionResult
import com.zalravex.onta.android.activity.BaseActivity
import com.zalravex.onta.android.activity.MarketplaceActivity
import com.zalravex.onta.android.activity.marketplace.servicedetail.booking.PaymentConfirmationActivity
import com.zalravex.onta.android.dialog.AppDialog
import com.zalravex.onta.android.dialog.BookingTypes
import com.zalravex.onta.android.dialog.Formatter
import com.zalravex.onta.android.manager.NetworkHolder
import com.zalravex.onta.android.model.BookingUserModelImpl
import com.zalravex.onta.android.model.PriceModelImpl
import com.zalravex.onta.android.network.responses.BookingDetailResponse
import com.zalravex.onta.android.network.responses.PaymentTokenResponse
import com.zalravex.onta.android.network.responses.RatingResponse
import com.zalravex.onta.android.network.responses.responseModels.BookingDetailResponseModelImpl
import com.zalravex.onta.common.models.enums.BookingStatus

import id.code.commons.android.util.DialogUtils
import id.code.onta.android.R
import id.code.onta.android.component.GlideModule

import org.json.JSONObject

class BookingDetailsActivity : BaseActivity() {
    companion object {}

    /**
     * Assigned only in the details listener; bindViews, pay and handleTransactionResult read it,
     * and those run only after a successful load.
     */
    lateinit var responseModel: BookingDetailResponseModelImpl
    lateinit var progressDialog: ProgressDialog
    /**
     * Becomes true once a status update succeeds and is returned to the caller as the
     * bookingStatusChange extra.
     */
    var bookingStatusChanged = false
    /**
     * Comes from the intent and is passed on as the "provider" extra of the confirmation screen.
     */
    private var userName = ""
    /**
     * Picks the traveller views (rating, virtual account, pay now) or the provider actions
     * (accept, cancel, reject) in bindViews.
     */
    private var isTraveller = true

    /**
     * -1 means no booking; loadDetails, submitRating, pay and updateBookingStatus send no request
     * while it holds.
     */
    var bookingId: Long = -1
    /**
     * imageList and addonList are filled by createPaymentListener and read later by
     * handleTransactionResult on a successful payment.
     */
    var imageList: String? = ""
    var addonList = emptyList<PriceModelImpl>()
    /**
     * Appended to, not replaced, on each details load, then sent with pay and passed to the
     * confirmation screen.
     */
    val halfdayDates = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_booking_details)

        // The !! throws if the activity was started without extras; a missing "booking" key leaves
        // the -1 sentinel.
        bookingId = intent.extras!!.getLong("booking", -1)
        isTraveller = intent.extras!!.getBoolean("isTraveller", true)
        userName = intent.extras!!.getString("userName", "")

        setupActionBar()

        loadDetails()

        // Hands handleTransactionResult to the base class so results of the payment flow are
        // delivered there.
        configureMidtrans { handleTransactionResult(it) }
    }

    private fun setupActionBar() {
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.booking_detail)
    }

    private fun loadDetails() {
        // The loading state is switched off again only in the details listener.
        showLoading(findViewById(R.id.ll_main), findViewById(R.id.pb_detail), true)

        if (bookingId != -1L) {
            NetworkHolder.getInstance().networkClient.getBookingDetail(
                bookingId = bookingId,
                listener = createDetailsListener(),
                errorListener = getErrorListener(Runnable { loadDetails() })
            )
        }
    }

    private fun createDetailsListener(): Response.Listener<JSONObject> {
        return Response.Listener { jsonObject ->
            responseModel = BookingDetailResponseModelImpl(jsonObject)

            responseModel.halfdayDates?.let {
                halfdayDates.addAll(it)
            }

            // Keeps the intent's id when the response has no booking or no id.
            bookingId = responseModel.booking?.id ?: bookingId

            bindViews()

            showLoading(findViewById(R.id.ll_main), findViewById(R.id.pb_detail), false)
        }
    }

    private fun bindViews() {
        // guestCount wins when it is positive; otherwise the number of booking users is used, and
        // a missing booking or count gives 0. Example: guestCount 0 with 3 booking users shows 3.
        val quantity = responseModel.booking?.guestCount?.let { qty ->
            if (qty > 0) qty else responseModel.bookingUsers.count()
        } ?: 0

        // An empty seller image URL loads the default account icon instead of fetching a URL.
        when(responseModel.sellerImgUrl) {
            "" -> GlideModule.loadImageResource(findViewById(R.id.civ_service), R.drawable.ic_account)
            else -> GlideModule.loadImageUrl(findViewById(R.id.civ_service), responseModel.sellerImgUrl)
        }

        findViewById<TextView>(R.id.tv_title).text = responseModel.title

        findViewById<TextView>(R.id.tv_fullname).text = responseModel.sellerName

        // The booking keeps its creation time in userId, its total price in firstName and the
        // traveller's name in lastName.
        findViewById<TextView>(R.id.tv_transaction_date).text = Formatter.get().formatDate(
            responseModel.booking?.userId ?: 0L
        )

        findViewById<TextView>(R.id.tv_total_payment).text = Formatter.get().formatCurrency(
            responseModel.booking?.firstName
        )

        findViewById<TextView>(R.id.tv_qty).text = getString(R.string.pax, quantity.toString())

        findViewById<TextView>(R.id.tv_traveller_name).text = responseModel.booking?.lastName

        findViewById<TextView>(R.id.tv_email).text = responseModel.booking?.email

        findViewById<TextView>(R.id.tv_selected_date).text = responseModel.selectedDate

        findViewById<TextView>(R.id.tv_mobile_number).text = responseModel.booking?.phone

        findViewById<TextView>(R.id.tv_invoice).text = responseModel.booking?.code

        findViewById<Button>(R.id.button_status).text = responseModel.booking?.status.toString()

        // REQUESTED reads as pending to the traveller and as new to the provider, ACCEPTED reads
        // as upcoming, and any other status shows its enum name.
        findViewById<Button>(R.id.button_status).text = when(responseModel.booking?.status) {
            BookingStatus.REQUESTED -> if (isTraveller) getString(R.string.booking_status_pending)
                                        else getString(R.string.booking_status_new)
            BookingStatus.ACCEPTED -> getString(R.string.booking_status_upcoming)
            else -> responseModel.booking?.status.toString()
        }

        // REJECTED and CANCELED get a red background; every other status, null included, stays
        // blue.
        findViewById<Button>(R.id.button_status).setBackgroundResource(
            when(responseModel.booking?.status) {
                BookingStatus.ACCEPTED -> R.drawable.button_booking_action_blue
                BookingStatus.REJECTED -> R.drawable.button_booking_action_red
                BookingStatus.CANCELED -> R.drawable.button_booking_action_red
                else -> R.drawable.button_booking_action_blue
            }
        )

        // service provider action and status
        if (!isTraveller) {
            when(responseModel.booking?.status) {
                // A pending request gives the provider a green accept button and shows the second
                // button for cancelling; each tap asks for confirmation, and the dialog text
                // quotes the tapped button's current label.
                BookingStatus.REQUESTED -> {
                    findViewById<Button>(R.id.button_status).text = getString(R.string.accept)

                    findViewById<Button>(R.id.button_status).setBackgroundResource(R.drawable.button_booking_action_green)

                    findViewById<Button>(R.id.button_status).setOnClickListener {
                        AppDialog.get().showConfirmation(
                            "Are you sure you want to ${findViewById<Button>(R.id.button_status).text} this booking?",
                            null,
                            this,
                            Runnable { updateBookingStatus(BookingStatus.ACCEPTED.toString()) },
                            null,
                            getString(R.string.yes),
                            getString(R.string.no)
                        )
                    }

                    findViewById<Button>(R.id.button_status_second).visibility = View.VISIBLE

                    findViewById<Button>(R.id.button_status_second).setOnClickListener {
                        AppDialog.get().showConfirmation(
                            "Are you sure you want to ${findViewById<Button>(R.id.button_status_second).text} this booking?",
                            null,
                            this,
                            Runnable { updateBookingStatus(BookingStatus.CANCELED.toString()) },
                            null,
                            getString(R.string.yes),
                            getString(R.string.no)
                        )
                    }
                }
                // Once accepted, the primary button is hidden and only the second button stays,
                // which now sends REJECTED after confirmation.
                BookingStatus.ACCEPTED -> {
                    findViewById<Button>(R.id.button_status).visibility = View.GONE

                    findViewById<Button>(R.id.button_status_second).visibility = View.VISIBLE

                    findViewById<Button>(R.id.button_status_second).setOnClickListener {
                        AppDialog.get().showConfirmation(
                            "Are you sure you want to ${findViewById<Button>(R.id.button_status_second).text} this booking?",
                            null,
                            this,
                            Runnable { updateBookingStatus(BookingStatus.REJECTED.toString()) },
                            null,
                            getString(R.string.yes),
                            getString(R.string.no)
                        )
                    }
                }
                else -> {}
            }
        }

        // traveller only, rating status
        if (isTraveller && responseModel.booking?.status == BookingStatus.COMPLETED) {
            // A missing rating is treated as 0, which shows the rating prompt instead of a
            // read-only score.
            showRating(responseModel.rating ?: 0)
        }

        // traveller only, show va number
        if (isTraveller && responseModel.booking?.status == BookingStatus.WAITINGPAYMENT && !responseModel.virtualAccount.isNullOrBlank()) {
            // The virtual account card is shown only to a traveller whose booking waits for
            // payment and already has a non-blank account number.
            findViewById<CardView>(R.id.cardview_virtual_account).visibility = View.VISIBLE

            findViewById<TextView>(R.id.tv_virtual_account).text =
                responseModel.virtualAccount

            responseModel.booking?.let {
                // Adds 48 hours to the stored millis: 60*60*48 = 172,800 s, times 1000 =
                // 172,800,000 ms; the formatted date is then suffixed with " 00:00".
                it.userId?.let { millis ->
                    val expired = millis + (60 * 60 * 48) * 1000  // H+2 from purchase

                    findViewById<TextView>(R.id.tv_virtual_account_expired).text =
                        Formatter.get().formatDate(expired) + " 00:00"
                }
            }
        } else if (isTraveller && responseModel.booking?.status == BookingStatus.WAITINGPAYMENT && responseModel.virtualAccount.isNullOrBlank()) {
            // Without an account number the traveller gets the pay now button, which starts pay.
            findViewById<Button>(R.id.button_pay_now).visibility = View.VISIBLE
        }

        // action button
        findViewById<Button>(R.id.button_pay_now).setOnClickListener {
            pay()
        }

        findViewById<Button>(R.id.button_see_detail).setOnClickListener {
            // The cast requires bookingUsers to be an ArrayList at runtime, or it throws.
            startActivity(Intent(this, BookingUserDetailActivity::class.java)
                    .putParcelableArrayListExtra("bookingUser", responseModel.bookingUsers as ArrayList<BookingUserModelImpl>))
        }

        // Joins the dates with ",\n" and trims the last two characters after the final one.
        // Example: ["A","B"] becomes "A,\nB,\n", then "A,\nB". A null list leaves the view
        // unchanged.
        var halfday = ""
        // show halfday dates
        responseModel.halfdayDates?.let {
            if (it.isNotEmpty()) {
                for (i in it.indices) {
                    halfday += it[i] + ",\n"

                    if (i == it.size - 1)
                        halfday = halfday.substring(0, halfday.length - 2)
                }

                findViewById<TextView>(R.id.tv_halfday).text = halfday
            } else {
                // empty halfday selection means every day is a full-day booking
                findViewById<TextView>(R.id.tv_halfday).text = getString(R.string.all_fullday_booking)
            }
        }

        responseModel.categoryId?.let {
            when {
                // Half-day categories are checked first, so an id that is also in the full-day
                // list is treated as half-day; ids in neither list change nothing.
                BookingTypes.halfdayType().contains(it) || BookingTypes.halfdayTypeAlt().contains(it) -> {
                    // remove qty if halfday
                    findViewById<LinearLayout>(R.id.ll_qty).visibility = View.GONE

                    findViewById<LinearLayout>(R.id.ll_halfday_dates).visibility = View.VISIBLE

                    findViewById<Button>(R.id.button_see_detail).visibility = View.GONE
                }
                BookingTypes.fullDayType().contains(it) -> {
                    findViewById<TextView>(R.id.tv_selected_date).visibility = View.GONE
                }
            }
        }
    }

    private fun showRating(rating: Int) {
        findViewById<CardView>(R.id.cardview_rating).visibility = View.VISIBLE

        // A positive score shows a read-only bar with no submit button; zero leaves the bar
        // editable and shows the submit button.
        if (rating > 0) {
            findViewById<RatingBar>(R.id.ratingbar_booking).rating = rating.toFloat()

            findViewById<TextView>(R.id.tv_give_ration_header).text = getString(R.string.your_rating)

            findViewById<Button>(R.id.button_submit_rating).visibility = View.GONE

            findViewById<RatingBar>(R.id.ratingbar_booking).setIsIndicator(true)
        } else {
            // only traveller can give rating
            findViewById<TextView>(R.id.tv_give_ration_header).text = getString(R.string.please_give_your_rating)

            findViewById<Button>(R.id.button_submit_rating).visibility = View.VISIBLE

            findViewById<Button>(R.id.button_submit_rating).setOnClickListener {
                submitRating()
            }
        }
    }

    private fun submitRating() {
        // The progress dialog is opened before the checks and is dismissed only by the rating
        // listeners.
        progressDialog = DialogUtils.showProgressDialog(this)

        if (userId != null && bookingId != -1L) {
            // The bar value is truncated to an Int, so 3.5 stars is sent as 3.
            NetworkHolder.getInstance().networkClient.submitRating(
                userId = userId!!,
                bookingId = bookingId,
                rating = findViewById<RatingBar>(R.id.ratingbar_booking).rating.toInt(),
                successListener = createRatingListener(),
                errorListener = Response.ErrorListener {
                    progressDialog.dismiss()
                    getErrorListener().onErrorResponse(it)
                }
            )
        }
    }

    private fun createRatingListener(): Response.Listener<JSONObject> {
        return Response.Listener { jsonObject ->
            val rating = RatingResponse(jsonObject)

            if (rating.isSuccess) {
                // Redrawing with the returned score switches the card to its read-only form.
                showRating(rating.score)

                progressDialog.dismiss()
            } else {
                progressDialog.dismiss()
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun pay() {
        if (bookingId != -1L) {
            // Falls back to the literal strings "name" and "email" when the booking lacks them.
            val firstName = responseModel.booking?.lastName ?: "name"
            val email = responseModel.booking?.email ?: "email"

            // Resubmits the existing booking by bookingId with the stored halfdayDates; the other
            // arguments are sent as 0L, "", "[]" and null.
            NetworkHolder.getInstance().networkClient.submitBookingRequest(
                0L,
                0L,
                firstName,
                "",
                email,
                "[]",
                "[]",
                bookingId,
                null,
                null,
                halfdayDates,
                createPaymentListener(),
                getErrorListener(Runnable {
                    Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show()
                })
            )
        }
    }

    private fun createPaymentListener(): Response.Listener<JSONObject> = Response.Listener { jsonObject ->
        val response = PaymentTokenResponse(jsonObject)

        // With no token the payment UI is not started and nothing is shown.
        if (response.token != null) {
            MidtransSDK.getInstance().startPaymentUiFlow(this, response.token)

            // Kept so handleTransactionResult can forward them to the confirmation screen after
            // the payment UI returns.
            addonList = response.prices
            imageList = response.imageList
        }
    }

    private fun handleTransactionResult(result: TransactionResult) {
        if (result.response != null) {
            // Status values other than success, pending and failed fall through without any
            // message.
            when (result.status) {
                "success" -> {
                    // Opens the confirmation screen with the booking details plus the addons and
                    // images stored by createPaymentListener.
                    startActivity(Intent(this, PaymentConfirmationActivity::class.java)
                        .putExtra("title", responseModel.title)
                        .putExtra("provider", userName)
                        .putExtra("imageList", imageList)
                        .putExtra("addonList", addonList as ArrayList<PriceModelImpl>)
                        .putExtra("totalPerson", responseModel.booking?.guestCount)
                        .putExtra("selectedDate", responseModel.selectedDate)
                        .putStringArrayListExtra("halfdayDates", halfdayDates)
                        .putParcelableArrayListExtra("bookingUserList", responseModel.bookingUsers as ArrayList<BookingUserModelImpl>)
                    )

                    Toast.makeText(
                        this,
                        "Payment completed",
                        Toast.LENGTH_SHORT).show()
                }
                "pending" -> Toast.makeText(this,
                        "Transaction Pending. ID: " + result.response.transactionId, Toast.LENGTH_LONG).show()
                "failed" -> Toast.makeText(this,
                        "Transaction Failed. ID: " + result.response.transactionId + ". Message: " + result.response.statusMessage,
                        Toast.LENGTH_LONG).show()
            }

            result.response.validationMessages
        } else if (result.isTransactionCanceled ) { // transaction canceled
            // CLEAR_TOP returns to an existing marketplace screen and closes the screens above it;
            // the fromConfirmation extra is set to 1.
            startActivity(Intent(this, MarketplaceActivity::class.java)
                .putExtra("fromConfirmation", 1)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))

            Toast.makeText(this, "Transaction canceled, Booking has been stored to booking list", Toast.LENGTH_LONG).show()
        } else {
            // Reached when there is no response and the flow was not cancelled; the "invalid"
            // status is matched without regard to case.
            if (result.status.equals("invalid", ignoreCase = true)) {
                Toast.makeText(this, "Transaction Invalid", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(this, "Transaction Finished with failure.", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun updateBookingStatus(status: String) {
        // Only the button row shows loading here; the listeners switch it off on both success and
        // error.
        showLoading(findViewById(R.id.ll_button), findViewById(R.id.pb_button), true)

        if (bookingId != -1L) {
            // The status enum is sent by its string form, e.g. ACCEPTED as "ACCEPTED".
            NetworkHolder.getInstance().networkClient.updateBookingStatus(
                bookingId = bookingId,
                bookingStatus = status,
                successListener = createStatusListener(),
                errorListener = Response.ErrorListener {
                    showLoading(findViewById(R.id.ll_button), findViewById(R.id.pb_button), false)
                    getErrorListener().onErrorResponse(it)
                }
            )
        }
    }

    private fun createStatusListener(): Response.Listener<JSONObject> {
        return Response.Listener { jsonObject ->
            val data = BookingDetailResponse(jsonObject)

            showLoading(findViewById(R.id.ll_button), findViewById(R.id.pb_button), false)

            findViewById<Button>(R.id.button_status).visibility = View.VISIBLE

            // Shows the raw status name from the response, not the role-based labels used by
            // bindViews.
            findViewById<Button>(R.id.button_status).text = data.model.status.toString()

            findViewById<Button>(R.id.button_status).setBackgroundResource(R.drawable.button_booking_action_blue)

            // The primary button is made unclickable and disabled, and the second one hidden, so
            // no further transition is offered on this screen.
            findViewById<Button>(R.id.button_status).isClickable = false
            findViewById<Button>(R.id.button_status).isEnabled = false

            findViewById<Button>(R.id.button_status_second).visibility = View.GONE

            bookingStatusChanged = true

            // tell the calling screen that the booking status changed
            setResult(RESULT_OK, Intent()
                    .putExtra("bookingStatusChange", bookingStatusChanged))
        }
    }

}
