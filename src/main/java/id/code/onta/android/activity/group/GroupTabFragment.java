/*
 * Shows one tab of groups as a searchable, paged two-column grid loaded by POST requests.
 * onActivityCreated picks the endpoint from the menu argument and builds the adapter, and
 * onViewReady wires the views to it. The first load waits for the pager's EventBus post naming
 * this tab. Later loads come from pull-to-refresh, error retry, load-more, a paused search, or a
 * RESULT_OK from a child activity. All of these go through loadItems, which cancels any earlier
 * request and carries the newest dateUpdated forward in maximumDate for the next page.
 */
package id.code.onta.android.activity.group;

import android.app.Activity;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import id.code.commons.android.activity.BindingFragment;
import id.code.commons.android.adapter.RecyclerListAdapter;
import id.code.commons.android.model.OnModelSelectedListener;
import id.code.commons.android.model.Session;
import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.view.FrameErrorView;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.binding.GroupItemBinding;
import id.code.onta.android.binding.SearchListBinding;
import id.code.onta.android.component.notification.WidgetUtils;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.MenuTitleModel;
import id.code.onta.android.model.PaginationModel;
import id.code.onta.android.model.group.GroupModel;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupTabFragment extends BindingFragment<SearchListBinding> implements SwipeRefreshLayout.OnRefreshListener, TextWatcher, RecyclerListAdapter.LoadMoreListener, RecyclerListAdapter.ItemBinder<GroupTabFragment.ViewHolder, GroupModel>, OnModelSelectedListener<GroupModel>, FrameErrorView.RetryListener
{

    /**
     * Cached by getMenu from the fragment arguments.
     */
    private MenuTitleModel menu;
    /**
     * Endpoint built once in onActivityCreated; every load posts to it.
     */
    private String url;

    private RecyclerListAdapter<ViewHolder, GroupModel> adapter;
    /**
     * Date bound for the next load-more request; Long.MAX_VALUE means no bound, and a refresh
     * always sends MAX_VALUE.
     */
    private long maximumDate = Long.MAX_VALUE;
    /**
     * The in-flight request, kept so the next load can cancel it.
     */
    private JsonRequest request;
    /**
     * Debounces search input on the main thread.
     */
    private Handler handler = new Handler();

    /**
     * Latch so the EventBus-triggered first load happens at most once per instance.
     */
    private boolean fragmentSelectedOnce;
    /**
     * Trimmed search text of the last successful load, used to skip a search that would repeat it.
     */
    private String previousSearch;


    private MenuTitleModel getMenu()
    {
        // Reads the parcelable stored under the MenuTitleModel simple class name, then caches it.
        return menu != null ? menu : (menu = getSafeArguments().getParcelable(MenuTitleModel.class.getSimpleName()));
    }


    @Override
    public ViewHolder createViewHolder(ViewDataBinding binding, int viewType)
    {
        return new ViewHolder(binding, this);
    }


    @Override
    public void bindViewHolder(ViewHolder viewHolder, int itemIndex, GroupModel model)
    {
        viewHolder.setModel(model);
    }


    @Override
    public void onErrorRetry()
    {
        onRefresh();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFragmentSelected(MenuTitleModel menu)
    {
        if(!fragmentSelectedOnce)
        {
            // Every tab receives each post; only the tab whose menu id matches unregisters and
            // loads. The others stay registered and wait for their own selection.
            if(getMenu().getId() == menu.getId())
            {
                EventBus.getDefault().unregister(this);
                fragmentSelectedOnce = true;
                onRefresh();
            }
        }
    }


    @Override
    public void onStart()
    {
        super.onStart();
        EventBus.getDefault().register(this);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        final MenuTitleModel menu = getSafeArguments().getParcelable(MenuTitleModel.class.getSimpleName());
        // True only for the exploreGroups entry. The value picks both the analytics event and the
        // endpoint: public groups to explore, else the user's own groups.
        final boolean allGroup = menu != null && menu.getId() == R.string.exploreGroups;

        App.getInstance().getAnalytics().logEvent(allGroup ? "groups_all" : "group_my_group", null);

        // Explore posts to groups/public; otherwise the path embeds the session user id, as
        // users/<id>/member_groups/limit.
        this.url = "https://api.example/api/mobile/v1/" + (allGroup ? "groups/public" : "users/" + Session.getInstance(getContext()).getId() + "/member_groups/limit");

        adapter = new RecyclerListAdapter<>(this);
        // 30 items per page; load-more offsets below advance in steps of the loaded item count.
        adapter.setPageSize(30);
        adapter.setLoadMoreListener(this);
    }


    @Override
    public void onViewReady(Bundle savedInstanceState)
    {
        WidgetUtils.attachFabScrollBehavior(getBinding().recyclerView, getBinding().fabAdd, getResources().getDimensionPixelSize(R.dimen.fabHideScrollSize), true);
        // Two columns per row.
        getBinding().recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        getBinding().recyclerView.setAdapter(adapter);

        getBinding().fabAdd.setVisibility(View.VISIBLE);
        getBinding().swipeRefresh.setOnRefreshListener(this);
        getBinding().errorView.setOnErrorRetryListener(this);

        getBinding().txtSearch.addTextChangedListener(this);
        getBinding().txtSearch.setHint(R.string.searchGroup);
        // Routes view clicks, including the add button, to onCommandExecuted.
        getBinding().setCommandHandler(this);
    }


    @Override
    public void onCommandExecuted(View view)
    {
        if(view.getId() == R.id.btnFab)
        {
            // Request code 0; onActivityResult refreshes on RESULT_OK whatever the code.
            startActivityForResult(new Intent(getContext(), GroupCreateActivity.class), 0);
        }
    }


    @Override
    public void onRefresh()
    {
        loadItems(false);
    }


    @Override
    public void onLoadNextItems()
    {
        loadItems(true);
    }


    private void loadItems(final boolean loadMore)
    {
        // A refresh sends offset 0 and no date bound; load-more sends the current item count and
        // maximumDate. For example, after 30 rows the next request has offset 30, size 30.
        final PaginationModel pagination = new PaginationModel(loadMore ? adapter.getItemCount() : 0, adapter.getPageSize(), loadMore ? maximumDate : Long.MAX_VALUE);
        // The untrimmed search box text is sent as the name filter.
        pagination.setName(getBinding().txtSearch.getText().toString());

        // The full-frame loader shows when the list is empty or an error is on screen; otherwise
        // the swipe spinner shows, so only one indicator is active.
        getBinding().errorView.setLoading(adapter.getItemCount() == 0 || getBinding().errorView.isErrorShown());
        getBinding().swipeRefresh.setRefreshing(!getBinding().errorView.isLoading());
        // Add and search stay disabled until onGroupsLoaded or onError re-enables them, so the
        // search text cannot change mid-request.
        getBinding().fabAdd.setEnabled(false);

        getBinding().txtSearch.setEnabled(false);

        // Only the newest request may update the list.
        RequestManager.cancel(request);
        RequestManager.add(request = new JsonRequest<>(this, Request.Method.POST, url, "getGroups", pagination, new JsonRequest.ResponseListener()
        {
            @Override
            public Object parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError
            {
                final ApiResponse.PageData pageData = new ApiResponse(response).getPageData();

                final ArrayList<GroupModel> newGroups = new ArrayList<>(pageData.getRows().length());

                // Starts at 0 when unbounded, else at the sent date, and rises to the largest
                // dateUpdated in the rows. Rows dated 100 and 250 give 250; a load-more sent with
                // 250 whose rows are dated 120 keeps 250.
                long latestDateUpdated = pagination.getDate() == Long.MAX_VALUE ? 0 : pagination.getDate();


                for(int i = 0;i < pageData.getRows().length();i++)
                {
                    final GroupModel newGroup = new GroupModel(pageData.getRows().optJSONObject(i));

                    if(latestDateUpdated < newGroup.getDateUpdated())
                    {
                        latestDateUpdated = newGroup.getDateUpdated();
                    }
                    newGroups.add(newGroup);
                }

                // Remember the newest update date for the next page request
                pagination.setDate(latestDateUpdated);

                return newGroups;
            }


            @Override
            public void onSuccess(JsonRequest request, Object result)
            {
                // result is the list built by parseResponse.
                this.onGroupsLoaded(request, (ArrayList<GroupModel>)result);
            }


            public void onGroupsLoaded(JsonRequest<ArrayList<GroupModel>> request, ArrayList<GroupModel> newGroups)
            {
                // A result of 0 means no rows were seen on an unbounded request, so the bound
                // resets to Long.MAX_VALUE.
                maximumDate = pagination.getDate() == 0 ? Long.MAX_VALUE : pagination.getDate();


                // The search box was disabled during the request, so this equals the text the
                // request used.
                previousSearch = getBinding().txtSearch.getText().toString().trim();

                getBinding().swipeRefresh.setRefreshing(false);
                getBinding().fabAdd.setEnabled(true);
                getBinding().errorView.hideAll();

                getBinding().txtSearch.setEnabled(true);

                adapter.updateItems(newGroups, loadMore);
            }


            @Override
            public void onError(JsonRequest request, VolleyError error)
            {
                App.logError(request.getLogTag(), error, true);

                getBinding().swipeRefresh.setRefreshing(false);
                getBinding().fabAdd.setEnabled(true);
                getBinding().txtSearch.setEnabled(true);

                // A failed next page keeps the current list, shows a Snackbar and sets the
                // load-more listener again. A failed refresh instead shows the error frame, whose
                // retry calls onRefresh.
                if(loadMore)
                {
                    Snackbar.make(getBinding().getRoot(), App.getErrorMessage(error), Snackbar.LENGTH_SHORT).show();
                    adapter.setLoadMoreListener(GroupTabFragment.this);
                    getBinding().errorView.hideAll();
                }else
                {
                    getBinding().errorView.showError(App.getErrorMessage(error));
                }
            }
        }));

    }


    @Override
    public void onModelSelected(int position, GroupModel model)
    {
        // Opens the group detail with the group as an extra keyed by its simple class name.
        startActivityForResult(new Intent(getContext(), GroupDetailActivity.class).putExtra(GroupModel.class.getSimpleName(), model), 0);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        final String search = s.toString().trim();

        // Only text of at least 4 characters after trimming schedules a search; clearing the box
        // does not reload.
        if(search.length() > 3)
        {
            // Search again once typing pauses for a second
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Skips the search if the view is gone, a swipe refresh is running, or the
                    // text matches the last loaded search ignoring case.
                    if(!isDestroyed() && !getBinding().swipeRefresh.isRefreshing() && !search.equalsIgnoreCase(previousSearch))
                    {
                        loadItems(false);
                    }
                }
            }, 1000);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Refreshes only on RESULT_OK and not while a refresh is already running.
        if(resultCode == Activity.RESULT_OK && !getBinding().swipeRefresh.isRefreshing())
        {
            onRefresh();
        }
    }


    @Override
    public void onStop()
    {
        // Pairs with the registration in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    @Override
    protected int getLayoutResource()
    {
        return R.layout.fragment_tab_timeline;
    }


    @Override
    public int getLayoutResource(int viewType, GroupModel model)
    {
        // Every item uses the same layout, whatever its view type.
        return R.layout.item_group;
    }


    /**
     * Binds one GroupModel to an item_group row and reports taps on it to the fragment.
     */
    static class ViewHolder extends RecyclerListAdapter.BaseViewHolder<GroupItemBinding, GroupModel>
    {

        private final OnModelSelectedListener<GroupModel> listener;


        ViewHolder(ViewDataBinding binding, OnModelSelectedListener<GroupModel> listener)
        {
            super(binding);
            this.listener = listener;
        }


        @SuppressWarnings("unchecked")
        @Override
        public void onCommandExecuted(View view)
        {
            // Reports the row's current adapter position together with its bound group.
            listener.onModelSelected(getAdapterPosition(), getModel());
        }


        @Override
        protected void bindModel(GroupItemBinding binding, GroupModel model)
        {
            binding.setGroup(model);
        }


        @Override
        protected void onBindView(GroupItemBinding binding)
        {
            binding.setCommand(this);
        }
    }
}
