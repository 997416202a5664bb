/*
 * Lists the voters passed in the launching intent, under the title "Voters" with an up button.
 * onCreate hands the list to a VoterAdapter that shares this activity's fragment manager, then
 * attaches it to rv_voters.
 */
package com.zalravex.onta.android.activity.timeline

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.zalravex.onta.android.activity.BaseActivity
import com.zalravex.onta.android.model.VoteModelImpl
import id.code.onta.android.R
import kotlinx.android.synthetic.main.activity_see_voters.*

class SeeVotersActivity : BaseActivity() {

    companion object {
        const val EXTRA_VOTERS = "voters"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // active layout
        setContentView(R.layout.activity_see_voters)

        // set toolbar
        supportActionBar?.setTitle("Voters")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The intent must carry the list under EXTRA_VOTERS. If the extras or the list are
        // missing, the !! throws and the activity fails while starting.
        val voters: ArrayList<VoteModelImpl> = intent.extras!!.getParcelableArrayList<VoteModelImpl>(EXTRA_VOTERS)!!


        val adapter = VoterAdapter(supportFragmentManager)
        adapter.setNewData(voters)

        rv_voters.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        rv_voters.adapter = adapter
    }
}
