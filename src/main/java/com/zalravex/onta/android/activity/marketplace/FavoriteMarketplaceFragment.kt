/*
 * Shows a paged list of favorite services, or a login prompt whose button calls
 * MarketplaceActivity.openLogin, depending on which branch MarketplaceActivity.handleLoginState
 * runs on each resume. The fragment loads no data itself: the first page, pull-to-refresh and
 * load-more all call FavoriteListener.getServiceListFavorite with an offset and limit. Results
 * reach the screen only through the public adapter, setProgressVisible and setFavoriteAvailable.
 * The adapter is built only when newInstance supplied the item listener, and attaching fails
 * unless the host context implements FavoriteListener.
 */
package com.zalravex.onta.android.activity.marketplace

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalravex.onta.android.activity.BaseFragment
import com.zalravex.onta.android.activity.MarketplaceActivity
import com.zalravex.onta.android.activity.marketplace.favorite.FavoriteServiceAdapter
import com.zalravex.onta.android.component.utility.setVisible
import com.zalravex.onta.android.model.ServiceResponseModelImpl
import id.code.onta.android.R
import kotlinx.android.synthetic.main.fragment_favorite_marketplace.*

class FavoriteMarketplaceFragment : BaseFragment(), BaseQuickAdapter.RequestLoadMoreListener {

    // Assigned first in newInstance and then replaced in onAttach by the host context, so the
    // host's implementation is the one used; reading it before either assignment throws
    // UninitializedPropertyAccessException.
    private lateinit var listener: FavoriteMarketplaceFragment.FavoriteListener
    private var title: String? = null
    private var page: Int? = null
    // Set only in newInstance, so a fragment created any other way, such as by the system's
    // no-argument constructor, leaves it uninitialized and gets no adapter.
    private lateinit var serviceListRVAdapterListener: FavoriteServiceAdapter.ItemActionListener

    // Integer division by the page size of 10 truncates, so 25 items give an offset of 2.
    override fun onLoadMoreRequested() {
        adapter?.let { it ->
            val page: Long = it.data.size / 10L
            // The limit falls back to its default of 10, the same value used as the divisor above.
            listener.getServiceListFavorite( offset = page)
        }
    }

    companion object {
        fun newInstance(title: String, page: Int, listener: FavoriteListener, serviceListFavoriteRVAdapterListener: FavoriteServiceAdapter.ItemActionListener) =
            FavoriteMarketplaceFragment().apply {
                this.listener = listener
                this.serviceListRVAdapterListener = serviceListFavoriteRVAdapterListener
                arguments = Bundle().apply {
                    putString("title", title)
                    putInt("page", page)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            title = it.getString("title")
            page = it.getInt("page")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_favorite_marketplace, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast at attach time, before any lifecycle callback can call the listener.
        if (context is FavoriteListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        swipe_refresh.setOnRefreshListener {
            // The cast gives the null literal a type so the call resolves. Clearing the data first
            // makes the next load-more offset start from 0 again and makes the empty-data check in
            // onResume pass.
            adapter?.setNewData(null as List<ServiceResponseModelImpl>?)
            // Uses the defaults, offset 0 and limit 10, to request the first page again.
            listener.getServiceListFavorite()
        }

        setupRecyclerView()

        button_login_favorite.setOnClickListener {
            val activity = activity
            if (activity is MarketplaceActivity) {
                activity.openLogin()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val activity = activity
        if (activity is MarketplaceActivity) {
            activity.handleLoginState({
                ll_favorite.setVisible(true)
                ll_login_favorite.setVisible(false)

                // Requests only when the data is null or empty, so resuming with items already shown
                // sends no new request.
                if (adapter?.data == null || adapter?.data?.isEmpty() == true) {
                    // Passes the same values as the defaults, asking for the first page of 10
                    // items.
                    listener.getServiceListFavorite(0, 10)
                }
            }) {
                ll_favorite.setVisible(false)
                ll_login_favorite.setVisible(true)
            }
        }
    }

    private fun setupRecyclerView() {

        rv_service_list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        fragmentManager?.let {
            // Skips adapter setup when the adapter listener has not been set
            if (!this::serviceListRVAdapterListener.isInitialized) {
                // The adapter stays null, so the list shows nothing and every adapter?. call in
                // this fragment does nothing.
                return@let
            }
            adapter = FavoriteServiceAdapter(serviceListRVAdapterListener, it)
            rv_service_list.adapter = adapter
            adapter!!.openLoadAnimation(2)
            adapter!!.setOnLoadMoreListener(this)
            // The load-more callback fires once the list is within 10 items of its end, before the
            // last item is reached.
            adapter!!.setPreLoadNumber(10)
            
        }

    }

    // Switches between the list and its progress bar through BaseFragment.showProgress.
    fun setProgressVisible(value: Boolean) {
        showProgress(rv_service_list, pb_service_list, value)
    }

    fun setFavoriteAvailable(value: Boolean) {
        // Exactly one of the list container and the unavailable message is visible after each
        // call.
        if (value) {
            ll_favorite_available.visibility = View.VISIBLE
            tv_favorite_unavailable.visibility = View.GONE
        } else {
            ll_favorite_available.visibility = View.GONE
            tv_favorite_unavailable.visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface FavoriteListener {
        fun getServiceListFavorite(offset: Long = 0, limit: Long = 10)
    }

    private val items = ArrayList<Any>()
    // Null until setupRecyclerView builds it. The public getter lets the host deliver results, and
    // the private setter keeps creation inside this fragment.
    var adapter: FavoriteServiceAdapter? = null
        private set
}
