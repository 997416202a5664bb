/*
 * Shows a user's bookings in three tabbed lists, one for each group of booking statuses; the
 * isTraveller extra picks the groups and the network calls. onCreate reads that flag, builds the
 * three fragments into the shared fragments list and binds them to a ViewPager. The pager adapter,
 * the page listener, onLoadMore and onActivityResult all reach a tab by its index in that list.
 * Each fetch, whether from a tab pick or a load-more, ends in createPageResponseListener, which
 * fills that fragment's adapter in pages of 10. Tapping a booking opens its details under request
 * code 300, and a status change reported back reloads the first two tabs.
 */
package com.zalravex.onta.android.activity.marketplace

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.android.volley.Response
import com.zalravex.onta.android.activity.AndroidLifeCycleCode
import com.zalravex.onta.android.activity.BaseActivity
import com.zalravex.onta.android.activity.BaseFragment
import com.zalravex.onta.android.activity.marketplace.bookinglist.BookingDetailsActivity
import com.zalravex.onta.android.activity.marketplace.bookinglist.BookingListFragment
import com.zalravex.onta.android.activity.marketplace.bookinglist.BookingRVAdapter
import com.zalravex.onta.android.manager.NetworkHolder
import com.zalravex.onta.android.network.responses.BookingSellerListResponse
import com.zalravex.onta.android.network.responses.BookingUserListResponse
import com.zalravex.onta.android.network.responses.responseModels.BookingSellerResponseModelImpl
import com.zalravex.onta.common.models.enums.BookingStatus
import id.code.onta.android.R

import org.json.JSONObject

class BookingListActivity : BaseActivity(), BookingListFragment.BookingListListener, BookingRVAdapter.BookingItemClickListener {

    /**
     * Read once in onCreate from the isTraveller extra. It picks user or seller endpoints, the
     * class that parses a page, the toolbar and tab texts, and the status groups of the tabs.
     */
    private var traveller: Boolean = false
    // Set on create so the first resume right after it skips the second session check
    private var sessionHandled = false
    /**
     * Built in setupToolbar, which must run before setupViewPager hands it to the pager.
     */
    private var pagerAdapter: BookingPagerAdapter? = null
    /**
     * Holds three fragments in tab order once populateFragments has run; the indexes 0 to 2 used
     * across the class rely on that.
     */
    private val fragments = mutableListOf<BookingListFragment>()

    /**
     * Serves the fragments built beforehand instead of creating new ones, so the pager and the
     * activity work on the same instances; tabTitles needs at least three entries for
     * getPageTitle.
     */
    inner class BookingPagerAdapter(fm: FragmentManager, private val tabTitles: Array<String>) : FragmentPagerAdapter(fm) {
        override fun getPageTitle(position: Int): CharSequence {
            return tabTitles[position]
        }

        // Fixed at three to match the fragments list and the tab titles.
        override fun getCount(): Int {
            return 3
        }

        // Returns null for any position outside 0 to 2; getCount keeps the pager inside that
        // range.
        override fun getItem(position: Int): Fragment? {
            var fragment: Fragment? = null
            when (position) {
                0 -> fragment = fragments[position]
                1 -> fragment = fragments[position]
                2 -> fragment = fragments[position]
            }
            return fragment
        }
    }

    /**
     * Passes the booking id, or -1 when the model holds no booking, with the traveller flag and
     * seller name; the result comes back to onActivityResult under request code 300.
     */
    override fun onClick(bookingResponseModel: BookingSellerResponseModelImpl) {
        val intent = Intent(this, BookingDetailsActivity::class.java)
        val bookingId = bookingResponseModel.getBooking()?.getId() ?: -1L
        intent.putExtra("booking", bookingId)
        intent.putExtra("isTraveller", traveller)
        intent.putExtra("userName", bookingResponseModel.sellerName)
        startActivityForResult(intent, 300)
    }

    /**
     * Fetches the next page of 10 for the tab at index, starting after lastId. Nothing is sent
     * when getUserId gives null, and any network error finishes the activity.
     */
    override fun onLoadMore(bookingStatus: String, index: Int, lastId: Long) {
        val networkClient = NetworkHolder.getInstance().networkClient
        getUserId()?.let { userId ->
            if (traveller) {
                networkClient.getUserBookings(userId, bookingStatus, lastId, 10L, createPageResponseListener(index, lastId), getErrorListener(Runnable { finish() }))
            } else {
                networkClient.getSellerBookings(userId, bookingStatus, lastId, 10L, createPageResponseListener(index, lastId), getErrorListener(Runnable { finish() }))
            }
        }
    }

    /**
     * Builds the callback for one page of the tab at index; lastId only tells it whether this is a
     * first page (0), which replaces the list, or a later page, which is appended.
     */
    private fun createPageResponseListener(index: Int, lastId: Long = 0) =
        Response.Listener<JSONObject> {
            // A response that arrives when the fragment is no longer active is dropped, so its
            // views are not touched.
            if (isFragmentActive(fragments[index] as BaseFragment)) {
                // Traveller pages are parsed as seller list responses, and seller pages as user
                // list responses.
                val models = if (traveller) {
                    BookingSellerListResponse(it).bookingModels
                } else {
                    BookingUserListResponse(it).bookingModels
                }
                // The empty notice shows only when this page is empty and the adapter holds
                // nothing yet; an empty later page leaves the current list on screen.
                if (models.isEmpty() && (fragments[index].bookingRVAdapter?.data.isNullOrEmpty())) {
                    fragments[index].view!!.findViewById<TextView>(R.id.tv_booking_unavailable).visibility = View.VISIBLE
                    fragments[index].view!!.findViewById<LinearLayout>(R.id.ll_booking_available).visibility = View.GONE
                } else {
                    fragments[index].view!!.findViewById<TextView>(R.id.tv_booking_unavailable).visibility = View.GONE
                    fragments[index].view!!.findViewById<LinearLayout>(R.id.ll_booking_available).visibility = View.VISIBLE
                    // A first page replaces the list, so two loads of it (a tab built when it
                    // is picked loads it, and so does the pick) do not list each booking twice.
                    if (lastId == 0L) fragments[index].bookingRVAdapter?.setNewData(models.toMutableList())
                    else fragments[index].bookingRVAdapter?.addData(models)
                    fragments[index].bookingRVAdapter?.notifyDataSetChanged()
                    fragments[index].setLoadingVisible(false)
                    fragments[index].bookingRVAdapter?.loadMoreComplete()
                    // A short page ends load-more. For example, 7 models out of 10 asked for end
                    // it, while exactly 10 leave it open; the next call may then return 0 models,
                    // which also end it.
                    if (models.size < 10) {
                        fragments[index].bookingRVAdapter?.loadMoreEnd()
                    }
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_list)
        val intent = intent
        traveller = intent.extras.getBoolean("isTraveller", false)
        // populateFragments must run before setupViewPager so the adapter has its fragments when
        // the pager asks for them. handleLifecycle runs last and sets the flag that the following
        // onResume reads.
        setupToolbar()
        populateFragments()
        setupViewPager()
        handleLifecycle(AndroidLifeCycleCode.ACTIVITY_CREATED)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        if (traveller) {
            supportActionBar?.title = getString(R.string.traveller_status)
        } else {
            supportActionBar?.title = getString(R.string.book_details)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val tabTitles: Array<String> = if (traveller) {
            arrayOf(getString(R.string.payment_status), getString(R.string.booking_status), getString(R.string.booking_history))
        } else {
            // Seller tab titles are fixed English text, while traveller titles come from
            // resources.
            arrayOf("New Booking", "Upcoming Booking", "Booking History")
        }
        pagerAdapter = BookingPagerAdapter(supportFragmentManager, tabTitles)
    }

    /**
     * statuses is a comma-joined list of BookingStatus names and reaches only newInstance; a
     * restored fragment is reused without it.
     */
    private fun newBookingFragment(statuses: String, index: Int): BookingListFragment {
        // After a recreation the pager shows the fragment restored under its tag, so that one is
        // taken and given its listeners and index again.
        val restored = supportFragmentManager.findFragmentByTag("android:switcher:${R.id.container}:$index") as? BookingListFragment
        return restored?.apply { listener = this@BookingListActivity; bookingRVAdapterListener = this@BookingListActivity; page = index }
                ?: BookingListFragment.newInstance(statuses, this, this, index)
    }

    /**
     * Traveller tabs are awaiting payment, then requested or accepted, then closed states. Seller
     * tabs split requested and accepted into separate tabs. Tab 2 is the same for both.
     */
    private fun populateFragments() {
        if (traveller) {
            fragments.add(newBookingFragment(BookingStatus.WAITINGPAYMENT.toString(), 0))
            fragments.add(newBookingFragment(BookingStatus.REQUESTED.toString() + "," + BookingStatus.ACCEPTED.toString(), 1))
            fragments.add(newBookingFragment(BookingStatus.REJECTED.toString() + "," + BookingStatus.COMPLETED.toString() + "," + BookingStatus.CANCELED.toString(), 2))
        } else {
            fragments.add(newBookingFragment(BookingStatus.REQUESTED.toString(), 0))
            fragments.add(newBookingFragment(BookingStatus.ACCEPTED.toString(), 1))
            fragments.add(newBookingFragment(BookingStatus.REJECTED.toString() + "," + BookingStatus.COMPLETED.toString() + "," + BookingStatus.CANCELED.toString(), 2))
        }
    }

    private fun setupViewPager() {
        val viewPager = findViewById<ViewPager>(R.id.container)
        viewPager.adapter = pagerAdapter
        // The selectedTab extra picks the first tab. The page listener is added only after this
        // line, so this first selection starts no fetch from that listener.
        viewPager.currentItem = intent.getIntExtra("selectedTab", 0)
        val tabs = findViewById<TabLayout>(R.id.tabs)
        tabs.setupWithViewPager(findViewById(R.id.container))
        findViewById<ViewPager>(R.id.container).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Each pick clears the tab and asks for its first page from id 0. The status strings
            // here repeat the groups in populateFragments and must change along with them.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                fragments[position].setLoadingVisible(true)
                val networkClient = NetworkHolder.getInstance().networkClient
                // Clearing first makes the empty check in the response see an empty adapter, so a
                // first page with no models shows the empty notice.
                fragments[position].bookingRVAdapter?.setNewData(null)
                fragments[position].bookingRVAdapter?.notifyDataSetChanged()
                when (position) {
                    0 -> if (traveller) {
                        getUserId()?.let { userId -> networkClient.getUserBookings(userId, BookingStatus.WAITINGPAYMENT.toString(), 0, 10L, createPageResponseListener(position), getErrorListener(Runnable { finish() })) }
                    } else {
                        getUserId()?.let { userId -> networkClient.getSellerBookings(userId, BookingStatus.REQUESTED.toString(), 0, 10L, createPageResponseListener(position), getErrorListener(Runnable { finish() })) }
                    }
                    1 -> if (traveller) {
                        getUserId()?.let { userId -> networkClient.getUserBookings(userId, BookingStatus.REQUESTED.toString() + "," + BookingStatus.ACCEPTED.toString(), 0, 10L, createPageResponseListener(position), getErrorListener(Runnable { finish() })) }
                    } else {
                        getUserId()?.let { userId -> networkClient.getSellerBookings(userId, BookingStatus.ACCEPTED.toString(), 0, 10L, createPageResponseListener(position), getErrorListener(Runnable { finish() })) }
                    }
                    2 -> if (traveller) {
                        getUserId()?.let { userId -> networkClient.getUserBookings(userId, BookingStatus.REJECTED.toString() + "," + BookingStatus.COMPLETED.toString() + "," + BookingStatus.CANCELED.toString(), 0, 10L, createPageResponseListener(position), getErrorListener(Runnable { finish() })) }
                    } else {
                        getUserId()?.let { userId -> networkClient.getSellerBookings(userId, BookingStatus.REJECTED.toString() + "," + BookingStatus.COMPLETED.toString() + "," + BookingStatus.CANCELED.toString(), 0, 10L, createPageResponseListener(position), getErrorListener(Runnable { finish() })) }
                    }
                }
            }
        })
        tabs.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(findViewById(R.id.container)))
    }

    /**
     * A reload happens only for RESULT_OK on request 300 with bookingStatusChange true while
     * fragment 0 is active. Tabs 0 and 1 are then cleared and fetched again from id 0 with
     * REQUESTED and ACCEPTED, whether the user is a traveller or a seller.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            if (data?.getBooleanExtra("bookingStatusChange", false) == true && isFragmentActive(fragments[0])) {
                fragments[0].bookingRVAdapter?.setNewData(null)
                fragments[1].bookingRVAdapter?.setNewData(null)
                onLoadMore(BookingStatus.REQUESTED.toString(), 0, 0)
                onLoadMore(BookingStatus.ACCEPTED.toString(), 1, 0)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        handleLifecycle(AndroidLifeCycleCode.ACTIVITY_RESUMED)
    }

    /**
     * On create, the simple session handler runs and the flag is set. The resume that comes right
     * after clears the flag without a second check. Each later resume calls requireUserSession,
     * whose second callback finishes the activity.
     */
    private fun handleLifecycle(code: AndroidLifeCycleCode) {
        when (code) {
            AndroidLifeCycleCode.ACTIVITY_CREATED -> {
                userSessionSimpleHandler { }
                sessionHandled = true
            }
            AndroidLifeCycleCode.ACTIVITY_RESUMED -> {
                if (!sessionHandled) {
                    requireUserSession({ }, { finish() })
                }
                sessionHandled = false
            }
            else -> {}
        }
    }

    companion object
}
