/*
 * Member search screen that pages through user results from a remote search service, posting a
 * name and an offset and showing the rows in a card list. When launched with a
 * UserSearchFilterModel, it searches by that filter's name at once and opens a profile dialog on
 * tap. When launched without one, it shows a search action, searches once at least 3 characters
 * are entered, and returns the tapped user as its result. serverRowCount carries the server's row
 * count across pages so each next page asks for the right offset, and the same loadUsers path
 * serves first loads, refreshes, retries and paging.
 */
package id.code.onta.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zalravex.onta.android.search.SearchTextController;

import id.code.commons.android.activity.BindingActivity;
import id.code.commons.android.adapter.BindingListAdapter;
import id.code.commons.android.adapter.RecyclerListAdapter;
import id.code.commons.android.model.Model;
import id.code.commons.android.model.OnModelSelectedListener;
import id.code.commons.android.model.Session;
import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.view.FrameErrorView;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.activity.profile.ProfileDialog;
import id.code.onta.android.binding.RecyclerListBinding;
import id.code.onta.android.binding.UserCardBinding;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.PaginationModel;
import id.code.onta.android.model.user.UserModel;
import id.code.onta.android.model.user.UserSearchFilterModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserActivity extends BindingActivity<RecyclerListBinding> implements SwipeRefreshLayout.OnRefreshListener, SearchTextController.SearchCallback,
        BindingListAdapter.BindingListener<UserCardBinding, UserModel>, RecyclerListAdapter.LoadMoreListener, OnModelSelectedListener, FrameErrorView.RetryListener {

    /**
     * Created once and reused if the menu is built again.
     */
    private SearchTextController searchViewHelper;

    private BindingListAdapter<UserCardBinding, UserModel> adapter;
    /**
     * Read from the intent in onCreate; null selects the free-text search mode.
     */
    private UserSearchFilterModel searchFilter;
    private ProfileDialog profileHelper;
    private TextView locationNameView;
    /**
     * Raw rows the server has returned for the current search, including any skipped row for the
     * logged-in user; used as the offset of the next page.
     */
    private int serverRowCount;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_recycler;
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        adapter = new BindingListAdapter<>(R.layout.item_search_member, this, this);
        // The offset of the next page is the number of rows received so far, so pages step by 30.
        adapter.setPageSize(30);
        adapter.setLoadMoreListener(this);
        super.getBinding().recyclerView.setLayoutManager(new LinearLayoutManager(super.getContext()));
        super.getBinding().recyclerView.setAdapter(adapter);
        super.getBinding().swipeRefresh.setOnRefreshListener(this);
        super.getBinding().errorView.setOnErrorRetryListener(this);
        super.setDisplayHomeAsUpEnabled(true);

        // In filter mode results load at once; otherwise the screen waits for typed text with no
        // loader shown.
        if (searchFilter != null) {
            loadUsers(false);
        } else {
            super.getBinding().errorView.hideAll();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the free-text mode gets a search action; it is expanded right away, and a hint asks
        // the user to search by name.
        if (searchFilter == null) {
            super.getMenuInflater().inflate(R.menu.menu_search, menu);
            super.getBinding().noMoreDataText.setVisibility(View.VISIBLE);
            super.getBinding().noMoreDataText.setText(R.string.exploreMemberBySearchingTheirName);

            MenuItem searchItem = menu.findItem(R.id.menuSearch);

            searchViewHelper = searchViewHelper != null ? searchViewHelper : new SearchTextController(this);
            searchViewHelper.bindSearchView(searchItem, super.getString(R.string.searchMember));
            searchItem.expandActionView();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onSearchTextEntered(String newText) {
        // Shorter text is ignored, so "ab" does nothing while "abc" starts a fresh search from
        // offset 0.
        if (newText.length() >= 3) {
            loadUsers(false);
        }
    }

    @Override
    public void onLoadNextItems() {
        // Next page requested by the adapter, fetched at offset serverRowCount.
        loadUsers(true);
    }

    @Override
    public void onRefresh() {
        loadUsers(false);
    }

    private void loadUsers(final boolean fromPaging) {
        // Full-frame loader when the list is empty or an error is showing, otherwise the swipe
        // spinner.
        super.getBinding().errorView.setLoading(adapter.getItemCount() == 0 || super.getBinding().errorView.isErrorShown());
        super.getBinding().swipeRefresh.setRefreshing(!super.getBinding().errorView.isLoading());
        super.getBinding().noMoreDataText.setVisibility(View.GONE);

        // The offset is 0 for a new search or a refresh. When paging it is the number of rows the
        // server has returned, e.g. 30 after the first full page.
        final PaginationModel paginationModel = new PaginationModel(fromPaging ? serverRowCount : 0, adapter.getPageSize(), Long.MAX_VALUE, searchFilter);
        // One-element array so the anonymous listener can pass out the raw row count of this page.
        final int[] pageRowCount = new int[1];
        // Filter mode searches by the filter's name, otherwise by the typed text.
        paginationModel.setName(searchFilter != null ? searchFilter.getName() : searchViewHelper.getSearchText());
        final long loggedUserId = Session.getInstance(super.getContext()).getId();

        RequestManager.add(new JsonRequest<>(this, Request.Method.POST, "https://service.example/api/mobile/v1/users/search", "searchUser", paginationModel, new JsonRequest.ResponseListener<Pair<Boolean, ArrayList<UserModel>>>() {
            @Override
            public Pair<Boolean, ArrayList<UserModel>> parseResponse(JsonRequest request, JSONObject jsonObject) throws JSONException, VolleyError {
                ApiResponse.PageData data = new ApiResponse(jsonObject).getPageData();
                pageRowCount[0] = data.getRows().length();
                ArrayList<UserModel> userList = new ArrayList<>(data.getRows().length());
                boolean hasNext = false;
                for (int i = 0; i < data.getRows().length(); i++) {
                    UserModel user = new UserModel(data.getRows().optJSONObject(i));
                    // The logged-in user is left out of the list but still counted in
                    // pageRowCount, so the next offset follows the server's rows.
                    if (user.getId() != loggedUserId) {
                        userList.add(user);
                        // hasNext becomes true once any other user is kept, so an empty page, or
                        // one holding only the logged-in user, does not re-register the load-more
                        // listener.
                        hasNext = true;
                    }
                }
                return new Pair<>(hasNext, userList);
            }

            @Override
            public void onSuccess(JsonRequest<Pair<Boolean, ArrayList<UserModel>>> request, Pair<Boolean, ArrayList<UserModel>> response) {
                SearchUserActivity.this.getBinding().swipeRefresh.setRefreshing(false);
                SearchUserActivity.this.getBinding().errorView.hideAll();
                // A fresh search restarts the count: a first page of 30 rows gives 30 and the next
                // 30 gives 60, while a refresh sets it back to 30.
                serverRowCount = (fromPaging ? serverRowCount : 0) + pageRowCount[0];
                adapter.updateItems(response.second, fromPaging);
                // Only a fresh search updates the empty-state text, showing it just when no users
                // came back.
                if (!fromPaging) {
                    SearchUserActivity.this.getBinding().noMoreDataText.setVisibility(response.second.size() == 0 ? View.VISIBLE : View.GONE);
                    SearchUserActivity.this.getBinding().noMoreDataText.setText(R.string.noDataFound);
                }

                // The +1 allows for a dropped logged-in user: with a page size of 30, a 30-row
                // page that included that user leaves 29 users, and 29 + 1 >= 30 still
                // re-registers the listener.
                if (response.first && response.second.size() + 1 >= adapter.getPageSize()) {
                    adapter.setLoadMoreListener(SearchUserActivity.this);
                }
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                App.logError(request.getLogTag(), error, true);
                SearchUserActivity.this.getBinding().swipeRefresh.setRefreshing(false);
                // A failed next page keeps the shown list, shows a short message and re-registers
                // the listener so scrolling can ask for the same offset again; a failed first load
                // replaces the screen with an error whose retry starts over.
                if (fromPaging) {
                    Snackbar.make(SearchUserActivity.this.getBinding().getRoot(), App.getErrorMessage(error), Snackbar.LENGTH_SHORT).show();
                    adapter.setLoadMoreListener(SearchUserActivity.this);
                    SearchUserActivity.this.getBinding().errorView.hideAll();
                } else {
                    SearchUserActivity.this.getBinding().errorView.showError(App.getErrorMessage(error));
                }
            }
        }));
    }

    @Override
    public void onErrorRetry() {
        // Retry always restarts from offset 0 through onRefresh.
        onRefresh();
    }

    @Override
    public void onBind(BindingListAdapter.SelectableHolder<UserCardBinding, UserModel> holder) {
        holder.getBinding().setUser(holder.getModel());
        holder.getBinding().executePendingBindings();
    }

    @Override
    public void onCreate(BindingListAdapter.SelectableHolder<UserCardBinding, UserModel> holder) {
        // The holder itself handles the card's click command.
        holder.getBinding().setCommandHandler(holder);
    }

    @Override
    public void onModelSelected(int adapterPosition, Model model) {
        UserModel user = (UserModel) model;
        onUserSelected(adapterPosition, user);
    }

    public void onUserSelected(int adapterPosition, UserModel user) {
        // Filter mode shows the profile in a dialog that is created once and reused; search mode
        // returns the user under the UserModel simple class name as key and closes.
        if (searchFilter != null) {
            profileHelper = profileHelper != null ? profileHelper : new ProfileDialog(SearchUserActivity.this);
            profileHelper.show(adapterPosition, user);
        } else {
            super.setResult(Activity.RESULT_OK, new Intent().putExtra(UserModel.class.getSimpleName(), user));
            super.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate; onViewReady and onCreateOptionsMenu both branch on it.
        searchFilter = super.getIntent().getParcelableExtra(UserSearchFilterModel.class.getSimpleName());
        locationNameView = (TextView) findViewById(R.id.userLocationName);
        super.onCreate(savedInstanceState);
    }

}
