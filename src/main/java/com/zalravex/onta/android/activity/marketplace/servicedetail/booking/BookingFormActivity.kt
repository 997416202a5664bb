/*
 * Collects a customer's contact details and either traveler counts or a date range for one
 * service, then opens the review screen with everything gathered. onCreate fills the fields from
 * the launching intent's extras, and the category id decides which input card is shown and which
 * checks run. The continue button validates the form. Quota categories first ask the network
 * client whether enough quota remains; other categories recompute day-based quantities and open
 * the review screen directly. The two date pickers write startDate and endDate, which the
 * validation, the day count and the review intent all read.
 */
package com.zalravex.onta.android.activity.marketplace.servicedetail.booking

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.widget.Toast

import com.android.volley.Response
import com.android.volley.VolleyError
import com.bumptech.glide.Glide
import com.philliphsu.bottomsheetpickers.date.DatePickerDialog
import com.zalravex.onta.android.activity.BaseActivity
import com.zalravex.onta.android.dialog.AppDialog
import com.zalravex.onta.android.dialog.BookingTypes
import com.zalravex.onta.android.dialog.Formatter
import com.zalravex.onta.android.component.utility.showShortToast
import com.zalravex.onta.android.manager.NetworkHolder
import com.zalravex.onta.android.model.ImageModelImpl
import com.zalravex.onta.android.model.PriceModelImpl
import com.zalravex.onta.android.network.responses.SuccessResponse

import id.code.commons.android.util.DialogUtils
import id.code.onta.android.R
import id.code.onta.android.component.GlideModule

import kotlinx.android.synthetic.main.activity_booking_form.*

import org.json.JSONObject

import java.text.ParseException
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Booking form screen
 */
class BookingFormActivity : BaseActivity() {

    // values read from the intent extras
    private lateinit var title: String
    private lateinit var provider: String
    private lateinit var imageList: List<ImageModelImpl>
    private lateinit var priceList: List<PriceModelImpl>
    private lateinit var addonList: List<PriceModelImpl>
    /**
     * Stays 0 when the intent carries no serviceId, and that value is still sent to checkQuota and
     * the review screen.
     */
    private var serviceId = 0L
    /**
     * Stays -1 until readIntentExtras runs; every visibility and validation branch compares
     * against it through BookingTypes.
     */
    var categoryId = -1
    /**
     * Set by the departure picker. Choosing a new start date resets endDate to null, so the end
     * date can never come from an earlier start.
     */
    var startDate: Date? = null
    var endDate: Date? = null
    /**
     * Created in setupPriceTypeList. Its items carry the per-price quantities the user entered,
     * which are summed for the pax check and for checkQuota.
     */
    lateinit var priceTypeRVAdapter: PriceTypeAdapter
    /**
     * Assigned only in submitBooking, so only the quota path and its listeners may dismiss it.
     */
    lateinit var progressDialog: ProgressDialog


    /**
     * readIntentExtras must run before bindServiceDetails and setupPriceTypeList, because both
     * read lateinit fields it fills.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_form)
        supportActionBar?.title = getString(R.string.fill_in_details)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        readIntentExtras()
        bindServiceDetails()
        setupPriceTypeList()
        updateBookingVisibility(categoryId)
        GlideModule.loadImageResourceCropped(warningImage,
                R.drawable.warning)
        button_continue.setOnClickListener({
            var totalPax = 0
            priceTypeRVAdapter.items.forEach {
                totalPax += it.quantity
            }
            // Daily and date-range bookings hide the pax card, so they pass this gate even when
            // every quantity is zero.
            if (totalPax > 0 || BookingTypes.dailyBooking().isEqualTo(categoryId) || BookingTypes.dateRangeBooking().isEqualTo(categoryId)) {

                // Each invalid field gets its own error independently, so all problems show at
                // once rather than stopping at the first.
                if (met_fullname.text.isNullOrBlank()) {
                    met_fullname.error = getString(R.string.invalid, met_fullname.floatingLabelText)
                }
                if (met_mobile_number.text.isNullOrBlank()) {
                    met_mobile_number.error = getString(R.string.invalid, met_mobile_number.floatingLabelText)
                }
                if (met_email.text.isNullOrBlank() || !android.util.Patterns.EMAIL_ADDRESS.matcher(met_email.text).matches()) {
                    met_email.error = getString(R.string.invalid, met_email.floatingLabelText)
                }
                var valid = true
                if (BookingTypes.dailyBooking().isEqualTo(categoryId) || BookingTypes.dateRangeBooking().isEqualTo(categoryId)) {
                    // day booking
                    if (startDate == null) {
                        "Please select start date".showShortToast(this)
                        valid = false
                    } else if (endDate == null) {
                        "Please select end date".showShortToast(this)
                        valid = false
                    }
                }

                // Repeats the field checks instead of tracking a flag, so a change to one rule
                // must be made in both places.
                if (!met_fullname.text.isNullOrBlank()
                        && !met_mobile_number.text.isNullOrBlank()
                        && !met_email.text.isNullOrBlank()
                        && android.util.Patterns.EMAIL_ADDRESS.matcher(met_email.text).matches()
                        && valid) {

                    getBookingUserTypes()

                    // Only quota categories go through the server check first; every other
                    // category opens the review screen right away.
                    if (BookingTypes.quotaBooking().isEqualTo(categoryId)) {
                        submitBooking()
                    } else {
                        updateDayCountPrices()
                        val reviewIntent = createReviewIntent()
                        startActivity(reviewIntent)
                    }
                }
            } else {
                AppDialog.getInstance()
                        .showInfo("You must at least book for one pax", this, null, null)
            }
        })
    }

    /**
     * Writes a day count into the first "full day" price, matched case-insensitively. For a start
     * on the 1st and an end on the 3rd, diff is two days, so quantity becomes 3.
     */
    private fun updateDayCountPrices() {
        if (BookingTypes.dailyBooking().isEqualTo(categoryId) || BookingTypes.dateRangeBooking().isEqualTo(categoryId)) {
            val calendarStart = startDate ?: Date()
            val calendarEnd = endDate ?: Date()
            val timeStart = calendarStart.time
            val timeEnd = calendarEnd.time

            // abs makes the order of the dates irrelevant, and DAYS.convert truncates, so a
            // partial day adds nothing.
            val diff = Math.abs(timeStart - timeEnd)
            val day = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS).toInt()

            // Mutates priceList in place. createReviewIntent later sends this same list, so the
            // updated quantities reach the review screen.
            priceList.forEach {
                if (it.name?.contains("full day", true) == true) {
                    Log.d("startEnd", "fullday found")
                    it.quantity = day + 1
                }
                // Returns at the first price with a non-zero quantity, so later entries are never
                // checked or renamed.
                if (it.quantity != 0) {
                    Log.d("startEnd", "price ${it.name} qty ${it.quantity}")
                    // stop at the first price with a quantity
                    return
                }
            }
        }
    }

    /**
     * Picking a departure date also clears the end date and its field, forcing the user to choose
     * the end again.
     */
    val departureDateListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
        try {
            val calendar = Calendar.getInstance()
            calendar.set(year, monthOfYear, dayOfMonth)
            startDate = calendar.time
            val dateString = Formatter.getInstance().formatDate(startDate ?: Calendar.getInstance().time)
            met_date_end.setHint(getString(R.string.dd_mm_yyyy))
            endDate = null
            met_date_end.setText("")
            met_departure_date.setText(dateString)
        } catch (e: ParseException) {
            // the fields keep their previous text
        }
    }

    /**
     * Stores the picked end date and shows it formatted; the picker's bounds come from
     * showDatePicker.
     */
    val endDateListener = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
        try {
            val calendar = Calendar.getInstance()
            calendar.set(year, monthOfYear, dayOfMonth)
            val endString = Formatter.getInstance().formatDate(calendar.time ?: Calendar.getInstance().time)
            endDate = calendar.time
            met_date_end.setText(endString)
        } catch (e: ParseException) {
            // the field keeps its previous text
        }
    }

    private fun updateBookingVisibility(categoryId: Int) {
        // Quota and pax bookings show the traveler card, date bookings show the date card, and any
        // other id leaves both cards as the layout defines them.
        if (BookingTypes.quotaBooking().isEqualTo(categoryId) || BookingTypes.paxBooking().isEqualTo(categoryId)) {
            cv_booking_date.visibility = View.GONE
            cv_pax.visibility = View.VISIBLE
        } else {
            if (BookingTypes.dailyBooking().isEqualTo(categoryId) || BookingTypes.dateRangeBooking().isEqualTo(categoryId)) {
                cv_booking_date.visibility = View.VISIBLE
                cv_pax.visibility = View.GONE
                met_departure_date.setOnClickListener {
                    showDatePicker(departureDateListener)
                }
                met_date_end.setOnClickListener {
                    // The end picker opens only after a start date exists, because its bounds are
                    // built from startDate.
                    if (startDate == null) {
                        Toast.makeText(this,
                                "Start Date must not be null",
                                Toast.LENGTH_SHORT)
                                .show()
                    } else {
                        val calendar = Calendar.getInstance()
                        calendar.time = startDate
                        // Passes the start date as both the minimum and the initially selected
                        // day, so the end can fall from the start up to one year later.
                        showDatePicker(endDateListener, calendar, calendar)
                    }
                }
            }
        }
    }

    /**
     * The first calendar is the earliest selectable day, and the maximum is one year after it.
     * With the defaults, the range runs from today to one year ahead, and today is preselected.
     */
    private fun showDatePicker(dateListener: DatePickerDialog.OnDateSetListener,
                               maxDateDate: Calendar = Calendar.getInstance(),
                               toBeSelected: Calendar = Calendar.getInstance()) {
        // Clones so that adding a year does not also move the minimum date, which is the same
        // object.
        val maxDate = maxDateDate.clone() as Calendar
        maxDate.add(Calendar.YEAR, 1)
        DatePickerDialog.Builder(dateListener,
                toBeSelected[Calendar.YEAR],
                toBeSelected[Calendar.MONTH],
                toBeSelected[Calendar.DATE])
                .setMaxDate(maxDate)
                .setMinDate(maxDateDate)
                .build()
                .show(supportFragmentManager, null)
    }

    private fun createReviewIntent(): Intent {
        // prepare intent extras
        val intent = Intent(this@BookingFormActivity, BookingFormReviewActivity::class.java)
        // Contact values go in the fixed order name, mobile, email.
        val contactInfo = ArrayList<String>()
        contactInfo.add(met_fullname.text.toString())
        contactInfo.add(met_mobile_number.text.toString())
        contactInfo.add(met_email.text.toString())
        Log.d("categoryId", "bookingForm $categoryId")
        intent.putExtra("title", title)
        intent.putExtra("serviceId", serviceId)
        intent.putExtra("provider", provider)
        intent.putStringArrayListExtra("contactInfo", contactInfo)
        intent.putParcelableArrayListExtra("imageList", imageList as ArrayList<ImageModelImpl>)
        intent.putParcelableArrayListExtra("priceList", priceList as ArrayList<PriceModelImpl>)
        // Drops add-ons whose amount is empty or "0", so only priced add-ons are sent.
        val addonFiltered = addonList.filter {
            it.amount != "" && it.amount != "0"
        }
        intent.putParcelableArrayListExtra("addonList", addonFiltered as ArrayList<PriceModelImpl>)
        intent.putStringArrayListExtra("bookingUserTypeList", getBookingUserTypes() as ArrayList<String>)
        // Dates travel as millisecond timestamps taken from Date.time.
        intent.putExtra("startDate", startDate?.time)
        intent.putExtra("endDate", endDate?.time)
        intent.putExtra("categoryId", categoryId)
        return intent
    }

    /**
     * Expands each price quantity into numbered labels. For example, "Adult" with quantity 2 gives
     * "Adult 1" and "Adult 2". The list is empty for date-based categories.
     */
    private fun getBookingUserTypes(): List<String> {
        val bookingUserTypes = ArrayList<String>()
        if (BookingTypes.quotaBooking().isEqualTo(categoryId) || BookingTypes.paxBooking().isEqualTo(categoryId)) {
            priceTypeRVAdapter.items.forEach {
                for (index in 0 until it.quantity) {
                    val name = it.name
                    if (name != null) {
                        bookingUserTypes.add("$name ${index + 1}")
                    }
                }
            }
        }
        return bookingUserTypes
    }

    // region helper functions
    private fun readIntentExtras() {
        // Reads every booking field from the launching intent's extras; serviceId is the only one
        // given a default.
        val extras = intent.extras
        title = extras.getString("title")
        provider = extras.getString("provider")
        categoryId = extras.getInt("categoryId")
        imageList = extras.getParcelableArrayList("imageList")
        priceList = extras.getParcelableArrayList("priceList")
        addonList = extras.getParcelableArrayList("addonList")
        serviceId = extras.getLong("serviceId", 0L)
    }

    private fun setupPriceTypeList() {
        priceTypeRVAdapter = PriceTypeAdapter(priceList)
        rv_price_type.layoutManager = LinearLayoutManager(this)
        rv_price_type.adapter = priceTypeRVAdapter
    }

    private fun bindServiceDetails() {
        tv_service_title.text = title

        // Only the first entry of imageList is used for the header image.
        Glide.with(this)
                .load(imageList[0].comment)
                .asBitmap()
                .fitCenter()
                .into(iv_service)
        tv_service_provider.text = getString(R.string.service_provider, provider)
    }

    private fun submitBooking() {
        progressDialog = DialogUtils.showProgressDialog(this)
        var pax = 0
        // The total pax across all price types is the amount sent to checkQuota.
        priceTypeRVAdapter.items.forEach { pax += it.quantity }
        NetworkHolder.getNetworkClient().checkQuota(serviceId, pax, createQuotaListener(),
                getErrorListener(Runnable {
                    progressDialog.dismiss()
                    AppDialog.getInstance().showInfo("No more quota for this service", this, null, null)

                }))
    }

    private fun createQuotaListener(): Response.Listener<JSONObject> {
        return Response.Listener {
            val quota = SuccessResponse(it).resourceId
            // Result 1 opens the review screen, 0 and 2 show the same pax message, and any other
            // value dismisses the dialog and goes to the error listener with an empty VolleyError.
            when (quota) {
                2 -> {
                    progressDialog.dismiss()
                    AppDialog.getInstance().showInfo(getString(R.string.number_of_pax_is_more), this, null, null)
                }
                0 -> {
                    progressDialog.dismiss()
                    AppDialog.getInstance().showInfo(getString(R.string.number_of_pax_is_more), this, null, null)
                }
                1 -> {
                    startActivity(createReviewIntent())
                    // The dialog is dismissed after the review activity has been started.
                    progressDialog.dismiss()
                }
                else -> {
                    progressDialog.dismiss()
                    getErrorListener().onErrorResponse(VolleyError())
                }
            }
        }
    }
    // endregion

    companion object
}
