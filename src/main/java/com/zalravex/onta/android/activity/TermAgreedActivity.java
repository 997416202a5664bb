/*
 * Shows the terms and conditions screen under a titled action bar. If the app reports the terms as
 * not yet agreed, it hosts an agreement fragment in the main frame; otherwise it goes straight to
 * the marketplace. It also keeps a lazily built cache of view lookups.
 */
package com.zalravex.onta.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;

import id.code.onta.android.App;
import id.code.onta.android.activity.registration.AgreementFragment;

import java.util.HashMap;

public final class TermAgreedActivity extends BaseActivity
{
    /**
     * Maps a view id to the view found for it, created on the first findViewCached call.
     */
    private HashMap viewCache4;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(id.code.onta.android.R.layout.activity_term_agreed);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setTitle(this.getString(id.code.onta.android.R.string.termCondition));
        }

        if (!App.getInstance().isTermAgreed())
        {
            Fragment fragment = new AgreementFragment();
            // The transaction is kept off the back stack, so Back leaves the activity rather than
            // popping the fragment.
            this.getSupportFragmentManager().beginTransaction().replace(id.code.onta.android.R.id.fl_main, fragment).commit();
        }
        else
        {
            // This activity is not finished here, so it stays beneath the marketplace on the back
            // stack.
            this.openMarketplace();
        }

    }

    public final void openMarketplace()
    {
        Intent intent = new Intent(this, MarketplaceActivity.class);
        this.startActivity(intent);
    }

    public View findViewCached(int viewId)
    {
        if (this.viewCache4 == null)
        {
            this.viewCache4 = new HashMap();
        }

        View view = (View)this.viewCache4.get(viewId);
        // A stored null looks the same as a miss, so an id that findViewById cannot resolve is
        // looked up again on every call.
        if (view == null)
        {
            view = this.findViewById(viewId);
            this.viewCache4.put(viewId, view);
        }

        return view;
    }
}
