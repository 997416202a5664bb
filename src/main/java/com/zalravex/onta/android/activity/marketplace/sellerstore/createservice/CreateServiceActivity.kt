/*
 * Lets a seller fill in and send a marketplace service listing, either a new one or an edit of an
 * existing one, for tour, transport, guide and document categories. Start-up sends two requests:
 * categories with their prices, and the service charge. A progress dialog stays up until both have
 * answered. The categories reply builds the category spinner, the price list, the photo strip and
 * the submit button, and it loads and binds an existing service when the intent carries an id.
 * Submitting validates the form, confirms the charge and uploads every photo, and only after the
 * last upload has answered does it send the create or update request.
 */
package com.zalravex.onta.android.activity.marketplace.sellerstore.createservice

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.TextView
import com.android.volley.Response
import com.android.volley.VolleyError
import com.philliphsu.bottomsheetpickers.date.DatePickerDialog
import com.zalravex.onta.android.activity.BaseActivity
import com.zalravex.onta.android.activity.marketplace.servicedetail.booking.PriceTypeAdapter
import com.zalravex.onta.android.activity.marketplace.sellerstore.validateRequired
import com.zalravex.onta.android.activity.marketplace.sellerstore.validateNonZeroNumber
import com.zalravex.onta.android.component.utility.MaterialEditTextThousandSeparator
import com.zalravex.onta.android.component.utility.PhotoInputAdapter
import com.zalravex.onta.android.component.utility.showSnackbar
import com.zalravex.onta.android.component.utility.showShortToast
import com.zalravex.onta.android.component.utility.removeCommas
import com.zalravex.onta.android.dialog.BookingTypes
import com.zalravex.onta.android.dialog.CurrencyTextWatcher
import com.zalravex.onta.android.dialog.Formatter
import com.zalravex.onta.android.dialog.ImageHelper
import com.zalravex.onta.android.manager.NetworkHolder
import com.zalravex.onta.android.model.ImageModel
import com.zalravex.onta.android.model.ImageSelectionModel
import com.zalravex.onta.android.model.PriceModelImpl
import com.zalravex.onta.android.network.responses.ServiceChargeResponse
import com.zalravex.onta.android.network.responses.ServiceDetailResponse
import com.zalravex.onta.android.network.responses.MediaResponse
import com.zalravex.onta.android.network.responses.CategoryWithPricesResponse
import com.zalravex.onta.android.network.responses.responseModels.CategoryWithPricesResponseModelImpl
import com.zalravex.onta.android.network.responses.responseModels.ServiceDetailResponseModelImpl
import com.zalravex.onta.android.network.responses.responseModels.TransportationServiceModelImpl
import com.zalravex.onta.android.model.ImageModelImpl
import com.zalravex.onta.android.network.responses.ActionResponse
import com.zalravex.onta.android.network.responses.NoContentResponse
import com.zalravex.onta.common.networks.responses.BaseResponse
import com.zalravex.travelensa.view.activites.Camera.CameraActivity
import id.code.commons.android.util.DialogUtils
import id.code.commons.android.view.InputTextView
import id.code.onta.android.R
import id.code.onta.android.activity.profile.ProfileSearchLanguageSpokenActivity
import id.code.onta.android.activity.profile.ProfileSearchMultipleCitiesActivity
import id.code.onta.android.model.CityModel
import id.code.onta.android.model.NamedModel
import kotlinx.android.synthetic.main.activity_create_service.*
import java.io.File
import java.io.IOException
import java.net.URL
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * Registered as the photo strip's listener, so taps and upload retries on a photo slot come back
 * here and open the photo options dialog for that slot.
 */
class CreateServiceActivity : BaseActivity(), PhotoInputAdapter.PhotoActionListener {

    companion object {
    }

    /**
     * Created in initViews. Start-up loads, the detail load, photo uploads and camera results show
     * or hide it, and the create and update success listeners dismiss it.
     */
    lateinit var progressDialog: ProgressDialog
    /**
     * Turns true only after bindServiceDetail has run. refreshPrices reads it, so in create mode
     * with a service id, choosing a category before the detail arrives does not replace the price
     * list.
     */
    var isServiceDetailLoaded = false
    lateinit var categorySpinnerAdapter: CategorySpinnerAdapter
    lateinit var vehicleSpinnerAdapter: VehicleSpinnerAdapter
    lateinit var priceTypeAdapter: PriceTypeAdapter
    lateinit var photoInputRVAdapter: PhotoInputAdapter
    /**
     * Set by the date pickers or parsed from a loaded tour. Both are sent as epoch milliseconds,
     * and 0 is sent when a date is null.
     */
    var startDate: Date? = null
    var endDate: Date? = null
    /**
     * Id of the category selected in the spinner. The create request sends it as the service
     * category, and it is null until the spinner reports a selection.
     */
    var parentCategoryId: Long? = null
    var isEdit: Boolean = false
    /**
     * Maps each price key to its amount, taken from the loaded service. getPricesForCategory
     * copies these amounts onto a category's prices, so switching category keeps the amounts the
     * service already had.
     */
    private val priceNames = LinkedHashMap<String, String>()
    /**
     * -1 means there is no existing service. Any value above -1 makes updatePriceList load and
     * bind that service.
     */
    private var serviceId: Long = -1
    /**
     * Media ids sent with the request. loadImages adds the ids of the existing images, but each
     * upload run empties the list and refills it from the upload replies.
     */
    private var uploadedMediaIds: ArrayList<Long> = arrayListOf()
    /**
     * A fresh instance is built for every create. In edit mode it is filled only for transport and
     * guide categories; otherwise it is sent as the default instance.
     */
    private var transportation: TransportationServiceModelImpl = TransportationServiceModelImpl()
    /**
     * Copied from parentCategoryId whenever that is non-null. It drives section visibility,
     * validation and the field mapping of the update request. -1 matches no booking type, so
     * validateForm returns false.
     */
    var categoryId: Long = -1
    /**
     * Handed to the language picker as its initial result and replaced whenever the picker
     * returns.
     */
    val selectedLanguages: ArrayList<NamedModel> = ArrayList()
    /**
     * Handed to the city picker as its initial result and replaced whenever the picker returns.
     */
    val selectedCities: ArrayList<CityModel> = ArrayList()
    /**
     * Language names only. They are sent with create and update requests, and guide services need
     * at least one of them to validate.
     */
    private var languageNames: ArrayList<String> = ArrayList()
    /**
     * City names joined with ", ", from the city picker or the loaded detail. It is the service
     * location for every category except tours.
     */
    private var location = ""
    /**
     * Name of the chosen vehicle. It is stored as the transportation dayName, and a blank value
     * fails transport and guide validation.
     */
    var vehicleName = ""
    /**
     * Spinner index matching vehicleCode, or -1 when no vehicle has that code.
     */
    private var vehicleIndex = -1
    /**
     * Code of the vehicle to select. The loaded detail sets it, and the vehicle spinner overwrites
     * it on each selection so it can be matched again after the spinner is rebuilt.
     */
    var vehicleCode = ""
    /**
     * Counts finished uploads, whether they succeeded or failed. updateService acts once it
     * reaches totalPhotos.
     */
    private var successCount = 0
    /**
     * Counts only the uploads that returned a media id. If it is 0 when all uploads have finished,
     * the run fails.
     */
    private var uploadedCount = 0
    /**
     * Number of photo slots, not counting the trailing add button. It is set at the start of each
     * upload run.
     */
    private var totalPhotos = 0
    /**
     * Set by the service charge request on success or on error. hideProgressIfLoaded needs it
     * together with isCategoriesLoaded.
     */
    private var isSettingsLoaded = false
    /**
     * Set by the categories request on success or on error, so a failed request still lets the
     * dialog close once the other request is done.
     */
    private var isCategoriesLoaded = false
    /**
     * Records which of the two location fields asked for the city picker. Both fields use request
     * code 90, so the result goes to whichever field was tapped last.
     */
    lateinit var cityCaller: InputTextView
    /**
     * Shown in the confirmation dialog before submitting. It stays 0.0 until the charge request
     * answers with a value.
     */
    private var serviceCharge = 0.0

    /**
     * Handles the departure date picker for tour services.
     */
    var startDateListener: DatePickerDialog.OnDateSetListener = object : DatePickerDialog.OnDateSetListener {
        override fun onDateSet(d: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
            try {
                val cal = Calendar.getInstance()
                // Calendar.set with three fields keeps the current time of day, so the stored date
                // carries the hour of picking. The month index comes zero-based from the picker.
                cal.set(year, monthOfYear, dayOfMonth)
                val date = cal.time
                startDate = date

                val currentDefaultDate = date ?: Calendar.getInstance().time
                val formattedDate = Formatter.getInstance().formatDate(calendar = currentDefaultDate)

                val toHint = getString(R.string.dd_mm_yyyy)
                // A new start date clears the end date and restores its hint. This keeps an end
                // date from referring to an earlier start, because the end picker's range is built
                // from startDate.
                met_date_end.hint = toHint
                endDate = null
                met_date_end.setText("")

                // The text is formatted by Formatter; startDate itself keeps the full Date.
                met_departure_date.setText(formattedDate)
            } catch (e: ParseException) {
            }
        }
    }

    /**
     * Handles the end date picker. Its range already starts at startDate, so this listener only
     * stores the date and shows it.
     */
    var endDateListener: DatePickerDialog.OnDateSetListener = object : DatePickerDialog.OnDateSetListener {
        override fun onDateSet(d: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
            try {
                val cal = Calendar.getInstance()
                cal.set(year, monthOfYear, dayOfMonth)
                val date = cal.time

                val currentDefaultDate = date ?: Calendar.getInstance().time
                val formattedDate = Formatter.getInstance().formatDate(calendar = currentDefaultDate)

                endDate = cal.time
                met_date_end.setText(formattedDate)
            } catch (e: ParseException) {
            }
        }
    }

    /**
     * Passes the parsed response straight to the callback. Both success listeners go through it,
     * and so both finish the activity the same way.
     */
    internal val commonSuccessApiHandler: (BaseResponse, (BaseResponse) -> Unit) -> Unit =
        { response, onSuccess -> onSuccess(response) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_service)

        supportActionBar?.title = getString(R.string.post_new_service)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Must run before initViews. The categories reply later reaches updatePriceList, which
        // reads isEdit and serviceId.
        readIntentExtras()
        initViews()

        // Every override only forwards to CurrencyTextWatcher, so the field keeps that watcher's
        // formatting. Separators are stripped again with stripCommas before the value is sent.
        et_extra_time.addTextChangedListener(
            object : CurrencyTextWatcher(et_extra_time) {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    super.beforeTextChanged(s, start, count, after)
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    super.onTextChanged(s, start, before, count)
                }

                override fun afterTextChanged(s: Editable) {
                    super.afterTextChanged(s)
                }
            }
        )
    }

    private fun initViews() {
        // Shown here and hidden by hideProgressIfLoaded once both requests below have answered.
        // They may answer in either order.
        progressDialog = DialogUtils.showProgressDialog(this)

        loadSettings()
        loadServiceCharge()
    }

    private fun loadServiceCharge() {
        val apiRepository = NetworkHolder.getInstance().networkClient

        val apiListener = serviceChargeListener()
        // Even a failed charge request marks itself as loaded, so the progress dialog does not
        // stay open.
        val errorListener = getErrorListener({
            isSettingsLoaded = true
            hideProgressIfLoaded()
        })

        apiRepository.getServiceCharge(apiListener, errorListener)
    }

    private fun serviceChargeListener(): Response.Listener<JSONObject> {
        return object : Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject) {
                val successResponse = ServiceChargeResponse(response)

                isSettingsLoaded = true
                // The reply's rating value becomes the charge. A null keeps the current value,
                // which is 0.0 before any reply.
                serviceCharge = successResponse.service.rating ?: serviceCharge

                hideProgressIfLoaded()
            }
        }
    }

    /**
     * Used in edit mode. It locks the fields that identify the service (category, name,
     * destination, dates and vehicle type) and changes the title.
     */
    private fun disableEditFields() {
        supportActionBar?.title = getString(R.string.edit_service)

        spinner_category.isEnabled = false
        met_service_name.isEnabled = false
        met_destination.isEnabled = false
        met_departure_date.isEnabled = false
        met_date_end.isEnabled = false
        spinner_type.isEnabled = false
    }

    /**
     * Only called from updatePriceList, after the category adapter exists. bindServiceDetail needs
     * that adapter to find the category.
     */
    private fun loadServiceDetail() {
        val apiRepository = NetworkHolder.getInstance().networkClient
        val apiListener = serviceDetailListener()
        val errorListener = getErrorListener({
            progressDialog.hide()
        })

        progressDialog.show()
        apiRepository.getServiceDetail(serviceId, getUserId(), apiListener, errorListener)
    }

    private fun serviceDetailListener(): Response.Listener<JSONObject> {
        val serviceDetailListener = object : Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject) {
                val successResponse = ServiceDetailResponse(response)
                // The cast assumes the response model is the concrete implementation type.
                val serviceDetail = successResponse.serviceRequest as ServiceDetailResponseModelImpl
                bindServiceDetail(serviceDetail)
                Log.d("images", "imagesUrl: " + successResponse.serviceRequest.images[0].comment)
                // Set after binding, but the image thread started in bindServiceDetail may still
                // be running at this point.
                isServiceDetailLoaded = true
            }
        }
        return serviceDetailListener
    }

    /**
     * Runs on the worker thread started by bindServiceDetail. It turns each remote image into a
     * slot in the photo strip and posts the adapter change back to the UI thread.
     */
    private fun loadImages(images: List<ImageModelImpl>) {
        val viewModels: MutableList<ImageSelectionModel> = ArrayList()
        for (i in 0 until images.size) {
            val mediaId = images[i].getId()
            if (mediaId != null) {
                // Each existing media id is recorded. A later upload run empties this list and
                // refills it from the new replies.
                uploadedMediaIds.add(mediaId)
            }

            val image = images[i]
            var bitmap: Bitmap? = null
            try {
                // This runs on a background thread, so the network read stays off the main thread. If the
                // download fails, bitmap stays null and the item is still added.
                bitmap = URL(image.getComment()).openConnection().getInputStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: IOException) {
            }

            // The downloaded bitmap is saved at quality 100 to a new temp file in the cache dir,
            // so the slot also has a local path.
            val outputFile = File.createTempFile("temp", "item", cacheDir)
            val itemFile: File = ImageHelper.getInstance().saveBitmap(outputFile, bitmap, 100)
            val imageItem = ImageModel()
            imageItem.setRemoteImageUrl(image.getComment())
            imageItem.setLocalImageUrl(itemFile.absolutePath)
            imageItem.setImageBitmap(bitmap)
            // Marked as uploaded, so tapping the slot offers only the delete option.
            val viewModel = ImageSelectionModel(imageItem, uploaded = true)
            runOnUiThread {
                imageItem.setImageBitmap(bitmap)
            }
            viewModels.add(viewModel)
        }
        // Trailing "add button" item
        viewModels.add(ImageSelectionModel())
        // The adapter's whole list is replaced in one step on the UI thread, after every image has
        // been processed.
        runOnUiThread {
            photoInputRVAdapter.viewModels = viewModels
            photoInputRVAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Maps the loaded service onto the form. It selects the category and vehicle, fills the fields
     * of the category's section, merges prices and starts the image download.
     */
    private fun bindServiceDetail(serviceDetail: ServiceDetailResponseModelImpl) {
        val listing = serviceDetail.listing

        vehicleCode = serviceDetail.vehicleCode ?: ""

        var serviceCatId = -1
        // Finds the spinner index whose category id equals the service type; the last match wins.
        // For example, with category ids 3, 5 and 7 and service type 5, serviceCatId becomes 1.
        // With no match it stays -1 and the spinner is left as it is.
        for (id in 0 until categorySpinnerAdapter.getCategories().size) {
            if (categorySpinnerAdapter.getCategories()[id].category.id == serviceDetail.serviceType?.toLong()) {
                serviceCatId = id
            }
        }

        if (serviceCatId > -1) {
            spinner_category.setSelection(serviceCatId)
        }

        // vehicleIndex still holds the result of an earlier selectVehicleType call; it is -1 if no
        // vehicle spinner has been built yet.
        if (vehicleIndex > -1) {
            spinner_type.setSelection(vehicleIndex)
        }

        met_service_name.setText(listing.getName())

        // Tour services put listing getters into tour fields as they stand: the image URL into
        // destination, the address into flight details, the city into itinerary and the bathrooms
        // count into quota.
        if (serviceDetail.serviceType in BookingTypes.tourTypes()) {
            met_destination.setText(listing.getImageUrl())
            met_flight_details.setText(listing.getAddress())
            met_discount.setText(listing.getPrice().toString())
            met_departure_date.setText(serviceDetail.startDate)
            met_date_end.setText(serviceDetail.endDate)
            met_itinerary.setText(listing.getCity())
            met_quota.setText(listing.getBathrooms().toString())
            met_flight_details.requestFocus()

            // The detail's dates must read as day, full month name and year, or parse throws out
            // of this listener.
            val dateFormatter = SimpleDateFormat("dd MMMM yyyy")
            startDate = dateFormatter.parse(serviceDetail.startDate)
            endDate = dateFormatter.parse(serviceDetail.endDate)
        } else if (serviceDetail.serviceType in BookingTypes.transportTypes() ||
            serviceDetail.serviceType in BookingTypes.guideTypes()) {
            // The slug holds language names joined by ", ", so a slug of two names gives two
            // entries. They are appended to languageNames without clearing it first.
            val languages = listing.getSlug()?.split(", ") ?: emptyList()
            tv_language.setText(listing.getSlug())
            languageNames.addAll(languages)

            tv_city.setText(serviceDetail.listing.getImageUrl())
            location = tv_city.text.toString()
            vehicleCode = serviceDetail.vehicleCode ?: ""
            // Matches vehicleCode again, in case the vehicle spinner already exists.
            selectVehicleType()
            et_seats.setText(serviceDetail.seats.toString())
            et_extra_time.setText(serviceDetail.extraTime)
            // Splits the stored description back into its included and excluded parts.
            setDescriptionParts(serviceDetail.listing.getCity())
        } else if (serviceDetail.serviceType in BookingTypes.documentTypes()) {
            tv_location_document.setText(listing.getImageUrl())
            location = tv_location_document.text.toString()
            met_description.setText(listing.getCity())
        }

        // Base prices come first, then addons, in one list. That list is bound to the price
        // adapter below.
        val prices = arrayListOf<PriceModelImpl>()
        prices.addAll(serviceDetail.prices ?: emptyList())
        prices.addAll(serviceDetail.addons ?: emptyList())

        // Only entries with both a key and an amount go into priceNames. If a key appears twice,
        // the later entry wins.
        prices.filter {
            it.getKey() != null && it.amount != null
        }.forEach {
            priceNames[it.getKey()!!] = it.amount!!
        }

        // In create mode with a matched category, each service price copies the quantity of the
        // category price that has the same key. For example, a category price keyed "adult" with
        // quantity 2 sets quantity 2 on the service's "adult" price.
        if (!isEdit && serviceCatId > -1) {
            val categoryPrices = getPricesForCategory(serviceCatId)
            for (categoryPrice in categoryPrices) {
                for (servicePrice in prices) {
                    if (categoryPrice.getKey() == servicePrice.getKey()) {
                        servicePrice.quantity = categoryPrice.quantity
                    }
                }
            }
        }

        priceTypeAdapter.setPrices(prices)
        priceTypeAdapter.notifyDataSetChanged()
        // A background thread whose failures are logged, not thrown, as Anko's doAsync did.
        Thread {
            try {
                @Suppress("UNCHECKED_CAST")
                loadImages(serviceDetail.images as List<ImageModelImpl>)
                // The progress dialog shown by loadServiceDetail closes only after every image has
                // been fetched and bound.
                runOnUiThread { progressDialog.hide() }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }.start()
    }

    /**
     * Reverses buildDescription: "Included: \nA\n\nExcluded: \nB" splits into include "A" and
     * exclude "B". A null description leaves both fields as they are.
     */
    private fun setDescriptionParts(description: String?) {
        if (description != null) {
            val parts = description.split("\n\nExcluded: \n")
            val include = parts[0].replace("Included: \n", "")
            val exclude = parts[1]

            et_description_include.setText(include)
            et_description_exclude.setText(exclude)
        }
    }

    private fun readIntentExtras() {
        val intent = this.intent

        // Without extras the defaults are false and -1, which gives create mode with no detail
        // load.
        isEdit = intent.getBooleanExtra("isEdit", false)
        serviceId = intent.getLongExtra("serviceId", -1)
    }

    private fun loadSettings() {
        val apiRepository = NetworkHolder.getInstance().networkClient
        val apiListener = categoriesListener()
        val errorListener = getErrorListener({
            isCategoriesLoaded = true
            hideProgressIfLoaded()
        })
        apiRepository.getCategoriesWithPrices(apiListener, errorListener)
    }

    /**
     * The categories reply also wires the field listeners. setupListeners runs on every such
     * reply, before the spinner is built.
     */
    private fun categoriesListener(): Response.Listener<JSONObject> {
        return object : Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject) {
                isCategoriesLoaded = true
                val successResponse = CategoryWithPricesResponse(response)
                Log.d("categorywithprices", response.toString())
                setupListeners()
                val categories = successResponse.buildCategories()
                // Must come after setupListeners and before any price lookup, because
                // getPricesForCategory and parentCategoryIdAt read the adapter created here.
                setupCategorySpinner(categories)

                hideProgressIfLoaded()
            }
        }
    }

    /**
     * Closes the start-up dialog only when both the categories and the charge requests have
     * answered.
     */
    private fun hideProgressIfLoaded() {
        if (isCategoriesLoaded && isSettingsLoaded) {
            progressDialog.hide()
        }
    }

    /**
     * Does nothing until a vehicle adapter exists. Otherwise it scans every vehicle for
     * vehicleCode, the last match wins, and it selects that index, or leaves the spinner as it is
     * when nothing matches.
     */
    fun selectVehicleType() {
        if (this::vehicleSpinnerAdapter.isInitialized) {
            vehicleIndex = -1
            for (i in 0 until vehicleSpinnerAdapter.getVehicles().size) {
                if (vehicleSpinnerAdapter.getVehicles()[i].getCode() == vehicleCode) {
                    vehicleIndex = i
                }
            }
            if (vehicleIndex > -1) {
                spinner_type.setSelection(vehicleIndex)
            }
        }
    }

    private fun setupListeners() {
        // Keeps the discount within 0 to 100: "150" becomes "100" and "-5" becomes "0". The
        // setText call runs this watcher again, but the new value is in range, so it stops there.
        met_discount.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s == null || s.isBlank()) {
                    return
                }
                val discountValue: Double = s.toString().toDouble()
                if (discountValue > 100) {
                    met_discount.setText("100")
                } else if (discountValue < 0) {
                    met_discount.setText("0")
                }

            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // With default calendars the picker's range runs from today to one year ahead.
        met_departure_date.setOnClickListener {
            showDatePicker(startDateListener)
        }

        met_date_end.setOnClickListener {
            // An end date needs a start date, because the end picker's range is built from it.
            if (startDate == null) {
                showSnackbar("You must select departure date first")
                return@setOnClickListener
            }

            val initialCal = Calendar.getInstance()
            initialCal.time = startDate
            // startDate is passed as both calendars, so the range runs from startDate to one year
            // after it.
            showDatePicker(endDateListener, initialCal, initialCal)
        }

        tv_language.setOnClickListener {
            // Request code 89; onActivityResult reads the chosen languages back.
            val intent = Intent(this, ProfileSearchLanguageSpokenActivity::class.java).apply {
                putExtra("extra.initial.result", selectedLanguages)
            }

            startActivityForResult(intent, 89)
        }

        tv_city.setOnClickListener {
            cityCaller = tv_city
            // In edit mode the tap does nothing, so the location cannot be changed.
            if (!isEdit) {
                val intent = Intent(this, ProfileSearchMultipleCitiesActivity::class.java).apply {
                    putExtra("extra.initial.result", selectedCities)
                }

                startActivityForResult(intent, 90)
            }
        }

        tv_location_document.setOnClickListener {
            cityCaller = tv_location_document
            if (!isEdit) {
                val intent = Intent(this, ProfileSearchMultipleCitiesActivity::class.java).apply {
                    putExtra("extra.initial.result", selectedCities)
                }

                startActivityForResult(intent, 90)
            }
        }
    }

    /**
     * The range runs from calendarInitial to one year after it, and the dialog opens on
     * calendarMinimal's date. Both default to now.
     */
    private fun showDatePicker(
        listener: DatePickerDialog.OnDateSetListener,
        calendarInitial: Calendar = Calendar.getInstance(),
        calendarMinimal: Calendar = Calendar.getInstance()
    ) {
        val calendarMaximal = calendarInitial.clone() as Calendar
        calendarMaximal.add(Calendar.YEAR, 1)

        val dialog = DatePickerDialog.Builder(
            listener,
            calendarMinimal.get(Calendar.YEAR),
            calendarMinimal.get(Calendar.MONTH),
            calendarMinimal.get(Calendar.DAY_OF_MONTH)
        )
            .setMaxDate(calendarMaximal)
            .setMinDate(calendarInitial)
            .build()
        dialog.show(supportFragmentManager, null)
    }

    /**
     * Builds the category spinner and starts the rest of the form through updatePriceList(0).
     */
    private fun setupCategorySpinner(categories: List<CategoryWithPricesResponseModelImpl>) {
        categorySpinnerAdapter = CategorySpinnerAdapter(this, categories)
        spinner_category.adapter = categorySpinnerAdapter

        spinner_category.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Reads the id of the selected category. categoryId is overwritten only when that
                // id is non-null, so a category without an id keeps the previous one.
                parentCategoryId = parentCategoryIdAt(position)
                val overridenParentCategoryId = parentCategoryId
                if (overridenParentCategoryId != null) {
                    categoryId = overridenParentCategoryId
                }
                Log.d("createServicePrice", "position: $position")
                Log.d("createServicePrice", "catId = ${categoryId}")
                // Order: show the matching section, reset the prices if refreshPrices allows it,
                // then rebuild the vehicle spinner from this category's transportation types.
                updateFormVisibility(categoryId)
                refreshPrices(position)
                setupVehicleSpinner(position, categories)
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }

        // Builds the first price list for position 0 before the spinner reports any selection, and
        // wires the photo strip, the submit button and the detail load.
        updatePriceList(0)
    }

    private fun setupVehicleSpinner(position: Int, categories: List<CategoryWithPricesResponseModelImpl>) {
        // A new adapter is made on each category change. selectVehicleType then reselects the
        // stored vehicle code if this category offers it.
        vehicleSpinnerAdapter = VehicleSpinnerAdapter(this, categories.get(position).transportationTypes)
        spinner_type.adapter = vehicleSpinnerAdapter
        selectVehicleType()
        spinner_type.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // A null name or code is stored as "", and a blank vehicle name fails transport
                // and guide validation.
                vehicleName = vehicleSpinnerAdapter.getVehicles()[position].getName() ?: ""
                vehicleCode = vehicleSpinnerAdapter.getVehicles()[position].getCode() ?: ""
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    /**
     * Shows one of the three form sections for the category. A category in none of the booking
     * types leaves visibility unchanged.
     */
    private fun updateFormVisibility(categoryId: Long) {
        if (categoryId in BookingTypes.tourTypes()) {
            layoutCreateServiceTour.visibility = View.VISIBLE
            layoutCreateServiceTransport.visibility = View.GONE
            layoutCreateServiceDocument.visibility = View.GONE
        } else if (categoryId in BookingTypes.transportTypes() ||
            categoryId in BookingTypes.guideTypes()) {
            layoutCreateServiceTour.visibility = View.GONE
            layoutCreateServiceTransport.visibility = View.VISIBLE
            layoutCreateServiceDocument.visibility = View.GONE
        } else if (categoryId in BookingTypes.documentTypes()) {
            layoutCreateServiceTour.visibility = View.GONE
            layoutCreateServiceTransport.visibility = View.GONE
            layoutCreateServiceDocument.visibility = View.VISIBLE
        }

        // The language field is hidden for transport and shown for guides; other types leave it as
        // it is.
        if (categoryId in BookingTypes.transportTypes()) {
           tv_language.visibility = View.GONE
        } else if (categoryId in BookingTypes.guideTypes()) {
            tv_language.visibility = View.VISIBLE
        }
    }

    /**
     * An editable strip with an add button. This activity is its listener for taps, retries and
     * removals.
     */
    private fun setupPhotoList() {
        photoInputRVAdapter = PhotoInputAdapter(showAddButton = true, readOnly = false, listener = this)

        rv_upload_picture.layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        rv_upload_picture.adapter = photoInputRVAdapter
    }

    /**
     * Runs once the categories exist. Everything that needs the category adapter is set up here,
     * including the edit lock and the detail load.
     */
    private fun updatePriceList(position: Int) {
        priceTypeAdapter = PriceTypeAdapter(getPricesForCategory(position), 1)
        Log.d("nonnullcatid", "catId = ${categoryId}")

        rv_input_price_type.layoutManager = LinearLayoutManager(this)
        rv_input_price_type.adapter = priceTypeAdapter

        setupPhotoList()

        button_submit_service.setOnClickListener {
            // After validation passes, a dialog asks the user to confirm; the service charge is
            // the format argument of the message. "No" only closes the dialog.
            if (validateForm()) {
                //Initialize the Alert Dialog
                val builder = AlertDialog.Builder(this@CreateServiceActivity)

                builder.setMessage(
                    (getString(R.string.to_maintain_our_apps_warning, serviceCharge))
                )
                builder.setCancelable(true)
                builder.setPositiveButton(
                    "Yes",
                    DialogInterface.OnClickListener { dialog, which ->
                        submitForm()
                    })

                builder.setNegativeButton(
                    "No",
                    { dialogInterface: DialogInterface, i: Int -> })
                val alert = builder.create()
                alert.show()

            }
        }

        if (isEdit) {
            disableEditFields()
        }

        if (serviceId > -1) {
            loadServiceDetail()
        }
    }

    /**
     * Both flows start by uploading the photos. The request itself is sent from updateService once
     * every upload has answered.
     */
    private fun submitForm() {
        Log.d("serviceCreation", "isedit: $isEdit")
        if (isEdit) {
            updateFlow()
        } else {
            createFlow()
        }
    }

    /**
     * Called with no text, it returns at once and shows nothing.
     */
    private fun showShortToast(text: Any? = null) {
        if (text == null) return

        text.toString().showShortToast(this)
    }

    private fun createFlow() {
        uploadPhotos()
    }

    /**
     * Starts one asynchronous upload per photo slot after resetting the counters and the media id
     * list.
     */
    private fun uploadPhotos() {
        val viewModels = photoInputRVAdapter.viewModels
        successCount = 0
        uploadedCount = 0
        totalPhotos = viewModels.size - 1 //contains default "add button" item
        uploadedMediaIds = arrayListOf()

        Log.d("serviceCreation", "createPhotoFiles")

        // With no photo, a snackbar warns the user and no request is sent.
        if (totalPhotos < 1) {
            val message = getString(R.string.warning_one_photo)
            showSnackbar(message)
            progressDialog.hide()
            return
        }

        progressDialog.show()

        // A slot with a bitmap is saved to a new temp file. A slot with only a local path uploads
        // that file. A slot with neither is skipped. In edit mode the loaded images carry bitmaps,
        // so they are uploaded again.
        for (viewModel in viewModels) {
            val outputFile = File.createTempFile("temp", "item", cacheDir)
            var mediaFile: File? = null

            if (viewModel.imageItem.getImageBitmap() != null) {
                val bitmap = viewModel.imageItem.getImageBitmap()
                mediaFile = ImageHelper.getInstance().saveBitmap(outputFile, bitmap, 100)
            } else if (viewModel.imageItem.getLocalImageUrl() != null) {
                mediaFile = File(viewModel.imageItem.getLocalImageUrl())
            }

            if (mediaFile != null) {
                uploadPhoto(mediaFile)
            }
        }
    }

    /**
     * A failed upload still counts as finished, so the run can complete; updateService then sees
     * fewer successes.
     */
    private fun uploadPhoto(mediaFile: File) {
        val apiRepository = NetworkHolder.getInstance().networkClient

        val apiListener = uploadPhotoListener()
        val errorListener = object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                successCount++
                updateService()
            }
        }

        apiRepository.uploadServiceImage(mediaFile, 0, 0, apiListener, errorListener)
    }

    private fun uploadPhotoListener(): Response.Listener<JSONObject> {
        return object : Response.Listener<JSONObject> {
            override fun onResponse(response: JSONObject) {
                Log.d("serviceCreation", "uploadMediaSuccess")
                val successResponse = MediaResponse(response = response)

                // Only a reply with a media id is counted and adds its id; any other reply changes
                // no counter.
                val newUploadedMediaId = successResponse.mediaId
                if (newUploadedMediaId != null) {
                    uploadedMediaIds.add(newUploadedMediaId)
                    successCount++
                    uploadedCount++

                    updateService()
                }
            }
        }
    }

    /**
     * Called after each upload reply, and acts only once the finished count reaches totalPhotos.
     * For example, with 3 photos and one failure, the counts end at 3 and 2 and the request is
     * sent. If all 3 fail, the counts end at 3 and 0 and the failure branch runs.
     */
    private fun updateService() {
        if (successCount >= totalPhotos && uploadedCount > 0) {
            Log.d("serviceCreation", "serviceCreation started")
            // In edit mode the update request takes over here.
            if (isEdit) {
                updateServiceRequest()
                return
            }
            // With no text, each showShortToast call in the guards below shows nothing, so only
            // the end date check shows a message.
            val userId = getUserId()
            if (userId == null) {
                showShortToast()
                return
            }
            val serviceCategoryId = parentCategoryId
            if (serviceCategoryId == null) {
                showShortToast()
                return
            }
            if (startDate == null && serviceCategoryId in BookingTypes.tourTypes()) {
                showShortToast()
                return
            }
            if (endDate == null && serviceCategoryId in BookingTypes.tourTypes()) {
                showShortToast("You must select End Date first!")
                return
            }

            Log.d("serviceCreation", "getting discount")
            // A blank discount is sent as 0.0.
            val discount = when (met_discount.text.isNotBlank()) {
                true -> met_discount.text.toString().toDouble()
                else -> 0.0
            }

            val apiRepository = NetworkHolder.getInstance().networkClient

            Log.d("serviceCreation", "getting flight detail")
            val description = met_flight_details.text.toString()

            // The destination field depends on the category. Transport and guide use the combined
            // included and excluded text, and an unknown category sends "".
            val destination = when {
                serviceCategoryId in BookingTypes.tourTypes() -> met_itinerary.text.toString()
                serviceCategoryId in BookingTypes.transportTypes() -> buildDescription()
                serviceCategoryId in BookingTypes.guideTypes() -> buildDescription()
                serviceCategoryId in BookingTypes.documentTypes() -> met_description.text.toString()
                else -> ""
            }

            // The quota field is part of the tour form; other categories leave it blank and send 0.
            val seats = if (met_quota.text.isBlank()) 0 else met_quota.text.toString().toInt()

            val prices = arrayListOf<PriceModelImpl>()
            Log.d("serviceCreation", "getting prices")
            priceTypeAdapter.getPrices().forEach {
                Log.d("prices", "price: ${it.amount}/nname: ${it.quantity}")
                // Required prices flagged as selected have their realValue cleared. Every price is
                // sent, whether flagged or not.
                if (it.isSelected == true && !it.isOptional) {
                    it.realValue = ""
                }

                prices.add(it)
            }

            val serviceTitle = met_service_name.text.toString()
            // Tours send the destination field; every other known category sends the location
            // picked from the city list.
            val serviceLocation = when {
                serviceCategoryId in BookingTypes.tourTypes() -> met_destination.text.toString()
                serviceCategoryId in BookingTypes.transportTypes() -> location
                serviceCategoryId in BookingTypes.guideTypes() -> location
                serviceCategoryId in BookingTypes.documentTypes() -> location
                else -> ""
            }

            val extraTime = CurrencyTextWatcher.stripCommas(et_extra_time.text.toString())

            Log.d("serviceCreation", "create transportation")
            // The vehicle name becomes dayName and the seat count becomes startHour. An empty
            // seats field gives 0.
            transportation = TransportationServiceModelImpl()
            transportation.dayName = vehicleName

            var intSeats = 0
            if (et_seats.text.toString() != "") {
                intSeats = et_seats.text.toString().toInt()
            }
            transportation.startHour = intSeats

            Log.d("serviceCreation", "call api")
            // Unset dates, such as the dates of a non-tour service, are sent as 0.
            val startDateServer: Long = startDate?.time ?: 0
            val endDateServer: Long = endDate?.time ?: 0

            apiRepository.createService(
                userId,
                serviceCategoryId,
                serviceTitle,
                serviceLocation,
                description,
                destination,
                startDateServer,
                endDateServer,
                seats,
                discount,
                prices,
                uploadedMediaIds,
                transportation,
                extraTime,
                languageNames,
                createListener(),
                getErrorListener({
                    showFailureMessage("Create")
                })
            )
        } else if (successCount >= totalPhotos) {
            progressDialog.hide()

            val responseError = VolleyError(
                getString(R.string.error_upload_photo_failed)
            )
            val failureResponse = getErrorListener(null)
            failureResponse.onErrorResponse(responseError)
        }
    }

    /**
     * Sends the edit. It uses categoryId rather than parentCategoryId, and the media ids from the
     * upload run that just finished.
     */
    private fun updateServiceRequest() {
        val apiRepository = NetworkHolder.getInstance().networkClient
        val description =  met_flight_details.text.toString()

        var destination: String = when {
            categoryId in BookingTypes.tourTypes() -> met_itinerary.text.toString()
            categoryId in BookingTypes.transportTypes() -> buildDescription()
            categoryId in BookingTypes.guideTypes() -> buildDescription()
            categoryId in BookingTypes.documentTypes() -> met_description.text.toString()
            else -> ""
        }

        val seats = if (met_quota.text.isBlank()) 0 else met_quota.text.toString().toInt()

        val discount = if (met_discount.text.isBlank()) 0.0 else met_discount.text.toString().toDouble()

        val prices = arrayListOf<PriceModelImpl>()
        priceTypeAdapter.getPrices().forEach {
            Log.d("priceList", "price: ${it.amount}")
            if (it.isSelected == true && !it.isOptional) {
                it.realValue = ""
            }

            prices.add(it)

        }

        // Transportation is filled only for transport and guide categories; other categories send
        // it as it stands.
        if (categoryId in BookingTypes.transportTypes()
            || categoryId in BookingTypes.guideTypes()) {
            transportation.startHour = et_seats.text.toString().toInt()
            transportation.dayName = vehicleName
        }

        val extraTime = CurrencyTextWatcher.stripCommas(et_extra_time.text.toString())

        apiRepository.updateService(
            serviceId,
            description,
            destination,
            seats,
            discount,
            prices,
            uploadedMediaIds,
            transportation,
            extraTime,
            languageNames,
            submitListener(),
            getErrorListener({
                showFailureMessage("Edit")
            })
        )
    }

    /**
     * Shows, for example, "Edit service failed" after hiding the progress dialog.
     */
    private fun showFailureMessage(actionLabel: String) {
        progressDialog.hide()
        Snackbar.make(content, "$actionLabel service failed", Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Example: include "A" and exclude "B" give "Included: \nA\n\nExcluded: \nB", which
     * setDescriptionParts splits back.
     */
    private fun buildDescription(): String {
        return "Included: \n" + et_description_include.text.toString() + "\n\n" +
            "Excluded: \n" + et_description_exclude.text.toString()
    }

    private fun showLongMessage(text: Any? = null) {
        if (text == null) return

        text.toString().showShortToast(this)
    }

    /**
     * uploadPhotos sets totalPhotos before it is checked here, so the dialog is shown only when
     * there are photos to upload.
     */
    private fun updateFlow() {
        uploadPhotos()
        val userId = getUserId()
        if (userId != null) {
            if (totalPhotos > 0) progressDialog.show()
            return
        }
        showLongMessage()
    }

    /**
     * When the create succeeds, the progress dialog is dismissed and the activity finishes with
     * RESULT_OK.
     */
    private fun createListener(): Response.Listener<JSONObject> {
        return Response.Listener { response ->
            commonSuccessApiHandler(ActionResponse(response)) {
                progressDialog.dismiss()
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    /**
     * When the update succeeds, the activity likewise finishes with RESULT_OK after dismissing the
     * dialog.
     */
    private fun submitListener(): Response.Listener<JSONObject> {
        val submitListener = Response.Listener<JSONObject> { response ->
            commonSuccessApiHandler(NoContentResponse(response)) {
                progressDialog.dismiss()
                setResult(RESULT_OK)
                finish()
            }
        }
        return submitListener
    }

    /**
     * Every group is evaluated on each submit; categoryId then picks which one decides. A category
     * in no booking type returns false.
     */
    private fun validateForm(): Boolean {
        val context = this

        var basicForm: Boolean = validateRequired(met_destination, context) && validateRequired(met_itinerary, context) &&
                validateRequired(met_departure_date, context) && validateRequired(met_date_end, context) &&
                validateNonZeroNumber(met_quota, context)
        // Transport needs a location unless editing, a vehicle, a non-zero seat count, a valid
        // extra time and both description parts.
        var transportForm: Boolean = (location != "" || isEdit) && vehicleName != "" && validateNonZeroNumber(et_seats, context) && validateExtraTime(et_extra_time,
            context
        ) &&
                validateRequired(et_description_include, context) && validateRequired(et_description_exclude, context)

        // Document services need a location unless editing, and a description.
        var documentForm: Boolean = (location != "" || isEdit) && validateRequired(met_description, context)

        val priceForm = validateRequired(met_service_name, context) && validatePrices()

        var formValidation: Boolean = false

        when {
            categoryId in BookingTypes.tourTypes() -> formValidation = priceForm && basicForm
            categoryId in BookingTypes.transportTypes() -> formValidation = priceForm && transportForm
            // Guides pass the transport checks and also need at least one language.
            categoryId in BookingTypes.guideTypes() -> formValidation = priceForm && transportForm && !languageNames.isEmpty()
            categoryId in BookingTypes.documentTypes() -> formValidation = priceForm && documentForm
        }

        return formValidation
    }

    private fun validatePrices(): Boolean {
        var valid = true
        for (position in 0 until priceTypeAdapter.getPrices().size) {
            val price = priceTypeAdapter.getPrices()[position]
            // Each required price that is not flagged fails if its amount is blank or zero. It is
            // then flagged and redrawn. A null amount passes, and so does any optional price.
            if (price.isSelected == false && !price.isOptional) {
                if (price.amount != null && price.amount!!.isBlank()) {
                    price.isSelected = true
                    priceTypeAdapter.notifyItemChanged(position)
                    valid = false
                } else if (price.amount?.toFloat() == 0.0F) {
                    price.isSelected = true
                    priceTypeAdapter.notifyItemChanged(position)
                    valid = false
                }
            }
        }
        // All failing prices are flagged in one pass, not just the first one found.
        return valid
    }

    /**
     * Sorting by isOptional puts required prices first, since false sorts before true, and keeps
     * the order within each group. Amounts saved in priceNames are written onto these same price
     * objects.
     */
    private fun getPricesForCategory(position: Int): List<PriceModelImpl> {
        val category = categorySpinnerAdapter.getCategories()[position]
        val prices = (category.prices as List<PriceModelImpl>).sortedBy { it.isOptional }
        for (price in prices) {
            if (priceNames.containsKey(price.getKey())) {
                price.amount = priceNames[price.getKey()]
            }
        }
        return prices
    }

    /**
     * Returns the selected category's own id, which may be null.
     */
    private fun parentCategoryIdAt(position: Int): Long? {
        val category = categorySpinnerAdapter.getCategories()[position]
        return category.category.id
    }

    private fun refreshPrices(spinnerPosition: Int) {
        // Reset in create mode only
        if (serviceId < 0 || (!isEdit && isServiceDetailLoaded)) {
            priceTypeAdapter.setPrices(getPricesForCategory(spinnerPosition))
            priceTypeAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Request codes: 88 is the camera or gallery, 89 the language picker and 90 the city picker.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            88 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        data ?: return

                        var position = extractPosition(data)
                        // A photo result needs a slot position and an imageItems extra. Each image
                        // goes into that same slot, along with the returned data URI.
                        if (position > -1 && data.extras.containsKey("imageItems")) {
                            val images = parseImages(data)
                            for (image in images) {
                                addImage(position, image, imageUri = data.data)
                            }
                        }
                    }
                    // For result code 301, the images fill consecutive slots starting at the
                    // returned position.
                    301 -> {
                        data ?: return

                        var position = extractPosition(data)
                        val images = parseImages(data)
                        for (image in images) {
                            addImage(position++, image)
                        }

                        progressDialog.hide()
                    }
                    Activity.RESULT_CANCELED -> {
                        if (data != null) {
                            val errorMessage: String = data.getStringExtra("message")
                        }
                        progressDialog.hide()
                    }
                }
            }
            // Replaces the chosen languages and rebuilds the shown text, for example "English,
            // French", together with languageNames.
            89 -> {
                if (resultCode == Activity.RESULT_OK) {
                    var result = ""
                    selectedLanguages.clear()
                    languageNames.clear()
                    val news = data?.getParcelableArrayListExtra<NamedModel>("extra.search.result.multiple")
                        ?: arrayListOf()
                    selectedLanguages.addAll(news)
                    for (page in selectedLanguages) {
                        if (result != "") {
                            result += ", "
                        }
                        result += page.getName()
                        languageNames.add(page.getName())

                    }
                    tv_language.setText(result)
                }
            }
            // Replaces the chosen cities. Their names joined with ", " become the location and
            // fill whichever field opened the picker.
            90 -> {
                if (resultCode == Activity.RESULT_OK) {
                    location = ""
                    selectedCities.clear()
                    val news = data?.getParcelableArrayListExtra<CityModel>("extra.search.result.multiple")
                        ?: arrayListOf()
                    selectedCities.addAll(news)
                    for (page in selectedCities) {
                        if (location != "") {
                            location += ", "
                        }
                        location += page.getName()
                    }
                    if (this::cityCaller.isInitialized) {
                        cityCaller.setText(location)
                    }
                }
            }

        }

    }

    /**
     * Replaces the slot at position with an uploaded image, then calls the adapter's addItem. A
     * position of -1 is ignored.
     */
    private fun addImage(
        position: Int,
        image: ImageModel,
        imageUri: Uri? = null
    ) {
        val imageSelectionModel = ImageSelectionModel(image, uploaded = true)

        if (imageUri != null) {
            imageSelectionModel.imageUri = imageUri
        }

        if (position > -1) {
            photoInputRVAdapter.viewModels[position] = imageSelectionModel
            photoInputRVAdapter.notifyItemChanged(position)
            photoInputRVAdapter.addItem()
        }
    }

    /**
     * The imageItems extra is a JSON array string, and each object in it becomes an ImageModel.
     */
    private fun parseImages(data: Intent): List<ImageModel> {
        val imageItemsJson = JSONArray(data.extras.getString("imageItems"))

        val images = ArrayList<ImageModel>()
        for (j in 0 until imageItemsJson.length()) {
            val imageItemJson = imageItemsJson.getJSONObject(j)

            val image = ImageModel(imageItemJson)
            images.add(image)
        }
        return images
    }

    /**
     * Returns -1 when the extra is absent, and callers treat that as no slot.
     */
    private fun extractPosition(data: Intent): Int {
        return data.extras.getInt("position", -1)
    }

    /**
     * A blank field fails, and so does a value that reads as 0 once commas are removed. For
     * example, "1,000" becomes 1000 and passes.
     */
    fun validateExtraTime(input: MaterialEditTextThousandSeparator, context: Context): Boolean {
        var valid = true
        when {
            input.text.isBlank() -> {
                input.error = context.getString(R.string.invalid, input.floatingLabelText)
                valid = false
            }
            input.text.toString().removeCommas().toInt() == 0 -> {
                input.error = context.getString(R.string.invalid_zero, input.floatingLabelText)
                valid = false
            }
        }
        return valid
    }

    /**
     * A slot that already holds an uploaded image gets the delete option; an empty slot gets take
     * and choose.
     */
    override fun onPhotoClick(viewModel: ImageSelectionModel, position: Int) {
        val hasPhoto = viewModel.uploaded
        showPhotoOptions(hasPhoto, position)
    }

    /**
     * The slot is found with indexOf, which gives -1 if the model is no longer in the list.
     */
    override fun onUploadRetry(viewModel: ImageSelectionModel) {
        val hasPhoto = viewModel.uploaded
        showPhotoOptions(hasPhoto, photoInputRVAdapter.viewModels.indexOf(viewModel))
    }

    override fun onRemove(viewModel: ImageSelectionModel, position: Int) {
    }

    override fun onChanged() {
    }

    /**
     * Builds a dialog without a title. Photo slots show only delete; empty slots show only take
     * photo and choose photo. Both of those open CameraActivity with request code 88, and the slot
     * position travels as an extra.
     */
    private fun showPhotoOptions(hasPhoto: Boolean, position: Int) {
        val dialog = Dialog(this, R.style.DialogStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_upload_select_picture)

        if (hasPhoto) {
            dialog.findViewById<TextView>(R.id.tv_take_photo).visibility = View.GONE
            dialog.findViewById<TextView>(R.id.tv_choose_photo).visibility = View.GONE
        } else {
            dialog.findViewById<TextView>(R.id.tv_delete_photo).visibility = View.GONE
        }

        dialog.findViewById<TextView>(R.id.tv_take_photo).setOnClickListener {
            val intent = Intent(this, CameraActivity::class.java)
            intent.putExtra("position", position)
            intent.putExtra("actionMode", true)
            startActivityForResult(intent, 88)
            dialog.dismiss()
        }

        dialog.findViewById<TextView>(R.id.tv_choose_photo).setOnClickListener {
            val intent = Intent(this, CameraActivity::class.java)
            intent.putExtra("position", position)
            intent.putExtra("actionMode", false)
            startActivityForResult(intent, 88)
            dialog.dismiss()
        }

        // Removing a slot shifts the later slots, and the whole list is redrawn.
        dialog.findViewById<TextView>(R.id.tv_delete_photo).setOnClickListener {
            photoInputRVAdapter.viewModels.removeAt(position)
            photoInputRVAdapter.notifyDataSetChanged()

            dialog.dismiss()
        }

        // The dialog is not shown while the activity is finishing.
        if (!isFinishing) {
            dialog.show()
        }
    }
}
