/*
 * Lists the services of one category, received in the starting intent, in a paged RecyclerView
 * with search, pull-to-refresh and wishlist toggles. loadServices asks the shared network client
 * for 10 items per call. Its success listener appends the page to the adapter and updates the
 * load-more state. Search and refresh clear the adapter first, so paging starts again from zero.
 * Wishlist add and remove mark a row as loading and send a request; the matching success listener
 * or the wishlist error listener then clears that flag and redraws the row, which it finds again
 * by equality in adapter.data.
 */
package com.zalravex.onta.android.activity.marketplace.home

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import com.android.volley.Response
import com.android.volley.VolleyError
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalravex.onta.android.activity.BaseActivity
import com.zalravex.onta.android.activity.marketplace.servicedetail.ServiceDetailActivity
import com.zalravex.onta.android.manager.NetworkHolder
import com.zalravex.onta.android.model.CategoryModelImpl
import com.zalravex.onta.android.model.ServiceResponseModelImpl
import com.zalravex.onta.android.network.responses.ServiceListResponse
import id.code.onta.android.R
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_service_list_by_category.*
import org.json.JSONObject

class ServiceListByCategoryActivity : BaseActivity(), BaseQuickAdapter.RequestLoadMoreListener, ServiceListAdapter.ServiceItemListener {
    /**
     * Sends the row count divided by 10, together with the current search text, so with 20 rows
     * loaded the value passed is 2.
     */
    override fun onLoadMoreRequested() {
        loadServices((adapter.data.size/10).toLong(), et_search.editableText.toString())
    }


    lateinit var category: CategoryModelImpl
    lateinit var adapter: ServiceListAdapter
    /**
     * Holds only the page from the latest response and is replaced each time; the full list lives
     * in adapter.data.
     */
    var serviceResponses: MutableList<ServiceResponseModelImpl> = mutableListOf()

    override fun onClick(serviceResponseModel: ServiceResponseModelImpl) {
        startActivity(Intent(this, ServiceDetailActivity::class.java).putExtra("serviceId", serviceResponseModel.id as Serializable?))
    }

    override fun onWishlistAdd(serviceResponseModel: ServiceResponseModelImpl, position: Int) {
        // When either id is missing, nothing is sent and the row keeps its current state.
        if (serviceResponseModel.id == null || userId == null) return
        serviceResponseModel.id?.toLong()?.let { serviceId ->
            userId?.toLong()?.let { user ->
                NetworkHolder.getInstance().networkClient.addToWishlist(serviceId, user, createAddToWishlistListener(serviceResponseModel), createWishlistErrorListener(serviceResponseModel))
            }
        }
        // The given position is used only when the row there equals this model; otherwise the
        // model's index is looked up by equality.
        val position = if(serviceResponseModel == adapter.data[position]){
            position
        }else
            adapter.data.indexOf(serviceResponseModel)

        // The row is flagged and redrawn while the request is in flight.
        adapter.data[position].wishlistLoading = true
        adapter.notifyItemChanged(position)
    }

    override fun onWishlistRemove(serviceResponseModel: ServiceResponseModelImpl, position: Int) {
        serviceResponseModel.id?.toLong()?.let { serviceId ->
            userId?.toLong()?.let { user ->
                NetworkHolder.getInstance().networkClient.removeFromWishlist(serviceId, user, createRemoveFromWishlistListener(serviceResponseModel), createWishlistErrorListener(serviceResponseModel))
            }
        }
        val position = if(serviceResponseModel == adapter.data[position]){
            position
        }else
            adapter.data.indexOf(serviceResponseModel)

        adapter.data[position].wishlistLoading = true
        adapter.notifyItemChanged(position)
    }

    /**
     * This error path is shared by add and remove. It clears the loading flag only if the model is
     * still in the adapter, then passes the error to the handler from getErrorListener.
     */
    private fun createWishlistErrorListener(serviceResponseModel: ServiceResponseModelImpl) = Response.ErrorListener { error ->
        val index = adapter.data.indexOf(serviceResponseModel)
        if (index >= 0) {
            adapter.data[index].wishlistLoading = false
            adapter.notifyItemChanged(index)
        }
        getErrorListener().onErrorResponse(error)
    }

    override fun onMoreClick(view: View, serviceResponseModel: ServiceResponseModelImpl) {
        // The detail screen opens only when showCommentMenu runs the Runnable it is given.
        showCommentMenu(view, Runnable { openServiceDetail(serviceResponseModel) })
    }

    private fun openServiceDetail(serviceResponseModel: ServiceResponseModelImpl) {
        val intent = Intent(this, ServiceDetailActivity::class.java)
        intent.putExtra("serviceId", serviceResponseModel.id as Serializable?)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_service_list_by_category)
        // Requires a Parcelable CategoryModelImpl under the "category" extra. It supplies the
        // title, the adapter's label and the id used for every request.
        category =  intent.extras.getParcelable<CategoryModelImpl>("category")


        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = category?.name

        bindSwipeRefresh()


        setupRecyclerView()
        showLoading(rv_service_list, pb_service_list, true)
        loadServices(0)

        bindSearchButton()

    }

    private fun bindSearchButton() {
        button_search.setOnClickListener{
            Log.d("button", "search button clicked")
            // Clearing the adapter before loading means the next response sees an empty list. An
            // empty result then shows the unavailable text instead of leaving the old rows in
            // place.
            adapter.setNewData(null)
            loadServices(0, et_search.editableText.toString())

        }
    }

    private fun bindSwipeRefresh() {
        swipe_refresh.setOnRefreshListener {
            // Refresh keeps the current search text, so it reloads the filtered list from the
            // beginning.
            adapter.setNewData(null)
            loadServices(0, et_search.editableText.toString())
        }
    }

    private fun setupRecyclerView() {
        rv_service_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        adapter = ServiceListAdapter(this, false, category?.name?:"", supportFragmentManager)
        rv_service_list.adapter = adapter
        adapter.openLoadAnimation(2)
        // The adapter calls onLoadMoreRequested while rv_service_list scrolls. The preload number
        // sets how many rows before the end that call is made.
        adapter.setOnLoadMoreListener(this, rv_service_list)
        adapter.setPreLoadNumber(10)
    }


    /**
     * Nothing is requested when the category id is null. Every call asks for 10 items at the given
     * offset, and errors go to the listener from createErrorListener.
     */
    private fun loadServices(offset: Long, query: String = "") {
        // Inside apply, this is the category id as a Long, which is passed as the category
        // argument below.
        category?.id?.toLong()?.apply {
            showLoading(rv_service_list, pb_service_list, true)
            NetworkHolder.getInstance().networkClient.getServicesForCategory(userId, this, "", offset, 10, query, createServicesListener(), createErrorListener())
        }
    }

    private fun createServicesListener(): Response.Listener<JSONObject>
    {
        return Response.Listener<JSONObject> {
            resp ->
            Log.d("serviceListCategoryResp", "resp: "+resp)
            val response = ServiceListResponse(resp)
            serviceResponses = response.serviceModels.toMutableList()
            // The unavailable text appears only when both this page and the adapter are empty. An
            // empty page that follows earlier rows goes to the else branch: it adds nothing and
            // ends load-more, because 0 is under 10.
            if(serviceResponses.isEmpty() && adapter.data.isEmpty()){
                ll_service_list_available.visibility = View.GONE
                tv_service_list_unavailable.visibility = View.VISIBLE
            }else{
                ll_service_list_available.visibility = View.VISIBLE
                tv_service_list_unavailable.visibility = View.GONE
                adapter.addData(serviceResponses as Collection<ServiceResponseModelImpl>)
                adapter.loadMoreComplete()
                // A short page is treated as the last one. For example, 7 items calls loadMoreEnd,
                // while exactly 10 leaves load-more open for another request.
                if(serviceResponses.size < 10)
                    adapter.loadMoreEnd()
            }
            swipe_refresh.isRefreshing =false

            showLoading(rv_service_list, pb_service_list, false)
        }
    }

    private fun createErrorListener(): Response.ErrorListener

    {
        return Response.ErrorListener { error ->
            Log.d("serviceListCategoryResp", "error: " + error)
            // Resets the refresh indicator, the loading view and the adapter's load-more state
            // before the error is passed on.
            swipe_refresh.isRefreshing = false
            showLoading(rv_service_list, pb_service_list, false)
            adapter.loadMoreFail()
            getErrorListener().onErrorResponse(error)
        }
    }

    private fun createAddToWishlistListener(serviceResponseModel: ServiceResponseModelImpl): Response.Listener<JSONObject>
    {
        return Response.Listener<JSONObject> { response ->
            if(serviceResponseModel.inWishlist == true)
                // The message depends on inWishlist as it stands before this response updates it
                // below. The remove listener makes the same choice.
                Snackbar.make(swipe_refresh,serviceResponseModel.name + " remove from wishlist", Snackbar.LENGTH_SHORT).show()
            else
                Snackbar.make(swipe_refresh,serviceResponseModel.name + " added to wishlist", Snackbar.LENGTH_SHORT).show()
            val index = adapter.data.indexOf(serviceResponseModel)
            if (index < 0) return@Listener
            adapter.data[index].wishlistLoading = false
            // The flags are set on the instance found in adapter.data, which equality may match to
            // a different object than the captured model.
            adapter.data[index].inWishlist = true
            adapter.notifyItemChanged(index)
        }
    }

    private fun createRemoveFromWishlistListener(serviceResponseModel: ServiceResponseModelImpl): Response.Listener<JSONObject>
    {
        return Response.Listener<JSONObject> { response ->
            if(serviceResponseModel.inWishlist == true)
                Snackbar.make(swipe_refresh,serviceResponseModel.name + " remove from wishlist", Snackbar.LENGTH_SHORT).show()
            else
                Snackbar.make(swipe_refresh,serviceResponseModel.name + " added to wishlist", Snackbar.LENGTH_SHORT).show()
            val index = adapter.data.indexOf(serviceResponseModel)
            if (index < 0) return@Listener
            adapter.data[index].wishlistLoading = false
            // Mirrors the add listener but clears inWishlist, and it does nothing further if the
            // row has left the adapter.
            adapter.data[index].inWishlist = false
            adapter.notifyItemChanged(index)
        }
    }



    private object EmptyErrorListener :  Response.ErrorListener
    {
        override fun onErrorResponse(error: VolleyError?) {
        }
    }

    companion object


}
