/*
 * Shows a read-only summary of a booking: the service header, the chosen date, the add-ons and the
 * travellers, all taken from the launching Intent. onCreate reads the extras first, then sets
 * section visibility by category, binds the header and attaches two RecyclerView adapters. Back,
 * the home menu item and the back-to-home button all call openMarketplaceHome. Leaving this screen
 * therefore opens the marketplace instead of the previous booking step.
 */
package com.zalravex.onta.android.activity.marketplace.servicedetail.booking

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.zalravex.onta.android.activity.BaseActivity
import com.zalravex.onta.android.activity.MarketplaceActivity
import com.zalravex.onta.android.activity.marketplace.servicedetail.booking.adapter.TravellerListAdapter
import com.zalravex.onta.android.activity.marketplace.servicedetail.booking.bookingformreview.AddonAdapter
import com.zalravex.onta.android.dialog.BookingTypes
import com.zalravex.onta.android.model.BookingUserModelImpl
import com.zalravex.onta.android.model.PriceModelImpl

import id.code.onta.android.R

class PaymentConfirmationActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_confirmation)
        supportActionBar?.title = getString(R.string.payment_confirmation)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Must run first: the calls below read title, provider, addonList, bookingUserList and
        // categoryId, and reading a lateinit before it is assigned throws.
        readIntentExtras()
        setupPaymentSections()
        bindServiceHeader()
        setupAddonList()
        setupTravellerList()
        setupHomeButton()
    }

    lateinit var title: String
    lateinit var provider: String
    lateinit var addonList: MutableList<PriceModelImpl>
    lateinit var bookingUserList: List<BookingUserModelImpl>
    lateinit var addonRVAdapter: AddonAdapter
    lateinit var travellerDetailRVAdapter: TravellerListAdapter
    private var imageList: String? = null
    /**
     * The start value of 1 is always replaced in readIntentExtras, where Bundle.getInt gives 0 if
     * the key is missing.
     */
    private var totalPerson: Int = 1
    private var categoryId: Int = -1
    private var selectedDate : String = ""
    /**
     * Empty until readIntentExtras replaces it with the list from the Intent.
     */
    private var halfdayDates : ArrayList<String> = arrayListOf()

    /**
     * Single-date categories show traveller details and hide the half-day row. Multiple-date and
     * half-day categories hide traveller details and show the half-day row only when dates were
     * passed. A category in no set, or an empty date list, leaves the layout's own visibility in
     * place.
     */
    private fun setupPaymentSections(){
        // single Date
        if(BookingTypes.singleDateTypes().includes(categoryId)){
            // show traveller detail layout and hide halfday layout
            findViewById<LinearLayout>(R.id.ll_traveller_detail_payment_confirmation).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_halfday_payment).visibility = View.GONE
        }
        // multiple date
        else if(BookingTypes.multipleDateTypes().includes(categoryId) || BookingTypes.halfdayTypes().includes(categoryId)){

            // hide traveller detail layout
            findViewById<LinearLayout>(R.id.ll_traveller_detail_payment_confirmation).visibility = View.GONE

            if(halfdayDates.isNotEmpty()){
                findViewById<LinearLayout>(R.id.ll_halfday_payment).visibility = View.VISIBLE

                // Builds a comma-joined list and trims the trailing comma on the last pass:
                // ["a","b"] gives "a,", then "a,b,", and finally "a,b".
                var dates = ""
                for(i in 0 until halfdayDates.size) {
                    dates += halfdayDates[i] + ","

                    if (i == halfdayDates.size-1) {
                        dates = dates.substring(0, dates.length-1)
                    }

                }
                findViewById<TextView>(R.id.tv_halfday_date_txt).text = dates
            }

        }
    }

    // region onClick Listener
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The item with the app's home id leads to the marketplace, just like the back button.
            R.id.home -> openMarketplaceHome()
        }
        // super still runs after openMarketplaceHome, so the base class also sees the item.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // super is not called, so back never just finishes this screen and returns to the booking
        // form; it opens the marketplace instead.
        openMarketplaceHome()
    }
    //endregion

    //region readInput
    private fun readIntentExtras() {
        // Throws if the activity was started with no extras; every key here must match what the
        // launching screen puts in the Intent.
        val bundle = intent.extras!!
        title = bundle.getString("title")
        provider = bundle.getString("provider")
        imageList= bundle.getString("imageList")
        addonList = bundle.getParcelableArrayList("addonList")
        totalPerson = bundle.getInt("totalPerson")
        bookingUserList = bundle.getParcelableArrayList("bookingUserList")
        categoryId = bundle.getInt("categoryId")
        selectedDate = bundle.getString("selectedDate")
        // Overwrites the empty default, so setupPaymentSections sees whatever list the caller
        // sent.
        halfdayDates = bundle.getStringArrayList("halfdayDates")
    }
    //endregion

    //region bindTitle

    private fun bindServiceHeader() {
        findViewById<TextView>(R.id.tv_service_title).text = title
        // The imageList string is given to Glide as the image source and drawn as a bitmap scaled
        // to fit the view.
        Glide.with(this).load(imageList).asBitmap().fitCenter().into(findViewById<ImageView>(R.id.iv_service))
        findViewById<TextView>(R.id.tv_service_provider).text = getString(R.string.service_provider, provider)
        findViewById<TextView>(R.id.tv_selected_date_txt).text = selectedDate
    }
    //endregion

    //region setupSubmodules
    private fun setupAddonList() {
        // Reads totalPerson and categoryId, so it depends on readIntentExtras having run;
        // categoryId goes in as the row type.
        addonRVAdapter = AddonAdapter(addonList, 1, totalPerson, rowType = categoryId)
        findViewById<RecyclerView>(R.id.rv_add_ons).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_add_ons).adapter = addonRVAdapter
    }

    private fun setupTravellerList(){
        travellerDetailRVAdapter = TravellerListAdapter(bookingUserList)
        findViewById<RecyclerView>(R.id.rv_traveller_details).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_traveller_details).adapter = travellerDetailRVAdapter
    }
    //endregion

    //region setupOnClick
    private fun setupHomeButton() {
        findViewById<Button>(R.id.button_back_to_home).setOnClickListener { openMarketplaceHome() }
    }
    //endregion

    //region openMarketPlace
    private fun openMarketplaceHome() {
        // CLEAR_TOP finishes every activity above an existing MarketplaceActivity in the task,
        // this one included, so the booking screens are dropped. The fromConfirmation extra
        // carries 1 for the marketplace to read.
        val intent = Intent(this, MarketplaceActivity::class.java).putExtra("fromConfirmation", 1)
               .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }
    //endregion

    companion object
}
