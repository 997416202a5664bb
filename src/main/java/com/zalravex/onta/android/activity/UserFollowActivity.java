/*
 * Base screen for a paged list of users, shown in a data-bound recycler with swipe refresh and an
 * error frame. Subclasses supply loadUsers, and the base wires the refresh, retry and
 * scroll-to-end callbacks to it. The page field tracks which server page to request next. The user
 * extra sets the mode: with a user, the list loads and a tap opens a profile dialog; without one,
 * nothing loads and a tap returns the chosen user as the activity result.
 */
package com.zalravex.onta.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.TextView;

import id.code.commons.android.activity.BindingActivity;
import id.code.commons.android.adapter.BindingListAdapter;
import id.code.commons.android.adapter.RecyclerListAdapter;
import id.code.commons.android.model.Model;
import id.code.commons.android.model.OnModelSelectedListener;
import id.code.commons.android.view.FrameErrorView;
import id.code.onta.android.R;
import id.code.onta.android.activity.profile.UserProfileDialogFragment;
import id.code.onta.android.binding.RecyclerListBinding;
import id.code.onta.android.binding.UserCardBinding;
import id.code.onta.android.model.user.UserModel;

public abstract class UserFollowActivity extends BindingActivity<RecyclerListBinding> implements
        SwipeRefreshLayout.OnRefreshListener, BindingListAdapter.BindingListener<UserCardBinding, UserModel>,
        RecyclerListAdapter.LoadMoreListener,
        OnModelSelectedListener,
        FrameErrorView.RetryListener
{
    /**
     * Read in onCreate from the extra keyed by the UserModel class's simple name, and may be null.
     */
    protected UserModel user;
    protected BindingListAdapter<UserCardBinding, UserModel> adapter;
    /**
     * One-based page number used in the request path. It is reset to 1 on refresh and advanced by
     * subclasses after a full page arrives.
     */
    protected int page = 1;
    private TextView userLocationView;
    private UserProfileDialogFragment profileFragment;
    
    @Override
    public void onModelSelected( int position, Model model )
    {
        onUserSelected( position, (UserModel) model );
    }
    
    @Override
    public void onLoadNextItems()
    {
        loadUsers( true );
    }
    
    @Override
    public void onRefresh()
    {
        // Resetting before the load makes a pull-to-refresh or an error retry start again from the
        // first page instead of the next one.
        page = 1;
        loadUsers( false );
    }
    
    @Override
    public void onErrorRetry()
    {
        onRefresh();
    }
    
    @Override
    public void onViewReady( Bundle savedInstanceState )
    {
        adapter = new BindingListAdapter<UserCardBinding, UserModel>( R.layout.item_search_member, this, this );
        // Subclasses compare each returned batch with this size to decide whether another page may
        // exist.
        adapter.setPageSize( 30 );
        adapter.setLoadMoreListener( this );
        
        getBinding().recyclerView.setLayoutManager( new LinearLayoutManager( getContext() ) );
        getBinding().recyclerView.setAdapter( adapter );
        getBinding().swipeRefresh.setOnRefreshListener( this );
        getBinding().errorView.setOnErrorRetryListener( this );
        
        setDisplayHomeAsUpEnabled( true );
        
        if( user != null )
        {
            loadUsers( false );
        }
        else
        {
            // Without a user nothing is fetched, so the error frame is cleared instead of being
            // left in its loading or error state.
            getBinding().errorView.hideAll();
        }
    }
    
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        user = getIntent().getParcelableExtra( UserModel.class.getSimpleName() );
        userLocationView = (TextView) findViewById( R.id.userLocationName );
        
        super.onCreate( savedInstanceState );
    }
    
    protected abstract void loadUsers( boolean loadMore );
    
    @Override
    public void onBind( BindingListAdapter.SelectableHolder<UserCardBinding, UserModel> holder )
    {
        holder.getBinding().setUser( holder.getModel() );
        // Applies the new user immediately, so a recycled row does not keep showing the previous
        // model's values until the next frame.
        holder.getBinding().executePendingBindings();
    }
    
    @Override
    public void onCreate( BindingListAdapter.SelectableHolder<UserCardBinding, UserModel> holder )
    {
        holder.getBinding().setCommandHandler( holder );
    }
    
    @Override
    protected int getLayoutResource()
    {
        return R.layout.activity_recycler;
    }
    
    public void onUserSelected( int position, UserModel user )
    {
        if( this.user != null )
        {
            // A single dialog fragment is created on the first selection and reused for every
            // later tap.
            profileFragment = profileFragment != null ? profileFragment : new UserProfileDialogFragment();
            profileFragment.showForUser( user.getId(), getSupportFragmentManager(), "TAG" );
        }
        else
        {
            // Returns the picked user under the same extra key that onCreate reads, then closes
            // the screen.
            setResult( RESULT_OK, new Intent().putExtra( UserModel.class.getSimpleName(), user ) );
            finish();
        }
    }
}
