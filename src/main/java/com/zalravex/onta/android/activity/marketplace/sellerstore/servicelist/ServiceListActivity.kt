/*
 * Shows the current user's own services in a paged list, lets them filter it by status with two
 * toggle buttons, and sends item actions (detail, wishlist, edit, copy, delete) to the API or to
 * other screens. Pages of 10 come from getServicesByProvider. Each page is appended to
 * allServices, which is then split into activeServices (status 0) and inactiveServices (status 1),
 * and only the items that match the current toggles are added to the adapter. A delete, a swipe
 * refresh or an OK result from the create screen each clear the three lists and the adapter, then
 * reload from page 0.
 */
package com.zalravex.onta.android.activity.marketplace.sellerstore.servicelist

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Response
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalravex.onta.android.activity.BaseActivity
import com.zalravex.onta.android.activity.marketplace.sellerstore.createservice.CreateServiceActivity
import com.zalravex.onta.android.activity.marketplace.servicedetail.ServiceDetailActivity
import com.zalravex.onta.android.component.utility.showShortToast
import com.zalravex.onta.android.manager.NetworkHolder
import com.zalravex.onta.android.model.ServiceResponseModelImpl
import com.zalravex.onta.android.network.api.ApiRepository
import com.zalravex.onta.android.network.responses.AccountStatusResponse
import com.zalravex.onta.android.network.responses.ServiceModelListResponse
import id.code.onta.android.R
import id.code.onta.android.component.view.ActionPopupMenu

import java.io.Serializable

import me.rishabhkhanna.customtogglebutton.CustomToggleButton

import org.json.JSONObject

/**
 * Acts as its own load-more listener and as the adapter's action listener, so row clicks, wishlist
 * taps, option menus and paging all come back to this activity.
 */
class ServiceListActivity : BaseActivity(), BaseQuickAdapter.RequestLoadMoreListener, ServiceListAdapter.ServiceActionListener {

    /**
     * Set in setupRecyclerView, which onCreate calls before any load starts, so the response
     * listeners can use it.
     */
    private lateinit var serviceListRVAdapter: ServiceListAdapter

    val apiRepository: ApiRepository = NetworkHolder.getInstance().networkClient

    /**
     * Every loaded item in load order, whatever the filter; its size also decides the next page
     * number.
     */
    val allServices = ArrayList<ServiceResponseModelImpl>()
    /**
     * Rebuilt from allServices after each page: status 0 goes here and status 1 into
     * inactiveServices.
     */
    val activeServices = ArrayList<ServiceResponseModelImpl>()
    val inactiveServices = ArrayList<ServiceResponseModelImpl>()
    /**
     * Filter flags that the toggle listeners update. Both true shows every service, and only
     * activeChecked (the starting state) shows status 0 items.
     */
    var activeChecked = true
    var inactiveChecked = false
    /**
     * False only while the code itself re-checks the toggles, so the listeners ignore the check
     * changes it causes.
     */
    var ready = true
        private set


    companion object {
    }

    /**
     * Pages are counted from 0, so the next page is the loaded count divided by 10. For example,
     * 20 loaded items give page 2, and 25 also give page 2.
     */
    override fun onLoadMoreRequested() {
        loadServices((allServices.size / 10).toLong())
    }

    override fun onClick(serviceResponseModel: ServiceResponseModelImpl) {
        openServiceDetail(serviceResponseModel)
    }

    override fun addToWishlist(serviceResponseModel: ServiceResponseModelImpl, position: Int) {
        serviceResponseModel.id?.let { serviceId ->
            getUserId()?.let { userId ->
                apiRepository.addToWishlist(serviceId, userId, createAddWishlistListener(serviceResponseModel), createWishlistErrorListener(serviceResponseModel))
            }
        }
        // The adapter's list can change after the row was bound, so the given position is used
        // only if it still holds this model; otherwise the model is searched for by equality.
        val pos = if (serviceResponseModel == serviceListRVAdapter.data[position]) position
        else serviceListRVAdapter.data.indexOf(serviceResponseModel)
        // The loading flag set here is cleared in the wishlist response or error listener, which
        // looks up the index again when the answer arrives.
        serviceListRVAdapter.data[pos].isWishlistLoading = true
        serviceListRVAdapter.notifyItemChanged(pos)
    }

    override fun removeFromWishlist(serviceResponseModel: ServiceResponseModelImpl, position: Int) {
        serviceResponseModel.id?.let { serviceId ->
            getUserId()?.let { userId ->
                apiRepository.removeFromWishlist(serviceId, userId, createRemoveWishlistListener(serviceResponseModel), createWishlistErrorListener(serviceResponseModel))
            }
        }
        // Same position check as addToWishlist; the remove response or error listener clears the
        // flag.
        val pos = if (serviceResponseModel == serviceListRVAdapter.data[position]) position
        else serviceListRVAdapter.data.indexOf(serviceResponseModel)
        serviceListRVAdapter.data[pos].isWishlistLoading = true
        serviceListRVAdapter.notifyItemChanged(pos)
    }

    override fun showOptions(view: View, serviceResponseModel: ServiceResponseModelImpl) {

        val popup = ActionPopupMenu(this, view)
        popup.inflateMenu(R.menu.edit_service_detail_menu)

        val status = serviceResponseModel.status
        // A service with status 1 gets the menu without the isActive group; any other or null
        // status keeps it.
        if (status != null && status == 1) {
            popup.menu.setGroupVisible(R.id.isActive, false)
        }

        popup.setItemClickListener(object : ActionPopupMenu.PopupItemClickListener {
            override fun onItemClick(item: MenuItem?): Boolean {
                // Item ids are checked one by one. A null item or an unknown id does nothing, and
                // true is still returned, so the click counts as handled.
                val id = item?.itemId
                if (id != null && id == R.id.edit) {
                    serviceResponseModel.id?.let { openEditService(it) }
                } else if (id != null && id == R.id.delete) {
                    Log.d("delserv", "clicked")
                    // Deletion asks for confirmation first. Only the positive button sends the
                    // request, and a service without an id sends nothing.
                    AlertDialog.Builder(this@ServiceListActivity)
                        .setMessage(getString(R.string.delete_service_confirmation))
                        .setPositiveButton(android.R.string.yes) { _, _ -> serviceResponseModel.id?.let {
                            Log.d("deleteserviceerror", "title: ${serviceResponseModel.title}")
                        apiRepository.deleteService(it, createDeleteListener(), createDeleteErrorListener())
                    }}
                        .setNegativeButton(android.R.string.no) { _, _ -> }
                        .show()
                } else if (id != null && id == R.id.copy) {
                    serviceResponseModel.id?.let { openCopyService(it) }
                }
                return true
            }

        })

        popup.show()
    }

    private fun createDeleteErrorListener(): Response.ErrorListener {
        return Response.ErrorListener { error ->
            Log.d("deleteServiceError", error.message.toString())
            // The error message is read as a JSON object with a message field; any other message
            // is shown as it is.
            val errorMessage = try {
                JSONObject(error.message).getString("message")
            } catch (e: Exception) {
                // A null message falls back to the error's own string form.
                error.message ?: error.toString()
            }
            "Delete Service Error: $errorMessage".showShortToast(this@ServiceListActivity)
        }
    }

    private fun createDeleteListener(): Response.Listener<JSONObject> {
        return Response.Listener { response ->
            val message = AccountStatusResponse(response)
            // Only the status "OK" counts as success. It empties the adapter and all three lists
            // before reloading page 0, so old rows are not kept next to new ones. Any other status
            // only shows the server's message.
            if(message.status == "OK") {
                Toast.makeText(this@ServiceListActivity, getString(R.string.service_removed), Toast.LENGTH_LONG).show()
                serviceListRVAdapter.setNewData(null)
                allServices.clear()
                activeServices.clear()
                inactiveServices.clear()
                loadServices(0)
            } else {
                Toast.makeText(this@ServiceListActivity, message.message, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun openServiceDetail(serviceResponseModel: ServiceResponseModelImpl) {
        val intent = Intent(this, ServiceDetailActivity::class.java)
        // The cast picks the Serializable overload of putExtra, so a null id can still be passed.
        intent.putExtra("serviceId", serviceResponseModel.id as Serializable?)
        startActivity(intent)
    }

    private fun openEditService(id: Long) {
        val intent = Intent(this, CreateServiceActivity::class.java)
        // Edit and copy both pass the service id to the same screen and differ only in the isEdit
        // flag.
        intent.putExtra("isEdit", true)
        intent.putExtra("serviceId", id)
        // Edit, copy and add share request code 110, which onActivityResult checks before reloading.
        startActivityForResult(intent, 110)
    }

    private fun openCopyService(id: Long) {
        val intent = Intent(this, CreateServiceActivity::class.java)
        intent.putExtra("isEdit", false)
        intent.putExtra("serviceId", id)
        startActivityForResult(intent, 110)
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.getMenuInflater().inflate(R.menu.service_list_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.addService) {
            // Adding opens the same screen with no extras.
            startActivityForResult(Intent(this, CreateServiceActivity::class.java), 110)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_list)

        supportActionBar?.title = getString(R.string.service_list)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A refresh clears what is shown and what is stored, then starts again at page 0. The
        // spinner is stopped in the service response listener.
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            serviceListRVAdapter.setNewData(null)
            allServices.clear()
            activeServices.clear()
            inactiveServices.clear()
            loadServices(0)
        }

        setupRecyclerView()

        // The progress bar stays until the first page's response hides it again.
        showLoading(findViewById<RecyclerView>(R.id.rv_service_list), findViewById<ProgressBar>(R.id.pb_service_list), true)

        loadServices(0)

        setupToggleButtons()
    }

    private fun setupToggleButtons() {
        findViewById<CustomToggleButton>(R.id.activeToggleButton).setActivity(this)
        findViewById<CustomToggleButton>(R.id.inactiveToggleButton).setActivity(this)
        // Both listeners store the new state first. If at least one toggle is still on, the list
        // is filtered again; if both are off, both are switched back on and everything is shown.
        // Either step is skipped while ready is false.
        findViewById<CustomToggleButton>(R.id.activeToggleButton).setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                activeChecked = isChecked
                if(activeChecked || inactiveChecked) {
                    if (ready) showServices(activeChecked, inactiveChecked)
                } else {
                    if (ready) resetFilters()
                }
            }
        })
        findViewById<CustomToggleButton>(R.id.inactiveToggleButton).setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                inactiveChecked = isChecked
                if(activeChecked || inactiveChecked) {
                    if(ready) showServices(activeChecked, inactiveChecked)
                } else {
                    if (ready) resetFilters()
                }
            }
        })
    }

    private fun resetFilters() {
        // The setChecked calls below fire the listeners. Clearing ready first stops them from
        // calling showServices or resetFilters again.
        ready = false
        findViewById<CustomToggleButton>(R.id.activeToggleButton).setChecked(true)
        findViewById<CustomToggleButton>(R.id.inactiveToggleButton).setChecked(true)
        ready = true
        // The flags are set directly so they are true even though the listeners skipped their
        // work.
        activeChecked = true
        inactiveChecked = true
        showServices(true, true)
    }

    /**
     * The parameters shadow the fields of the same name. The chosen list replaces the adapter's
     * data. If neither flag is set, all services are shown and both toggles are checked again
     * under the ready guard.
     */
    private fun showServices(activeChecked: Boolean, inactiveChecked: Boolean) {
        if(activeChecked && inactiveChecked) {
            serviceListRVAdapter.replaceData(allServices)
        } else if(activeChecked) {
            serviceListRVAdapter.replaceData(activeServices)
        } else if(inactiveChecked) {
            serviceListRVAdapter.replaceData(inactiveServices)
        } else {
            serviceListRVAdapter.replaceData(allServices)
            ready = false
            findViewById<CustomToggleButton>(R.id.activeToggleButton).setChecked(true)
            findViewById<CustomToggleButton>(R.id.inactiveToggleButton).setChecked(true)
            ready = true
        }

        serviceListRVAdapter.notifyDataSetChanged()

        // Decided from what the adapter now holds. A filter that matches nothing shows the
        // unavailable text even when other services are loaded.
        if(serviceListRVAdapter.data.isEmpty()) {
            findViewById<TextView>(R.id.tv_service_unavailable).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_service_available).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_service_unavailable).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_service_available).visibility = View.VISIBLE
        }
    }

    private fun loadServices(page: Long) {
        // Page size is fixed at 10 and must match the divisor in onLoadMoreRequested and the end
        // check in the response listener. With no user id, no request is sent.
        getUserId()?.let { apiRepository.getServicesByProvider(it, page, 10, createServiceListener(), getErrorListener()) }
    }

    private fun createServiceListener(): Response.Listener<JSONObject> {
        return Response.Listener { response ->
            val serviceModelListResponse = ServiceModelListResponse(response)
            // serviceModels parses again on every read, so the page is read once.
            val services = serviceModelListResponse.serviceModels
            // Merged before the empty check below, so that check sees this page too.
            updateServiceLists(services)
            // Only when nothing has been loaded at all is the unavailable text shown. In that case
            // neither loadMoreComplete nor loadMoreEnd is called.
            if (allServices.isEmpty() && serviceListRVAdapter.data.isEmpty()) {
                findViewById<TextView>(R.id.tv_service_unavailable).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_service_available).visibility = View.GONE
            } else {
                // Typed as Collection so the appending overload is used instead of the replacing one
                if (activeChecked && inactiveChecked) {
                    serviceListRVAdapter.addData(services as Collection<ServiceResponseModelImpl>)
                } else if (activeChecked) {
                    // Only the part of this page that matches the filter is appended. For example,
                    // with only active checked, a page of 10 with 4 status 0 items adds 4 rows.
                    serviceListRVAdapter.addData(services.filter { it.status == 0 } as Collection<ServiceResponseModelImpl>)
                } else if (inactiveChecked) {
                    serviceListRVAdapter.addData(services.filter { it.status == 1 } as Collection<ServiceResponseModelImpl>)
                }
                serviceListRVAdapter.loadMoreComplete()
                // The end check uses the full page size before filtering. For example, a page of 7
                // ends paging, while a page of 10 lets the next scroll ask for the following page.
                if (services.size < 10) {
                    serviceListRVAdapter.loadMoreEnd()
                }
            }
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false

            showLoading(findViewById<RecyclerView>(R.id.rv_service_list), findViewById<ProgressBar>(R.id.pb_service_list), false)
        }
    }

    /**
     * allServices only grows here. The other two lists are rebuilt from all of it each time, so
     * they stay in load order. Items whose status is neither 0 nor 1 appear only in allServices.
     */
    private fun updateServiceLists(services: List<ServiceResponseModelImpl>) {
        allServices.addAll(services)
        activeServices.clear()
        activeServices.addAll(allServices.filter { it.status == 0 })
        inactiveServices.clear()
        inactiveServices.addAll(allServices.filter { it.status == 1 })
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.rv_service_list).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        serviceListRVAdapter = ServiceListAdapter(this, fragmentManager = supportFragmentManager)
        findViewById<RecyclerView>(R.id.rv_service_list).adapter = serviceListRVAdapter
        serviceListRVAdapter.openLoadAnimation(2)
        // Links scrolling to onLoadMoreRequested.
        serviceListRVAdapter.setOnLoadMoreListener(this, findViewById<RecyclerView>(R.id.rv_service_list))
        // The next page is requested when the list comes within 10 items of its end.
        serviceListRVAdapter.setPreLoadNumber(10)
    }

    /**
     * The snackbar text depends on isWishlisted before the flag is set below. The item is then
     * looked up again by equality; if the list was reloaded meanwhile, it is not found and no row
     * is changed.
     */
    private fun createAddWishlistListener(serviceResponseModel: ServiceResponseModelImpl) = Response.Listener<JSONObject> { response ->
        if(serviceResponseModel.isWishlisted == true) {
            Snackbar.make(findViewById<SwipeRefreshLayout>(R.id.swipe_refresh), "${serviceResponseModel.title} remove from wishlist", Snackbar.LENGTH_SHORT).show()
        } else {
            Snackbar.make(findViewById<SwipeRefreshLayout>(R.id.swipe_refresh), "${serviceResponseModel.title} added to wishlist", Snackbar.LENGTH_SHORT).show()
        }

        val index = serviceListRVAdapter.data.indexOf(serviceResponseModel)
        if (index >= 0) {
            val modifiedService = serviceListRVAdapter.data[index]
            modifiedService.isWishlistLoading = false
            modifiedService.isWishlisted = true
            serviceListRVAdapter.notifyItemChanged(index)
        }
    }

    /**
     * Same lookup as the add listener, but the service is marked as not wishlisted.
     */
    private fun createRemoveWishlistListener(serviceResponseModel: ServiceResponseModelImpl) = Response.Listener<JSONObject> { response ->
        if(serviceResponseModel.isWishlisted == true) {
            Snackbar.make(findViewById<SwipeRefreshLayout>(R.id.swipe_refresh), "${serviceResponseModel.title} remove from wishlist", Snackbar.LENGTH_SHORT).show()
        } else {
            Snackbar.make(findViewById<SwipeRefreshLayout>(R.id.swipe_refresh), "${serviceResponseModel.title} added to wishlist", Snackbar.LENGTH_SHORT).show()
        }

        val index = serviceListRVAdapter.data.indexOf(serviceResponseModel)
        if (index >= 0) {
            val modifiedService = serviceListRVAdapter.data[index]
            modifiedService.isWishlistLoading = false
            modifiedService.isWishlisted = false
            serviceListRVAdapter.notifyItemChanged(index)
        }
    }

    /**
     * Shared by add and remove. It only clears the loading flag, leaves isWishlisted as it was,
     * and then passes the error to the activity's common error listener.
     */
    private fun createWishlistErrorListener(serviceResponseModel: ServiceResponseModelImpl) = Response.ErrorListener { error ->
        val index = serviceListRVAdapter.data.indexOf(serviceResponseModel)
        if (index >= 0) {
            serviceListRVAdapter.data[index].isWishlistLoading = false
            serviceListRVAdapter.notifyItemChanged(index)
        }
        getErrorListener().onErrorResponse(error)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request 110 reloads. A cancelled create, edit or copy keeps the
        // current list and pages.
        if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
            serviceListRVAdapter.setNewData(null)
            allServices.clear()
            activeServices.clear()
            inactiveServices.clear()
            loadServices(0)
        }
    }
}
