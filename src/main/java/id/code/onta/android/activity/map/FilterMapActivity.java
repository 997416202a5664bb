/*
 * Lets the user pick one member group to filter a map by, and returns the chosen group's id to the
 * caller. When the view is ready it fetches the session user's member groups over HTTP, parses
 * them into models and lists them below an added "show all" row whose id is 0. selectedGroupId,
 * seeded from the "groupId" intent extra, is the shared state: row taps update it, and each
 * rebuild of the list, whether after a load or after a search keystroke, sets the selection flags
 * again from it. The done menu item returns the flagged row's id as the activity result.
 */
package id.code.onta.android.activity.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import id.code.commons.android.activity.BindingActivity;
import id.code.commons.android.adapter.RecyclerListAdapter;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.model.Model;
import id.code.commons.android.model.OnModelSelectedListener;
import id.code.commons.android.model.Session;
import id.code.commons.android.network.RequestManager;
import id.code.commons.android.view.FrameErrorView;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.binding.SearchListBinding2;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.map.UserGroupModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterMapActivity extends BindingActivity<SearchListBinding2>
        implements SwipeRefreshLayout.OnRefreshListener, OnModelSelectedListener,
        FrameErrorView.RetryListener {

    /**
     * Holds the rows on screen. Once a list has been loaded or searched, row 0 is the "show all"
     * row added by prependShowAll.
     */
    private RecyclerListAdapter<RecyclerListAdapter.BaseViewHolder, UserGroupModel> adapter;

    /**
     * Pivot group id of the chosen row. A value of 0 matches the "show all" row, and 0 is also the
     * default when the intent has no extra.
     */
    private long selectedGroupId;
    /**
     * The unfiltered server list, without the "show all" row. It stays null until the first
     * successful load, so searching does nothing before then.
     */
    private ArrayList<UserGroupModel> allGroups;

    @Override
    public void onModelSelected(int position, Model item) {
        this.selectGroup(position, (UserGroupModel) item);
    }

    @Override
    public void onErrorRetry() {
        this.onRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDisplayHomeAsUpEnabled(true);

        getBinding().swipeRefresh.setOnRefreshListener(this);
        getBinding().errorView.setOnErrorRetryListener(this);
        getBinding().recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        getBinding().recyclerView.setAdapter(adapter = new RecyclerListAdapter<>(new UserGroupAdapter(this)));

        // Read here, before onViewReady triggers the first load, so that load can flag the group
        // the caller passed in.
        selectedGroupId = getIntent().getLongExtra("groupId", 0L);
        getBinding().searchInput.addTextChangedListener(searchWatcher);
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        super.onViewReady(savedInstanceState);
        onRefresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The done action is inflated only while the adapter has an item list.
        // invalidateOptionsMenu in onGroupsLoaded runs this method again after a load.
        if (adapter.getItems() != null)
            getMenuInflater().inflate(R.menu.menu_filter_map, menu);
        else 
            menu.clear();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.filterDone) {
            Intent intent = new Intent();
            // If no row is flagged, for example because the search hid the chosen group,
            // getSelectedGroup falls back to row 0 and the result is 0.
            intent.putExtra("groupId", getSelectedGroup().getPivotGroupId());
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rows are matched by reference, so only the tapped instance stays flagged and every other row
     * is cleared.
     */
    public void selectGroup(int position, UserGroupModel group) {
        selectedGroupId = group.getPivotGroupId();
        for (UserGroupModel item: adapter.getItems()) {
            item.setSelected(item == group);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // The full-screen loader appears only for an empty list or after an error. A pull over a
        // list that already has rows and no error leaves it off, so the swipe spinner shows
        // instead.
        getBinding().errorView.setLoading(adapter.getItemCount() == 0 || getBinding().errorView.isErrorShown());
        getBinding().swipeRefresh.setRefreshing(!getBinding().errorView.isLoading());

        String url = "https://service.example/app/api/mobile/v1/users/" + Session.getInstance(this).getId() + "/member_groups";
        RequestManager.add(new JsonRequest<>(this, Request.Method.GET, url, "userGroup", new JsonRequest.ResponseListener() {
            @Override
            public void onSuccess(JsonRequest request, Object response) {
                onGroupsLoaded((JsonRequest<ArrayList<UserGroupModel>>) request, (ArrayList<UserGroupModel>) response);
            }

            @Override
            public Object parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                return parseUserGroups(request, response);
            }

            public ArrayList<UserGroupModel> parseUserGroups(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                JSONArray dataArray = new ApiResponse(response).getDataArray();
                // A missing data array yields an empty list instead of a parse failure.
                int count = dataArray == null ? 0 : dataArray.length();
                ArrayList<UserGroupModel> result = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    result.add(new UserGroupModel(dataArray.optJSONObject(i)));
                }
                return result;
            }

            public void onGroupsLoaded(JsonRequest<ArrayList<UserGroupModel>> request, ArrayList<UserGroupModel> groups) {
                // With zero groups the search card is hidden, but the list still shows the "show
                // all" row.
                getBinding().searchCard.setVisibility(groups.size() > 0 ? View.VISIBLE : View.GONE);
                getBinding().recyclerView.setVisibility(View.VISIBLE);
                getBinding().swipeRefresh.setRefreshing(false);
                getBinding().errorView.hideAll();
                adapter.replaceItems(prependShowAll(groups));
                // Flags come from selectedGroupId, so a reload keeps the current choice whenever
                // that id is still present.
                selectGroupById(selectedGroupId);
                // Stored only after a successful load; the search handler filters from this list.
                allGroups = groups;
                invalidateOptionsMenu();
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                // On failure the list and search card are hidden and the error view offers a
                // retry, which calls onRefresh.
                getBinding().swipeRefresh.setRefreshing(false);
                getBinding().recyclerView.setVisibility(View.GONE);
                getBinding().searchCard.setVisibility(View.GONE);
                getBinding().errorView.showError(App.getErrorMessage(error));
            }
        }));
    }

    private ArrayList<UserGroupModel> prependShowAll(ArrayList<UserGroupModel> groups) {
        ArrayList<UserGroupModel> results = new ArrayList<>();
        // A synthetic row with id 0; selecting it stores 0 in selectedGroupId.
        results.add(new UserGroupModel(getString(R.string.show_all), 0L));
        results.addAll(groups);
        return results;
    }

    private UserGroupModel getSelectedGroup() {
        // Starts from row 0, and the loop keeps the last flagged row it finds.
        UserGroupModel selectedGroup = adapter.getItem(0);
        for (UserGroupModel group: adapter.getItems()) {
            if (group.isSelected()) {
                selectedGroup = group;
            }
        }
        return selectedGroup;
    }

    private void selectGroupById(long pivotGroupId) {
        for (UserGroupModel item: adapter.getItems()) {
            if (item.getPivotGroupId() == pivotGroupId) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
        }
    }

    /**
     * Each keystroke filters the full allGroups list, not the previous result, with a
     * case-insensitive substring test on the name; "ops" matches "DevOps".
     */
    private ArrayList<UserGroupModel> filterGroups(String filter) {
        ArrayList<UserGroupModel> results = new ArrayList<>();
        for (UserGroupModel item: allGroups) {
            if (item.getName().toLowerCase().contains(filter.toLowerCase())) {
                results.add(item);
            }
        }
        return results;
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String filter = s.toString();
            // Text typed before the first load leaves the list as it is.
            if (allGroups == null) {
                return;
            }
            // Clearing the field restores the complete list.
            if (TextUtils.isEmpty(filter)) {
                adapter.replaceItems(prependShowAll(allGroups));
            } else {
                adapter.replaceItems(prependShowAll(filterGroups(filter)));
            }
            // The selection flags are set again from selectedGroupId, the id of the currently
            // chosen group, for whatever rows are now listed.
            selectGroupById(selectedGroupId);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // do nothing
        }
    };

    /**
     * Layout that provides the swipeRefresh, errorView, recyclerView, searchCard and searchInput
     * views used through getBinding.
     */
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_filter_map;
    }
}
