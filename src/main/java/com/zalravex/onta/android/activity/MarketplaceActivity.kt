/*
 * Hosts the marketplace tabs and answers their callbacks. The home, favourite and seller store
 * fragments are built once in onCreate, and the bottom navigation swaps them into one container.
 * The home and favourite fragments call back here to load their data. Each load goes through the
 * shared network client and writes the answer straight into that fragment's adapters or views, and
 * drops the answer when the fragment or its adapter is not there. Favourites are paged by offset
 * and limit, and adding or removing a wishlist entry reloads them.
 */
package com.zalravex.onta.android.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.android.volley.Response
import com.daimajia.slider.library.SliderTypes.BaseSliderView
import com.daimajia.slider.library.SliderTypes.DefaultSliderView
import com.zalravex.onta.android.activity.marketplace.FavoriteMarketplaceFragment
import com.zalravex.onta.android.activity.marketplace.HomeMarketplaceFragment
import com.zalravex.onta.android.activity.marketplace.SellerStoreMarketplaceFragment
import com.zalravex.onta.android.activity.marketplace.favorite.FavoriteServiceAdapter
import com.zalravex.onta.android.activity.marketplace.notificationrating.NotificationRatingActivity
import com.zalravex.onta.android.activity.marketplace.servicedetail.ServiceDetailActivity
import com.zalravex.onta.android.manager.NetworkHolder
import com.zalravex.onta.android.model.ServiceResponseModelImpl
import com.zalravex.onta.android.network.responses.CategoryListResponse
import com.zalravex.onta.android.network.responses.ServiceListResponse
import com.zalravex.onta.android.network.responses.ServiceListResponse2
import com.zalravex.onta.android.network.responses.SlideListResponse
import id.code.onta.android.R
import id.code.onta.android.activity.chat.ChatListActivity
import id.code.onta.android.component.service.CleanUpService
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_navigation_drawer.*
import kotlinx.android.synthetic.main.fragment_home_marketplace.*

/**
 * The marketplace hub that the program starts in: the drawer, the home, favourite and seller
 * store tabs, and the chats and notifications in its menu.
 * A login asked for from here (openLogin) comes back through onActivityResult.
 */
class MarketplaceActivity : NavigationDrawerActivity(),
        HomeMarketplaceFragment.HomeListener,
        FavoriteMarketplaceFragment.FavoriteListener,
        FavoriteServiceAdapter.ItemActionListener {

    // Each is built once in onCreate and added again each time its tab is picked, so the same
    // fragment object and its arguments come back while its view is rebuilt.
    private lateinit var homeFragment: HomeMarketplaceFragment
    private lateinit var favoriteFragment: FavoriteMarketplaceFragment
    private lateinit var sellerStoreFragment: SellerStoreMarketplaceFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_navigation_drawer)
        setSupportActionBar(toolbar)
        setupDrawer()
        // Clears expired cache files, at most once in six hours
        startService(Intent(this, CleanUpService::class.java))

        // This activity goes in as the home and favourite fragments' listener; the favourite
        // fragment takes it twice, as FavoriteListener and as ItemActionListener.
        homeFragment = HomeMarketplaceFragment.newInstance(getString(R.string.home), 0, this)
        favoriteFragment = FavoriteMarketplaceFragment.newInstance(getString(R.string.favorite), 1, this, this)
        sellerStoreFragment = SellerStoreMarketplaceFragment.newInstance(getString(R.string.seller_store))
        // Any item id other than favourite or seller store shows the home tab; returning true lets
        // the navigation mark the item as selected.
        bottom_navigation_view.setOnNavigationItemSelectedListener {
            showTab(when (it.itemId) {
                R.id.menu_marketplace_favorite -> favoriteFragment
                R.id.menu_marketplace_seller_store -> sellerStoreFragment
                else -> homeFragment
            })
            true
        }
        // Shown directly, so the first screen appears without a navigation event.
        showTab(homeFragment)
    }

    /**
     * Reached again with CLEAR_TOP and "fromConfirmation" after a booking: back to the home tab.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Other callers leave the extra unset, so the default 0 keeps the current tab; setting
        // selectedItemId runs the listener above, which swaps in the home fragment.
        if (intent?.getIntExtra("fromConfirmation", 0) == 1) {
            bottom_navigation_view.selectedItemId = R.id.menu_marketplace_home
        }
    }

    // The title comes from the "title" argument that newInstance stores, and a fragment without it
    // sets a null title; replace drops the tab already in fragmentContainer, and no back stack
    // entry is added, so Back does not step through tabs.
    private fun showTab(fragment: Fragment) {
        title = fragment.arguments?.getString("title")
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, fragment)
                .commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_marketplace, menu)
        return true
    }

    /**
     * The user's chats and marketplace notifications; without a session the login page opens.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the chats and notifications items are handled here; any other item falls through to
        // the superclass and its result is returned.
        val screen = when (item.itemId) {
            R.id.menu_marketplace_chats -> ChatListActivity::class.java
            R.id.menu_marketplace_notifications -> NotificationRatingActivity::class.java
            else -> return super.onOptionsItemSelected(item)
        }
        userSessionSimpleHandler { startActivity(Intent(this, screen)) }
        return true
    }

    /**
     * Runs the first block when a session token is stored, the second otherwise.
     */
    fun handleLoginState(onLoggedIn: () -> Unit, onLoggedOut: () -> Unit) {
        requireUserSession(onLoggedIn, onLoggedOut)
    }

    override fun loadBanners() {
        NetworkHolder.getInstance().networkClient.getSlideAds(Response.Listener {
            // The answer can arrive after the home tab has been swapped out, and slider_home is
            // read from the fragment's view, so the answer is dropped while the fragment is not
            // active.
            if (!isFragmentActive(homeFragment)) return@Listener
            val slider = homeFragment.slider_home
            // Cleared first so a repeated load replaces the banners instead of adding to them;
            // each slide's key is loaded as the image, and its value is parsed as the URI a tap
            // opens with ACTION_VIEW.
            slider.removeAllSliders()
            SlideListResponse(it).slideModels.forEach { slide ->
                slider.addSlider(DefaultSliderView(this)
                        .image(slide.getKey())
                        .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                        .setOnSliderClickListener { _ ->
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(slide.getValue())))
                        })
            }
        }, getErrorListener())
    }

    override fun loadCategories() {
        NetworkHolder.getInstance().networkClient.getCategories(Response.Listener {
            // A null adapter (home view not built) drops the answer; otherwise the whole category
            // list is replaced.
            homeFragment.categoryAdapter?.apply {
                categoryViewList = CategoryListResponse(it).buildCategories().toMutableList()
                notifyDataSetChanged()
            }
        }, getErrorListener())
    }

    override fun loadPopularServices() {
        NetworkHolder.getInstance().networkClient.getPopularServices(Response.Listener {
            // Same as categories: the whole popular list is replaced, or dropped when the adapter
            // is null.
            homeFragment.popularAdapter?.apply {
                serviceList = ServiceListResponse2(it).getServices()
                notifyDataSetChanged()
            }
        }, getErrorListener())
    }

    override fun getServiceListFavorite(offset: Long, limit: Long) {
        // Nothing is requested, and no progress is shown, without a stored user id.
        val userId = getUserId() ?: return
        // The full-screen progress shows only for a first page over an empty list; a refresh over
        // existing rows or a further page keeps the list visible.
        favoriteFragment.setProgressVisible(offset == 0L && favoriteFragment.adapter?.data.isNullOrEmpty())
        NetworkHolder.getInstance().networkClient.getFavoriteServices(userId, offset, limit, Response.Listener {
            if (!isFragmentActive(favoriteFragment)) return@Listener
            val services = ServiceListResponse(it).serviceModels
            favoriteFragment.setProgressVisible(false)
            favoriteFragment.adapter?.apply {
                // Offset 0 replaces the rows, and any other offset appends. A page shorter than
                // limit ends paging: with limit 10, a page of 7 calls loadMoreEnd, while 10 calls
                // loadMoreComplete so the next page can be asked for.
                if (offset == 0L) setNewData(services.toMutableList()) else addData(services)
                if (services.size < limit) loadMoreEnd() else loadMoreComplete()
            }
            // Decided from the adapter after the update, so an empty later page still counts the
            // rows already shown.
            favoriteFragment.setFavoriteAvailable(favoriteFragment.adapter?.data?.isNotEmpty() == true)
        }, Response.ErrorListener {
            // Progress is hidden only while the fragment is active, but the load-more state is
            // failed either way before the shared error handling runs.
            if (isFragmentActive(favoriteFragment)) favoriteFragment.setProgressVisible(false)
            favoriteFragment.adapter?.loadMoreFail()
            getErrorListener().onErrorResponse(it)
        })
    }

    // Ignored when the item has no id or no user is stored; on success the favourites are reloaded
    // with getServiceListFavorite's default arguments.
    override fun onAddToWishlist(item: ServiceResponseModelImpl?, position: Int) {
        val serviceId = item?.id ?: return
        val userId = getUserId() ?: return
        NetworkHolder.getInstance().networkClient.addToWishlist(serviceId, userId, Response.Listener {
            getServiceListFavorite()
        }, getErrorListener())
    }

    // Same flow as onAddToWishlist, with the remove call.
    override fun onRemoveFromWishlist(item: ServiceResponseModelImpl?, position: Int) {
        val serviceId = item?.id ?: return
        val userId = getUserId() ?: return
        NetworkHolder.getInstance().networkClient.removeFromWishlist(serviceId, userId, Response.Listener {
            getServiceListFavorite()
        }, getErrorListener())
    }

    override fun onClick(item: ServiceResponseModelImpl?) {
        val intent = Intent(this, ServiceDetailActivity::class.java)
        // The cast picks the Serializable overload of putExtra; a null item sends a null
        // serviceId.
        intent.putExtra("serviceId", item?.id as Serializable?)
        startActivity(intent)
    }

    override fun onMoreClick(view: View, item: ServiceResponseModelImpl) {
        // The menu's action opens the same detail screen as a tap on the row.
        showCommentMenu(view, Runnable { onClick(item) })
    }
}
