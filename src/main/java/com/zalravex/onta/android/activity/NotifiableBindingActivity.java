package com.zalravex.onta.android.activity;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;

public abstract class NotifiableBindingActivity<VB extends ViewDataBinding> extends id.code.commons.android.activity.BaseActivity
{
    
    private VB binding;
    
    @Override
    protected void onCreate( Bundle savedState )
    {
        super.onCreate( savedState );
        // The binding exists from here on, so getBinding() returns null if called before onCreate.
        binding = DataBindingUtil.setContentView( this, getBindingLayout() );
    }
    
    @Override
    protected void onPostCreate( Bundle savedInstanceState )
    {
        super.onPostCreate( savedInstanceState );
        if( shouldCallOnViewReady() )
        {
            // This runs after onCreate, so the bound root view exists. The id stays 0 unless a
            // subclass overrides getViewReadyId().
            super.setCallOnViewReady( binding.getRoot(), savedInstanceState, getViewReadyId() );
        }
    }
    
    /**
     * return non zero custom id for call on view ready
     */
    protected int getViewReadyId()
    {
        return 0;
    }
    
    /**
     * return false if need to trigger call on view ready manually or not wanted to be triggered
     */
    protected boolean shouldCallOnViewReady()
    {
        return true;
    }
    
    protected abstract int getBindingLayout();
    
    protected VB getBinding()
    {
        return binding;
    }
}
