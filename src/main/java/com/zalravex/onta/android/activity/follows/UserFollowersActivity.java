/*
 * Loads the followers of the viewed user page by page and feeds them into the inherited list
 * adapter. Each call picks a loading indicator and queues a GET request carrying the offset and
 * page size. The page rows are parsed into UserModel objects off the response JSON. On success the
 * items are replaced or appended, and the code decides whether another page exists. On failure it
 * shows a snackbar for a load-more error or the full error frame for a fresh load.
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

public class UserFollowersActivity extends UserFollowActivity
{
    @Override
    public void onViewReady( Bundle savedInstanceState )
    {
        super.onViewReady( savedInstanceState );
        setTitle( getString( R.string.followers ) );
    }
    
    @Override
    protected void loadUsers( final boolean loadMore )
    {
        // The full-frame loader shows only when nothing is listed or an error is on screen;
        // otherwise the swipe spinner shows. For example, 0 items gives the frame, while 30 items
        // with no error give the spinner.
        getBinding().errorView.setLoading( adapter.getItemCount() == 0 || getBinding().errorView.isErrorShown() );
        getBinding().swipeRefresh.setRefreshing( !getBinding().errorView.isLoading() );
        // Hidden until the response decides whether the empty message applies.
        getBinding().noMoreDataText.setVisibility( View.GONE );
        
        // The offset is the number of rows already shown when appending, and 0 otherwise. With 30
        // rows loaded, a load-more asks for offset 30 and size 30.
        PaginationModel request = new PaginationModel( loadMore ? adapter.getItemCount() : 0, adapter.getPageSize(), Long.MAX_VALUE );
        
        Session.getInstance( getContext() ).getId();
        // The path carries the viewed user's id and the current page. The page is read when the
        // request is built, so a later page++ does not change this request.
        VolleyManager.addToQueue( new JsonRequest<ArrayList<UserModel>>( this, Request.Method.GET,
                "https://social.example/app/api/mobile/v1/users/" + user.getId() + "/followers/" + page, "searchUser", request,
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
                        // Presized to the row count, and rows map one to one onto UserModel
                        // objects in server order.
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
                        // The loadMore flag chosen when the request was made decides between
                        // appending to the current items and replacing them.
                        adapter.updateItems( userModels, loadMore );
                        
                        // The empty-result text is judged only on a fresh load. A fresh load
                        // returning 0 rows shows it, while an empty load-more leaves the list as
                        // it is.
                        if( !loadMore )
                        {
                            getBinding().noMoreDataText.setVisibility( userModels.size() == 0 ? View.VISIBLE : View.GONE );
                            getBinding().noMoreDataText.setText( R.string.noDataFound );
                        }
                        
                        // The page advances and load more is re-armed only when a full page
                        // arrives. With size 30, 30 rows qualify, but 29 or
                        // fewer do not.
                        if( userModels.size() >= adapter.getPageSize() )
                        {
                            adapter.setLoadMoreListener( UserFollowersActivity.this );
                            page++;
                        }
                    }
                    
                    @Override
                    public void onError( JsonRequest<ArrayList<UserModel>> request, VolleyError error )
                    {
                        App.logError( request.getLogTag(), error, true );
                        getBinding().swipeRefresh.setRefreshing( false );
                        // A failed load-more keeps the rows already shown, reports the error
                        // briefly and re-registers the listener so that scrolling to the end can
                        // try again. The page is left unchanged, so the same page is requested
                        // again.
                        if( loadMore )
                        {
                            Snackbar.make( getBinding().getRoot(), App.getErrorMessage( error ), Snackbar.LENGTH_SHORT ).show();
                            adapter.setLoadMoreListener( UserFollowersActivity.this );
                            getBinding().errorView.hideAll();
                        }
                        else
                        {
                            // A fresh-load failure fills the frame with the error message. Its
                            // retry goes through onErrorRetry, which restarts from page 1.
                            getBinding().errorView.showError( App.getErrorMessage( error ) );
                        }
                    }
                } ) );
    }
}
