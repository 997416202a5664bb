/*
 * Shows the user's rating notifications in a list, loads them from the network and lets the user
 * pick several and delete them. A long click puts the adapter into selection mode and fills the
 * options menu, which starts out empty. Back, a finished delete or a failed request leaves
 * selection mode and clears that menu again. Checked rows are the items whose read flag is true.
 * Taps outside selection mode open the service detail screen.
 */
package com.zalravex.onta.android.activity.marketplace.notificationrating

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.MenuItem
import com.android.volley.Response
import com.zalravex.onta.android.activity.BaseActivity
import com.zalravex.onta.android.activity.marketplace.servicedetail.ServiceDetailActivity
import com.zalravex.onta.android.dialog.AppDialog
import com.zalravex.onta.android.manager.NetworkHolder
import com.zalravex.onta.android.model.NotificationModel
import com.zalravex.onta.android.network.responses.NotificationResponse
import com.zalravex.onta.android.network.responses.NotificationRatingListResponse
import com.zalravex.onta.common.models.enums.NotificationStatus
import id.code.onta.android.R
import kotlinx.android.synthetic.main.activity_notification_rating.*
import org.json.JSONObject

class NotificationRatingActivity : BaseActivity(), NotificationAdapter.OnNotificationInteractionListener {
    override fun onClick(model: NotificationModel) {
        startActivity(Intent(this, ServiceDetailActivity::class.java).putExtra("serviceId",model.serviceId))
    }

    /**
     * Checks the pressed row right away, so the long-pressed item is already selected. The delete
     * and select-all actions then go into the menu stored by onCreateOptionsMenu.
     */
    override fun onItemLongClick(model:NotificationModel,position: Int) {
        rvAdapter.setSelectionMode(true)
        rvAdapter.data[position].read = true
        rvAdapter.notifyItemChanged(position)
        menuInflater.inflate(R.menu.menu_inbox,menu)
    }

    /**
     * Back first leaves selection mode, unchecks all rows and empties the menu; only a press
     * outside selection mode closes the screen.
     */
    override fun onBackPressed() {
        if(rvAdapter.isSelectionMode){
            rvAdapter.setSelectionMode(false)
            rvAdapter.setAllChecked(false)
            menu.clear()
        } else {
            super.onBackPressed()
        }
    }

    lateinit var rvAdapter: NotificationAdapter
    lateinit var menu:Menu
    /**
     * Holds the value the next select-all press applies. It flips on every press, so presses
     * alternate between checking all rows and unchecking them, starting with checking.
     */
    private var selectAll = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_rating)
        supportActionBar?.setTitle(getString(R.string.notifications))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setupRecyclerView()
        loadNotifications()
        // Pull-to-refresh swaps the swipe spinner for the progress view, empties the list and
        // fetches again.
        this.notification_rating_refresh.setOnRefreshListener({
            showLoading(this.rv_notification_rating, this.fl_progress, true)
            notification_rating_refresh.isRefreshing = false
            rvAdapter.setNewData(null)
            loadNotifications()
        })
    }

    private fun loadNotifications() {
        getUserId()?.let {
            NetworkHolder.getInstance().networkClient
                    .getNotificationRatings(it,createResponseListener(),getErrorListener())
        }
    }

    private fun createResponseListener():Response.Listener<JSONObject>{
        return Response.Listener<JSONObject> {
            val v1 =NotificationRatingListResponse(it)
            val list = v1.notifications
            // New results are appended to what the adapter already holds; the refresh path clears
            // the list first.
            rvAdapter.addData(list as MutableList<NotificationModel>)
            showLoading(this.rv_notification_rating, this.fl_progress, false)
            rvAdapter.loadMoreComplete()
            // A page shorter than 10 items means there is nothing more to load
            if (v1.notifications.size < 10 ) rvAdapter.loadMoreEnd()
        }
    }

    private fun setupRecyclerView() {
        rv_notification_rating.layoutManager = LinearLayoutManager(this)
        rvAdapter = NotificationAdapter(this)
        rv_notification_rating.adapter = rvAdapter
        rvAdapter.openLoadAnimation(2)
    }

    /**
     * Only keeps the menu and inflates nothing, so the toolbar has no actions until a long click
     * adds them.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menu=menu
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.actionDelete->{
                AppDialog.instance.showConfirmation(getString(R.string.deleteInboxConfirmation),null,this,Runnable {
                    changeStatus(NotificationStatus.DELETED)
                },null,getString(R.string.yes),getString(R.string.no),null,null,null)
            }
            R.id.actionSelectAll ->{
                rvAdapter.setAllChecked(selectAll)
                selectAll = !selectAll
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun changeStatus(status:NotificationStatus) {
        showLoading(this.rv_notification_rating, this.fl_progress, true)
        // A row counts as selected when read is true, and a null rating id is sent as 0. The
        // delete listener receives this same list, so on success it removes exactly these models.
        val d = rvAdapter.data.filter { it.read == true }
        val ids = d.map { it.ratingId ?: 0 }
        val b = status.toString()
        getUserId()?.let {
            // On error the screen still leaves selection mode and hides loading, but the rows stay
            // in the list and keep their checked state.
            NetworkHolder.getInstance().networkClient.updateNotificationStatus(it,b,ids,createDeleteListener(d),getErrorListener(Runnable {
                rvAdapter.setSelectionMode(false)
                menu.clear()
                showLoading(this.rv_notification_rating, this.fl_progress, false)
            }))
        }
    }

    private fun createDeleteListener(selected: List<NotificationModel>): Response.Listener<JSONObject> {
        return Response.Listener<JSONObject> {
            // Items are removed only when the response reports success; selection mode, the menu
            // and the loading view are reset either way.
            if(NotificationResponse(it).isSuccess){
                for (item in selected){
                    rvAdapter.data.remove(item)
                }
                rvAdapter.notifyDataSetChanged()
            }
            rvAdapter.setSelectionMode(false)
            menu.clear()
            showLoading(this.rv_notification_rating, this.fl_progress, false)
        }
    }
}
