/*
 * An activity base that hosts a navigation drawer whose expandable menu has ten groups, and only
 * the first two ("Traveller Menu" and "Social Media") have child rows. setupDrawer wires the
 * drawer toggle, the header click, the header contents and the menu, in that order. Group and
 * child clicks go one of two ways: they swap a fragment into fragmentContainer when isSocialMode
 * returns true, or they start MainActivity with a "navigationPage" extra otherwise. Nearly every
 * navigation also calls onSellerModeChanged, which closes the drawer. A successful login result
 * redraws the header.
 */
package com.zalravex.onta.android.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.ExpandableListView

import com.zalravex.onta.android.activity.marketplace.BookingListActivity
import com.zalravex.onta.android.activity.marketplace.WishlistActivity
import com.zalravex.onta.android.activity.marketplace.home.GroupMenuAdapter
import com.zalravex.onta.android.component.utility.setVisible
import com.zalravex.onta.android.manager.AppPreferences
import com.zalravex.onta.android.dialog.DateHelper
import com.zalravex.onta.android.model.GroupMenuModel

import id.code.commons.android.activity.BaseFragment
import id.code.onta.android.R
import id.code.onta.android.activity.group.GroupPagerFragment
import id.code.onta.android.activity.home.ContactUsFragment
import id.code.onta.android.activity.home.HomeFragment
import id.code.onta.android.activity.home.MainActivity
import id.code.onta.android.activity.home.PrivacyPolicyFragment
import id.code.onta.android.activity.home.WebViewFragment
import id.code.onta.android.activity.inbox.InboxFragment
import id.code.onta.android.activity.profile.ProfileDetailActivity
import id.code.onta.android.activity.profile.ProfileSearchFilter
import id.code.onta.android.activity.timeline.TimelineFragment
import id.code.onta.android.activity.timeline.TimelineTabFragment
import id.code.onta.android.component.GlideModule
import id.code.onta.android.model.user.UserModel

import java.util.LinkedHashMap

import kotlinx.android.synthetic.main.activity_navigation_drawer.*
import kotlinx.android.synthetic.main.nav_header_navigation_drawer.view.*

open class NavigationDrawerActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {


    // Opens the stored user's profile, passing id and full name in a Bundle under "BUNDLE". The
    // profile launch sits inside userSessionSimpleHandler's block, but onSellerModeChanged is
    // called outside it, so the drawer closes on every header click.
    private inner class HeaderClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            userSessionSimpleHandler {
                val bundle = Bundle()
                bundle.putLong("USER_ID", UserModel.loadFromPreferences(this@NavigationDrawerActivity).id)
                bundle.putString("TITLE", UserModel.loadFromPreferences(this@NavigationDrawerActivity).fullName)
                startActivity(Intent(this@NavigationDrawerActivity, ProfileDetailActivity::class.java).putExtra("BUNDLE", bundle))
            }
            onSellerModeChanged()
        }


    }

    // Read only through isSocialMode, which subclasses may override. Every mode-dependent branch
    // below goes through that method rather than this field.
    private var socialMode = false

    // Assigned by loadPopularServices during setupDrawer. Touching this or elvAdapter before
    // setupDrawer throws Kotlin's UninitializedPropertyAccessException.
    lateinit var groupList: List<GroupMenuModel>
    lateinit var elvAdapter: GroupMenuAdapter

    // Child positions follow the order of the lists built in loadBanners. For example, tapping
    // "Booking Status" (group 0, child 2) opens BookingListActivity with selectedTab 1 and
    // isTraveller true, while "Payment Status" sends no selectedTab at all. Unknown positions do
    // nothing. Returning true marks the click as handled.
    override fun onChildClick(parent: ExpandableListView, v: View?, groupPosition: Int, childPosition: Int, id: Long): Boolean {
        when (groupPosition) {
            0 -> {
                when (childPosition) {
                    0 -> {
                        startActivity(Intent(this@NavigationDrawerActivity, WishlistActivity::class.java))
                    }
                    1 -> {
                        val bookingIntent = Intent(this@NavigationDrawerActivity, BookingListActivity::class.java)
                                .apply {
                                    putExtra("isTraveller", true)
                                }
                        startActivity(bookingIntent)
                    }
                    2 -> {
                        val bookingIntent = Intent(this@NavigationDrawerActivity, BookingListActivity::class.java)
                                .apply {
                                    putExtra("selectedTab", 1)
                                    putExtra("isTraveller", true)
                                }
                        startActivity(bookingIntent)
                    }
                    3 -> {
                        val bookingIntent = Intent(this@NavigationDrawerActivity, BookingListActivity::class.java)
                                .apply {
                                    putExtra("selectedTab", 2)
                                    putExtra("isTraveller", true)

                                }
                        startActivity(bookingIntent)
                    }
                }
            }
            1 -> {

                if (isSocialMode()) {
                    // childPosition must be 0 to 3; loadBanners gives the social group exactly
                    // four children. An unassigned lateinit local would throw at the getTitle
                    // call.
                    lateinit var fragment: BaseFragment
                    when (childPosition) {
                        0 -> fragment = TimelineFragment()
                        1 -> fragment = TimelineTabFragment()
                        2 -> fragment = TimelineTabFragment.newInstance(R.string.popular)
                        3 -> fragment = GroupPagerFragment()
                    }
                    // Rebuilds the child map from groupList and refreshes the list before the
                    // fragment swap.
                    elvAdapter.childList = loadBanners()
                    elvAdapter.notifyDataSetChanged()
                    val title = fragment.getTitle(this)
                    (findViewById(R.id.toolbar) as Toolbar).title = title
                    // Child fragments replace the container without addToBackStack, unlike group
                    // clicks, so Back does not return to the fragment shown before.
                    supportFragmentManager.beginTransaction()
                            .replace(R.id.fragmentContainer, fragment)
                            .commit()
                    onSellerModeChanged()
                } else {
                    // One intent serves all four children; only the "navigationPage" value
                    // differs, naming the page for MainActivity.
                    val intent = Intent(this@NavigationDrawerActivity, MainActivity::class.java)
                    when (childPosition) {
                        0 -> {
                            intent.putExtra("navigationPage", "timeline")
                            startActivity(intent)
                        }
                        1 -> {
                            intent.putExtra("navigationPage", "myPost")
                            startActivity(intent)
                        }
                        2 -> {
                            intent.putExtra("navigationPage", "popular")
                            startActivity(intent)
                        }
                        3 -> {
                            intent.putExtra("navigationPage", "group")
                            startActivity(intent)
                        }

                    }
                    elvAdapter.childList = loadBanners()
                    elvAdapter.notifyDataSetChanged()
                    onSellerModeChanged()
                }
            }
        }
        return true
    }

    // Returning true tells ExpandableListView the click is handled, which suppresses its default
    // expand and collapse. That is why groups 0 and 1 toggle expansion by hand in both modes.
    // Groups with no branch, such as the version row at 9, do nothing.
    override fun onGroupClick(parent: ExpandableListView, v: View?, groupPosition: Int, id: Long): Boolean {
        var fragment: BaseFragment? = null
        if (isSocialMode()) {
            when (groupPosition) {
                0 -> {
                    if (parent.isGroupExpanded(groupPosition)) {
                        parent.collapseGroup(groupPosition)
                    } else {
                        parent.expandGroup(groupPosition)
                    }
                }
                1 -> {
                    if (parent.isGroupExpanded(groupPosition)) {
                        parent.collapseGroup(groupPosition)
                    } else {
                        parent.expandGroup(groupPosition)
                    }
                }
                2 -> {
                    onSellerModeChanged()
                    // The "Rating" group reuses InboxFragment with isInbox false, while
                    // "Notifications" (group 3) gets it with no arguments.
                    fragment = InboxFragment().apply {
                        arguments = Bundle().apply {
                            putBoolean("isInbox", false)
                        }
                    }
                }
                3 -> {
                    onSellerModeChanged()
                    fragment = InboxFragment()
                }
                4 -> {
                    onSellerModeChanged()
                    fragment = ProfileSearchFilter()

                }
                5 -> {
                    // With no auth token, the Settings click does nothing, and the drawer stays
                    // open because onSellerModeChanged is skipped.
                    if (AppPreferences.getInstance().authToken != null) {
                        onSellerModeChanged()
                        fragment = HomeFragment().apply {
                            arguments = Bundle().apply {
                                putString("navigationPage", "settings")
                            }
                        }
                    }

                }
                6 -> {
                    onSellerModeChanged()
                    fragment = WebViewFragment()
                }
                7 -> {
                    onSellerModeChanged()
                    fragment = PrivacyPolicyFragment()
                }
                8 -> {
                    onSellerModeChanged()
                    fragment = ContactUsFragment()
                }

            }

            // fragment stays null for groups 0, 1 and 9, and for Settings without a token. Only a
            // non-null result sets the toolbar title and replaces the container. The replacement
            // goes on the back stack, so Back returns to the previous fragment.
            if (fragment != null) {
                val title = fragment!!.getTitle(this)
                (findViewById(R.id.toolbar) as Toolbar).title = title
                supportFragmentManager.beginTransaction()
                        .replace(R.id.fragmentContainer, fragment)
                        .addToBackStack(null)
                        .commit()
            }
        } else {
            // Non-social mode never swaps fragments. Each group from 2 to 8 maps to a
            // "navigationPage" string for MainActivity instead.
            val intent = Intent(this@NavigationDrawerActivity, MainActivity::class.java)
            when (groupPosition) {
                0 -> {
                    if (parent.isGroupExpanded(groupPosition)) {
                        parent.collapseGroup(groupPosition)
                    } else {
                        parent.expandGroup(groupPosition)
                    }
                }
                1 -> {
                    if (parent.isGroupExpanded(groupPosition)) {
                        parent.collapseGroup(groupPosition)
                    } else {
                        parent.expandGroup(groupPosition)
                    }
                }
                2 -> {
                    onSellerModeChanged()
                    intent.putExtra("navigationPage", "rating")
                    startActivity(intent)
                }
                3 -> {
                    onSellerModeChanged()
                    intent.putExtra("navigationPage", "notification")
                    startActivity(intent)
                }
                4 -> {
                    onSellerModeChanged()
                    intent.putExtra("navigationPage", "searchMember")
                    startActivity(intent)

                }
                5 -> {
                    if (AppPreferences.getInstance().authToken != null) {
                        onSellerModeChanged()
                        intent.putExtra("navigationPage", "settings")
                        startActivity(intent)
                    }

                }
                6 -> {
                    onSellerModeChanged()
                    intent.putExtra("navigationPage", "tos")
                    startActivity(intent)
                }
                7 -> {
                    onSellerModeChanged()
                    intent.putExtra("navigationPage", "privacyPolicy")
                    startActivity(intent)
                }
                8 -> {
                    onSellerModeChanged()
                    intent.putExtra("navigationPage", "contactUs")
                    startActivity(intent)
                }

            }
        }

        return true

    }

    // Uses the synthetic drawer_layout and toolbar views, so the layout must already be set.
    // syncState runs after the listener is added so the toggle icon matches the current drawer
    // state. loadCategories comes last because it builds groupList and the adapter.
    fun setupDrawer() {
        val toggle = ActionBarDrawerToggle(
                this, drawer_layout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close

        )
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()
        setupHeaderClick()
        updateHeader()
        loadCategories()

    }

    // Header view 0 is the drawer header; each call installs a fresh listener.
    fun setupHeaderClick() {
        nav_view.getHeaderView(0).setOnClickListener(HeaderClickListener())
    }


    // Tries three sources in order: the stored UserModel, then the last profile saved in
    // AppPreferences, then a placeholder. The placeholder shows the account icon, the upper-cased
    // login label and empty nickname and location. A stored user with a null fullName also shows
    // the upper-cased login label.
    fun updateHeader() {
        val userModel = UserModel.loadFromPreferences(this)
        val headerview = nav_view.getHeaderView(0)
        if (userModel != null) {
            GlideModule.loadImage(nav_view.getHeaderView(0).iv_header_profile, userModel.profilePhoto)

            headerview.tv_header_fullname.text = if (userModel.fullName == null) getString(id.code.onta.android.R.string.login_no_space).toUpperCase() else userModel.fullName
            headerview.tv_header_nickname.text = userModel.nickName
            headerview.tv_header_last_location.text = userModel.lastLocationName


        } else {


            val lastUserProfile = AppPreferences.getInstance().loadUserProfile()
            if (lastUserProfile != null) {
                GlideModule.loadImage(nav_view.getHeaderView(0).iv_header_profile, lastUserProfile.profilePhoto)
                headerview.tv_header_fullname.text = lastUserProfile.fullName
                headerview.tv_header_nickname.text = lastUserProfile.nickName

                headerview.tv_header_last_location.text = lastUserProfile.lastLocationName
            } else {
                GlideModule.loadImageResource(nav_view.getHeaderView(0).iv_header_profile, id.code.onta.android.R.drawable.ic_account)
                headerview.tv_header_fullname.text = getString(id.code.onta.android.R.string.login_no_space).toUpperCase()
                headerview.tv_header_nickname.text = ""

                headerview.tv_header_last_location.text = ""


            }
        }
    }

    // Always reports the item as handled without acting, because drawer navigation runs through
    // the expandable list listeners instead.
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        return true

    }

    open fun isSocialMode(): Boolean {
        return socialMode
    }

    // groupList must be filled before the adapter is built, since loadBanners reads groupList[0]
    // and groupList[1]. Every group starts expanded, and this activity receives both group and
    // child clicks.
    private fun loadCategories() {
        loadPopularServices()

        elvAdapter = GroupMenuAdapter(this, groupList, loadBanners())
        elv_menu.setAdapter(elvAdapter)

        for (i in 0 until elvAdapter.groupList.size) {
            elv_menu.expandGroup(i)

        }
        elv_menu.setOnGroupClickListener(this)
        elv_menu.setOnChildClickListener(this)
    }

    // Requires loadCategories to have run. It sets isNew on the third group ("Rating"), hands the
    // list back to the adapter and redraws it.
    fun setGroupExpanded(show: Boolean) {
        groupList[2].isNew = show
        elvAdapter.groupList = groupList
        elvAdapter.notifyDataSetChanged()
    }

    // The list order is the contract with onGroupClick's positions 0 to 8, so inserting or
    // reordering entries shifts every branch there. The tenth row is a label formatted with the
    // version text and DateHelper's build date.
    private fun loadPopularServices() {
        groupList = listOf(
                GroupMenuModel("Traveller Menu"),
                GroupMenuModel("Social Media"),
                GroupMenuModel("Rating"),
                GroupMenuModel("Notifications"),
                GroupMenuModel("Search Member"),
                GroupMenuModel("Settings"),
                GroupMenuModel("Terms of Service"),
                GroupMenuModel("Privacy Policy"),
                GroupMenuModel("Contact Us"),
                GroupMenuModel(getString(R.string.label_version_print, "2.1.11", DateHelper.getInstance().getBuildDate()))
        )
    }

    // Keys are the names of the first two groups. LinkedHashMap keeps insertion order, so child
    // lists stay aligned with group order. The order inside each list is the childPosition order
    // that onChildClick switches on.
    private fun loadBanners(): LinkedHashMap<String, List<String>> {

        val banner = LinkedHashMap<String, List<String>>()
        banner.put(groupList[0].name, listOf("WishList", "Payment Status", "Booking Status", "Booking History"))
        banner.put(groupList[1].name, listOf("Timeline", "My Post", "Popular", "Group"))
        return banner
    }

    // Closes every open drawer in drawer_layout; it is called before most navigations so the new
    // screen is not covered.
    private fun onSellerModeChanged() {
        (findViewById(R.id.drawer_layout) as DrawerLayout).closeDrawers()

    }

    fun setToolbarVisible(visible: Boolean) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setVisible(visible)
    }

    // The visible bottom bar depends on mode: the social bar when isSocialMode is true, the
    // standard bar otherwise. Only that one is toggled.
    fun setBottomNavVisible(visible: Boolean) {
        if (isSocialMode()) {
            (findViewById(R.id.bottom_navigation_view_social) as BottomNavigationView).setVisible(visible)
        } else {
            (findViewById(R.id.bottom_navigation_view) as BottomNavigationView).setVisible(visible)
        }
    }

    // Shows or hides the toolbar and the current mode's bottom bar together.
    fun setChromeVisible(visible: Boolean) {
        setToolbarVisible(visible)
        setBottomNavVisible(visible)
    }

    // Only a RESULT_OK answer to BaseActivity.loginRequestCode redraws the header with the newly
    // stored user. Every result is still passed to super.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == BaseActivity.loginRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                updateHeader()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


}
