/*
 * Fetches the users that the viewed user follows, one page at a time, into the inherited adapter.
 * A call shows either the full-frame loader or the swipe spinner and sends a GET with offset, page
 * size and page number. Each returned row is turned into a UserModel, and the batch replaces or
 * extends the list. A full batch advances the page; errors become a snackbar when appending or the
 * error frame when starting fresh.
 */
package com.zalravex.onta.android.activity.follows;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zalravex.onta.android.activity.UserFollowActivity;
import com.zalravex.onta.android.network.VolleyManager;

import id.code.commons.android.model.Session;
import id.code.commons.android.e.JsonRequest;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.PaginationModel;
import id.code.onta.android.model.user.UserModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFollowingsActivity extends UserFollowActivity
{
    @Override
    public void onViewReady( Bundle savedInstanceState )
    {
        super.onViewReady( savedInstanceState );
        setTitle( getString( R.string.following ) );
    }
    
    @Override
    protected void loadUsers( final boolean loadMore )
    {
        // The frame loader is used when the list is empty or an error is showing, and the pull
        // spinner is used otherwise. An empty list shows the frame; 60 rows with no error show the
        // spinner.
        getBinding().errorView.setLoading( adapter.getItemCount() == 0 || getBinding().errorView.isErrorShown() );
        getBinding().swipeRefresh.setRefreshing( !getBinding().errorView.isLoading() );
        // Cleared before each request so that a stale empty message never sits above incoming
        // rows.
        getBinding().noMoreDataText.setVisibility( View.GONE );
        
        // Appending starts at the current item count and a fresh load starts at 0. With 60 rows
        // shown, the request uses offset 60 and size 30.
        PaginationModel request = new PaginationModel( loadMore ? adapter.getItemCount() : 0, adapter.getPageSize(), Long.MAX_VALUE );
        
        Session.getInstance( getContext() ).getId();
        // The path is built from the viewed user's id and the page value at call time; the success
        // handler only increments page for the next call.
        VolleyManager.addToQueue( new JsonRequest<ArrayList<UserModel>>( this, Request.Method.GET,
                "https://social.example/app/api/mobile/v1/users/" + user.getId() + "/followings/" + page, "searchUser", request,
                new JsonRequest.ResponseListener<ArrayList<UserModel>>()
                {
                    
                    
                    @Override
                    public void onSuccess( JsonRequest<ArrayList<UserModel>> request, ArrayList<UserModel> userModels )
                    {
                        onUsersLoaded( request, userModels );
                    }
                    
                    @Override
                    public ArrayList<UserModel> parseResponse( JsonRequest<ArrayList<UserModel>> request, JSONObject responseJson )
                            throws JSONException, VolleyError
                    {
                        return parseUsers( request, responseJson );
                    }
                    
                    public ArrayList<UserModel> parseUsers( JsonRequest<ArrayList<UserModel>> request, JSONObject responseJson )
                            throws JSONException, VolleyError
                    {
                        ApiResponse.PageData pageData = new ApiResponse( responseJson ).getPageData();
                        // Sized to the number of rows, with one UserModel built per row in the
                        // order received.
                        ArrayList<UserModel> users = new ArrayList<>( pageData.getRows().length() );
                        for( int i = 0; i < pageData.getRows().length(); i++ )
                        {
                            users.add( new UserModel( pageData.getRows().optJSONObject( i ) ) );
                        }
                        
                        return users;
                    }
                    
                    public void onUsersLoaded( JsonRequest<ArrayList<UserModel>> request, ArrayList<UserModel> userModels )
                    {
                        getBinding().swipeRefresh.setRefreshing( false );
                        getBinding().errorView.hideAll();
                        // Whether the batch is appended or replaces the list follows the loadMore
                        // argument captured by this listener.
                        adapter.updateItems( userModels, loadMore );
                        
                        // Only a fresh load can show the no-data text, and only when it returned
                        // no rows at all.
                        if( !loadMore )
                        {
                            getBinding().noMoreDataText.setVisibility( userModels.size() == 0 ? View.VISIBLE : View.GONE );
                            getBinding().noMoreDataText.setText( R.string.noDataFound );
                        }

                        // The page advances and load more is re-armed only when the batch fills a
                        // whole page. With size 30, a batch of 30 qualifies, but 29 or fewer
                        // does not.
                        if( userModels.size() >= adapter.getPageSize() )
                        {
                            adapter.setLoadMoreListener( UserFollowingsActivity.this );
                            page++;
                        }
                    }
                    
                    @Override
                    public void onError( JsonRequest<ArrayList<UserModel>> request, VolleyError error )
                    {
                        App.logError( request.getLogTag(), error, true );
                        getBinding().swipeRefresh.setRefreshing( false );
                        // On a load-more failure the existing rows stay, a short snackbar explains
                        // the error and the listener is registered again so that the next scroll
                        // retries. Because page was not incremented, the retry asks for the same
                        // page.
                        if( loadMore )
                        {
                            Snackbar.make( getBinding().getRoot(), App.getErrorMessage( error ), Snackbar.LENGTH_SHORT ).show();
                            adapter.setLoadMoreListener( UserFollowingsActivity.this );
                            getBinding().errorView.hideAll();
                        }
                        else
                        {
                            // A failure with nothing to append shows the error frame, whose retry
                            // calls onRefresh and restarts from page 1.
                            getBinding().errorView.showError( App.getErrorMessage( error ) );
                        }
                    }
                } ) );
    }
}
