/*
 * Shows one booking status's bookings as a paged list, but never fetches data itself: it asks the
 * host's BookingListListener for pages by status, order and offset. It must be built through
 * newInstance, because the lateinit listener and bookingRVAdapterListener are only set there, and
 * setupRecyclerView and every load request read them. The status is read from the arguments in
 * onCreateView, before onViewCreated builds the adapter and sends the first request.
 * Swipe-to-refresh and the first view creation clear the adapter and request offset 0, while the
 * adapter's load-more callback requests later offsets.
 */
package com.zalravex.onta.android.activity.marketplace.bookinglist

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalravex.onta.android.activity.BaseFragment
import id.code.onta.android.R

class BookingListFragment : BaseFragment(), BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Reading this before newInstance assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var listener: BookingListListener
    var bookingStatus: String? = null
        private set
    lateinit var bookingRVAdapterListener: BookingRVAdapter.BookingItemClickListener
    var bookingRVAdapter: BookingRVAdapter? = null
        private set
    /**
     * Sent unchanged as the order argument of every onLoadMore call; it stays -1 unless
     * newInstance overwrites it.
     */
    var page: Int = -1
    private var isFirstLoad = true

    override fun onLoadMoreRequested() {
        bookingRVAdapter?.let { adapter ->
            val offset = adapter.data.size.div(10)
            // With no status in the arguments, no request is made at all.
            bookingStatus?.let { status ->
                listener.onLoadMore(status, page, offset.toLong())
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_booking_list, container, false)
        bookingStatus = arguments?.getString("bookingStatus")

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        // Refresh hides the spinner at once, empties the list and asks again from offset 0.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            setRefreshing(false)
            bookingRVAdapter?.setNewData(null)
            bookingStatus?.let { listener.onLoadMore(it, page, 0.toLong()) }
        }

        // The flag limits this initial clear and request to the first view creation of this
        // instance.
        if (isFirstLoad) {
            bookingRVAdapter?.setNewData(null)
            bookingStatus?.let { listener.onLoadMore(it, page, 0.toLong()) }
            isFirstLoad = false
        }
    }

    private fun setupRecyclerView() {
        view!!.findViewById<RecyclerView>(R.id.rv_booking).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // The true flag makes the rows use the seller wording for names and statuses.
        bookingRVAdapter = BookingRVAdapter(bookingRVAdapterListener, true)
        view!!.findViewById<RecyclerView>(R.id.rv_booking).adapter = bookingRVAdapter

        bookingRVAdapter?.openLoadAnimation(2)
        bookingRVAdapter?.setOnLoadMoreListener(this)
        // Load-more fires when the list scrolls within ten items of its end.
        bookingRVAdapter?.setPreLoadNumber(10)
    }

    /**
     * This uses view!!, so it throws if called when the fragment has no view.
     */
    fun setRefreshing(refreshing: Boolean) {
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = refreshing
    }

    fun setLoadingVisible(visible: Boolean) {
        super.showProgress(view!!.findViewById<RecyclerView>(R.id.rv_booking),
                view!!.findViewById<ProgressBar>(R.id.pb_booking), visible)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface BookingListListener {
        fun onLoadMore(status: String, order: Int, offset: Long)
    }

    companion object {

        /**
         * The status goes into the arguments Bundle, while the listeners and order are set
         * directly on the new instance.
         */
        fun newInstance(bookingStatus: String, bookingRVAdapterListener: BookingRVAdapter.BookingItemClickListener,
                        bookingListFragmentListener: BookingListListener, order: Int): BookingListFragment {
            return BookingListFragment().apply {
                this.bookingRVAdapterListener = bookingRVAdapterListener
                this.listener = bookingListFragmentListener
                this.page = order
                arguments = Bundle().apply {
                    putString("bookingStatus", bookingStatus)
                }
            }
        }
    }

}
