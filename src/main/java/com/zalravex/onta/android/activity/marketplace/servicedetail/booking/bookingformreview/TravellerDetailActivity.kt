/*
 * Edits a single traveller and returns the result to the caller. The intent supplies a list
 * position and, optionally, an existing user. The title spinner is filled from the
 * BookingUserTitle enum, and nationalities are fetched over the network. Only after that response
 * arrives does fillForm pre-fill the form, because it needs the nationality adapter. selectedDate
 * is shared state: the date picker or fillForm sets it, and save reads it. Save checks each field
 * in turn, builds a new BookingUserModelImpl and returns it with its position under RESULT_OK.
 * Without a position it returns RESULT_CANCELED.
 */
package com.zalravex.onta.android.activity.marketplace.servicedetail.booking.bookingformreview

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.ArrayAdapter
import com.android.volley.Response
import com.philliphsu.bottomsheetpickers.date.DatePickerDialog
import com.zalravex.onta.android.activity.BaseActivity
import com.zalravex.onta.android.dialog.Formatter
import com.zalravex.onta.android.manager.NetworkHolder
import com.zalravex.onta.android.model.BookingUserModelImpl
import com.zalravex.onta.android.network.responses.LookupListResponse
import com.zalravex.onta.common.models.Localization
import com.zalravex.onta.common.models.enums.BookingUserTitle
import id.code.commons.android.util.DialogUtils
import id.code.onta.android.R
import kotlinx.android.synthetic.main.activity_traveller_detail.*
import org.json.JSONObject
import java.text.ParseException
import java.util.Calendar
import java.util.Date

class TravellerDetailActivity : BaseActivity(), DatePickerDialog.OnDateSetListener {

    companion object {
    }

    lateinit var nationalitySpinnerAdapter: CountrySpinnerAdapter
    lateinit var progressDialog: ProgressDialog
    var selectedDate: Date? = null
    var bookingUser: BookingUserModelImpl? = null
    /**
     * -1 means the intent supplied no position; in that case save cancels instead of returning the
     * user.
     */
    var bookingUserPosition: Int = -1
    /**
     * Follows BookingUserTitle.values() order. Save and fillForm both treat spinner position p as
     * titleNames[p - 1].
     */
    val titleNames: MutableList<String> = mutableListOf<String>()

    /**
     * month is zero-based, as Calendar expects, so (2000, 0, 15) gives 15 January 2000.
     * Calendar.set keeps the current time-of-day fields. Afterwards the error on tv_dob is cleared
     * and focus moves on to the nationality spinner.
     */
    override fun onDateSet(dialog: DatePickerDialog?, year: Int, month: Int, day: Int) {
        try {
            val calendar = Calendar.getInstance()
            calendar.set(year, month, day)
            selectedDate = calendar.time

            tv_dob.text = Formatter.getInstance().formatDate(selectedDate ?: Calendar.getInstance().time)
        } catch (e: ParseException) {
        }
        tv_dob.error = null
        spinner_nationality.requestFocus()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_traveller_detail)

        supportActionBar?.let {
            it.title = getString(R.string.traveller_details)
            it.setDisplayHomeAsUpEnabled(true)
        }

        readIntentExtras()
        setupTitleSpinner()
        setupDateListeners()
        loadNationalities()

        // Checks title, name, date of birth and nationality in that order, stopping at the first
        // failure and marking only that field.
        button_save.setOnClickListener {
            if (spinner_title.selectedItem == null) {
                spinner_title.error = getString(R.string.you_must_select_spinner)
            } else if (met_fullname.text.isNullOrBlank()) {
                met_fullname.error = getString(R.string.invalid, getString(R.string.fullName))
            } else if (tv_dob.text == null || tv_dob.text.isBlank()) {
                tv_dob.requestFocus()
                tv_dob.error = getString(R.string.invalid, getString(R.string.date_of_birth))
                // The date error is cleared again after 1500 ms.
                Handler().postDelayed({
                    tv_dob.error = null
                }, 1500)
            } else if (spinner_nationality.selectedItem == null) {
                spinner_nationality.error = getString(R.string.you_must_select_spinner)
            } else {
                // A fresh object replaces the one read from the intent. Only the fields assigned
                // below are filled in.
                bookingUser = BookingUserModelImpl()
                bookingUser?.let {
                    it.firstName = met_fullname.text.toString()
                }
                bookingUser?.let {
                    it.age = selectedDate?.time
                }

                // position 0 of the spinner is its hint
                bookingUser?.let {
                    it.title = BookingUserTitle.valueOf(titleNames[spinner_title.selectedItemPosition - 1])
                }

                bookingUser?.let {
                    // The nationality's language goes into lastName. fillForm matches on this same
                    // field to re-select the nationality.
                    it.lastName = (spinner_nationality.selectedItem as Localization).language
                }

                bookingUser?.let {
                    it.remarks = (spinner_nationality.selectedItem as Localization).country ?: ""
                }

                bookingUser?.let {
                    // lead is always true for a saved user. fillForm pre-fills the name only when
                    // lead is true.
                    it.lead = true
                }

                if (bookingUserPosition == -1) {
                    setResult(RESULT_CANCELED)
                    finish()
                } else {
                    setResult(RESULT_OK, Intent()
                            .putExtra("bookingUser", bookingUser)
                            .putExtra("bookingUserPosition", bookingUserPosition))
                    finish()
                }
            }
        }
    }

    private fun readIntentExtras() {
        // Reads the position (defaulting to -1) and the existing user parcel, if present.
        intent.extras.apply {
            bookingUserPosition = getInt("bookingUserPosition", -1)
            bookingUser = getParcelable("bookingUser")
        }
    }

    private fun setupTitleSpinner() {
        titleNames.addAll(BookingUserTitle.values().map {
            it.toString()
        })
        val adapter = ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, titleNames)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner_title.adapter = adapter
    }

    private fun openDatePicker() {
        val currDate = Calendar.getInstance()
        // The picker opens on the chosen date, or on today when none is set yet.
        currDate.time = selectedDate ?: Calendar.getInstance().time
        val maxDate = Calendar.getInstance()
        // Despite its name, this value becomes the minimum: the picker allows dates from 150 years
        // ago up to today.
        maxDate.add(Calendar.YEAR, -150)

        DatePickerDialog.Builder(this, currDate.get(Calendar.YEAR), currDate.get(Calendar.MONTH), currDate.get(Calendar.DAY_OF_MONTH))
                .setMaxDate(Calendar.getInstance())
                .setMinDate(maxDate)
                .build()
                .show(supportFragmentManager, null)
    }

    private fun setupDateListeners() {
        ll_dob.setOnClickListener {
            openDatePicker()
        }
        // Focusing the date field also opens the picker. onDateSet moves focus away, so focusing
        // the field again reopens it.
        tv_dob.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                openDatePicker()
            }
        }
    }

    private fun setupNationalitySpinner(nationalities: List<Localization>) {
        nationalitySpinnerAdapter = CountrySpinnerAdapter(this, nationalities)
        spinner_nationality.adapter = nationalitySpinnerAdapter
    }

    private fun loadNationalities() {
        progressDialog = DialogUtils.showProgressDialog(this)
        // The error listener only dismisses the progress dialog. The nationality spinner and form
        // pre-fill then stay unset.
        NetworkHolder.getInstance().networkClient.getCountries(null, null, createNationalityListener(), getErrorListener(Runnable {
            progressDialog.dismiss()
        }))
    }

    private fun createNationalityListener(): Response.Listener<JSONObject> {
        return object : Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject) {
                // The adapter must exist before fillForm, which reads
                // nationalitySpinnerAdapter.countries; that property is lateinit.
                setupNationalitySpinner(LookupListResponse(response).buildLookupList())
                fillForm()
                progressDialog.dismiss()
            }
        }
    }

    private fun fillForm() {
        // Each title name is compared with the user's title, and a match at index i selects
        // spinner position i + 1.
        bookingUser?.title?.apply {
            for (i in 0..(titleNames.size - 1)) {
                if (titleNames[i] == bookingUser?.title?.name)
                    spinner_title.setSelection(i + 1)
            }
        }

        if (bookingUser?.lead == true) {
            met_fullname.setText(bookingUser?.firstName)
        }
        // age is stored as epoch milliseconds and is turned back into a Date here.
        selectedDate = bookingUser?.age?.let { Date(it) }
        selectedDate?.let {
            tv_dob.text = Formatter.getInstance().formatDate(selectedDate ?: Calendar.getInstance().time)
        }

        // The search matches on language, so a match at index 2 selects spinner position 3.
        for (i in 0..(nationalitySpinnerAdapter.countries.size - 1)) {
            if (nationalitySpinnerAdapter.countries.get(i).language == bookingUser?.lastName)
                spinner_nationality.setSelection(i + 1)
        }
    }
}
