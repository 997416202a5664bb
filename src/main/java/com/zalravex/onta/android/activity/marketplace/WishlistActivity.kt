/*
 * Shows the signed-in user's wishlist as a paged list fetched ten items at a time and opens a
 * service's detail screen on tap. Pull-to-refresh and the lifecycle session checks call
 * resetAndReload, which clears the adapter and fetches page 0; the adapter's load-more callback
 * then asks for later pages, and each response either extends the list or, when short, ends
 * paging.
 */
package com.zalravex.onta.android.activity.marketplace

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.android.volley.Response
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalravex.onta.android.activity.AndroidLifeCycleCode
import com.zalravex.onta.android.activity.BaseActivity
import com.zalravex.onta.android.activity.marketplace.servicedetail.ServiceDetailActivity
import com.zalravex.onta.android.manager.NetworkHolder
import com.zalravex.onta.android.network.responses.WishlistResponse
import com.zalravex.onta.android.network.responses.responseModels.WishlistResponseModelImpl
import id.code.onta.android.R
import kotlinx.android.synthetic.main.activity_wishlist.*
import org.json.JSONObject
import java.io.Serializable

class WishlistActivity : BaseActivity(), BaseQuickAdapter.RequestLoadMoreListener, WishlistAdapter.OnItemClickListener {
    private lateinit var wishlistRVAdapter : WishlistAdapter
    /**
     * True between the session check in onCreate and the first onResume, so the resume that
     * directly follows creation skips a second check and load.
     */
    private var hasInitialized = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wishlist)

        supportActionBar?.title = getString(R.string.wishlist)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        swipe_refresh.setOnRefreshListener {
            resetAndReload()
        }

        setupRecyclerView()

        handleLifeCycle(AndroidLifeCycleCode.ACTIVITY_CREATED)
    }

    private fun resetAndReload() {
        swipe_refresh.isRefreshing = false
        // Clearing the data first makes onLoadMoreRequested count from zero again, keeping page
        // numbers in step with the list.
        wishlistRVAdapter.setNewData(null)
        loadPage(0)
    }

    override fun onResume() {
        super.onResume()

        handleLifeCycle(AndroidLifeCycleCode.ACTIVITY_RESUMED)
    }

    private fun handleLifeCycle(code: AndroidLifeCycleCode) {
        when (code) {
            AndroidLifeCycleCode.ACTIVITY_CREATED -> {
                super.userSessionSimpleHandler({ resetAndReload() })
                hasInitialized = true
            }
            AndroidLifeCycleCode.ACTIVITY_RESUMED -> {
                if (!hasInitialized) {
                    requireUserSession({ resetAndReload() }, {
                        finish()
                    })
                }
                // Reset on each resume, so every later resume, such as returning from the detail
                // screen, checks the session again and either reloads or finishes.
                hasInitialized = false
            }
            else -> {
            }
        }
    }

    private fun loadPage(page: Long) {
        val userId = getUserId()
        // Without a user id no request is made and the adapter is put into its load-failed state
        // instead.
        if (userId != null) {
            NetworkHolder.getInstance().networkClient.getWishlist(
                    userId, page, 10, createResponseListener(), createErrorListener()
            )
        } else wishlistRVAdapter.loadMoreFail()
    }

    override fun onLoadMoreRequested() {
        // Pages are zero-based and ten long, so the index is the item count divided by 10: with 20
        // items loaded this requests page 2.
        val page = wishlistRVAdapter.data.size / 10
        loadPage(page.toLong())
    }

    override fun onClick(item: WishlistResponseModelImpl) {
        startActivity(
                Intent(this, ServiceDetailActivity::class.java)
                        .putExtra("serviceId", item.listing.listingId as Serializable?)
        )
    }

    private fun setupRecyclerView() {
        rv_wishlist.layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        wishlistRVAdapter = WishlistAdapter(this)
        rv_wishlist.adapter = wishlistRVAdapter
        wishlistRVAdapter.openLoadAnimation(2)
        wishlistRVAdapter.setOnLoadMoreListener(this)
        wishlistRVAdapter.setPreLoadNumber(10)
    }

    private fun createResponseListener(): Response.Listener<JSONObject> {
        return Response.Listener<JSONObject> {
            val response = WishlistResponse(it)
            val wishlistItems = response.wishlistItems
            wishlistRVAdapter.addData(wishlistItems as Collection<WishlistResponseModelImpl>)
            wishlistRVAdapter.loadMoreComplete()
            // A page shorter than 10 is taken as the last, so with 23 items in all the third page
            // of 3 stops further requests; an exactly full last page needs one more, empty fetch
            // to end.
            if (wishlistItems.size < 10)
                wishlistRVAdapter.loadMoreEnd()
        }
    }

    private fun createErrorListener(): Response.ErrorListener {
        return Response.ErrorListener {
            wishlistRVAdapter.loadMoreFail()
        }
    }

}
