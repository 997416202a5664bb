/*
 * Activity base that registers itself with the DialogHelper singleton in onResume and unregisters
 * in onPause, so the registration lasts only while it is in the foreground.
 */
package com.zalravex.onta.android.activity;

import com.zalravex.onta.android.component.utility.DialogHelper;

public abstract class NotifiableActivity extends NavigationDrawerActivity
{
    
    @Override
    protected void onResume()
    {
        super.onResume();
        DialogHelper.getInstance().registerReceiver( this );
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        DialogHelper.getInstance().unregisterReceiver( this );
    }
    
}
