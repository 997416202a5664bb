/*
 * Connects a SearchView in a menu item to a SearchCallback. Typed text is reported once typing
 * pauses for a second; submitted text is reported at once. run passes the stored text to the
 * callback and signals data binding. bindSearchView must come before the item expands, because the
 * expand and collapse handlers use searchView. The query listener is attached on expand and
 * removed on collapse, so text changes only count while the view is open.
 */
package com.zalravex.onta.android.search;

import android.databinding.BaseObservable;
import android.os.Handler;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.MenuItem;

public class SearchTextController extends BaseObservable implements SearchView.OnQueryTextListener
        , MenuItem.OnActionExpandListener
        , android.widget.SearchView.OnQueryTextListener, Runnable {

    private final SearchCallback callback;
    private String searchText;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    /**
     * Created with no looper, so it posts to the looper of the thread that builds the controller.
     */
    private Handler handler = new Handler();

    public SearchTextController(SearchCallback callback) {
        this.callback = callback;
    }

    public boolean isSearchTextEmpty() {
        return TextUtils.isEmpty(searchText);
    }


    public String getSearchText() {
        return searchText;
    }

    public void bindSearchView(MenuItem searchMenuItem, String text) {
        // Detaches this listener from a previously bound view before switching to the new one.
        if (searchView != null) searchView.setOnQueryTextListener((SearchView.OnQueryTextListener) null);
        searchMenuItem.setOnActionExpandListener(this);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setQueryHint(text);

        this.searchMenuItem = searchMenuItem;

        // Clears the stored text, so a newly bound view starts with an empty query.
        this.searchText = null;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Drops any pending delayed report so the submitted query is not delivered twice.
        handler.removeCallbacksAndMessages(null);

        this.searchText = query;
        // Reports right away on the calling thread; returning false lets SearchView carry out its
        // default submit handling.
        run();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // When both the new and stored text are empty, no report is scheduled, so clearing an
        // already empty box stays silent.
        if (TextUtils.isEmpty(newText) && isSearchTextEmpty()) {
            return true;
        }


        // Debounce: report the text once typing has paused for a second
        handler.removeCallbacksAndMessages(null);
        // Typing "a" then "ab" cancels the first post, so the callback fires once, 1000 ms after
        // the last key, with "ab".
        handler.postDelayed(this, 1000);

        this.searchText = newText;
        return false;
    }

    @Override
    public void run() {
        callback.onSearchTextEntered(searchText);
        // Data binding property ids
        super.notifyPropertyChanged(91);
        super.notifyPropertyChanged(31);
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        // Expands the item itself with its listener removed, so expandActionView cannot call back
        // into this method; the listener is restored afterward.
        item.setOnActionExpandListener((MenuItem.OnActionExpandListener) null);
        item.expandActionView();

        // The listener is off while setQuery restores the saved text, so restoring does not count
        // as typing and schedule a report.
        searchView.setOnQueryTextListener((SearchView.OnQueryTextListener) null);
        searchView.setQuery(searchText, false);
        searchView.setOnQueryTextListener(this);

        item.setOnActionExpandListener(this);
        return false;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // After collapse, text events are ignored, and searchText is kept for the next expand;
        // returning true lets the collapse go ahead.
        searchView.setOnQueryTextListener((SearchView.OnQueryTextListener) null);

        return true;
    }

    public interface SearchCallback{
        void onSearchTextEntered(String searchText);
    }

}
