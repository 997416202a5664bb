/*
 * Base screen for picking several items from a list that a subclass loads, with a text box that
 * filters that list locally. The subclass fetches data in loadItems and brackets the fetch with
 * updateRefreshState and finishLoading. It hands the list to setItems, which keeps it as the full
 * list and shows it through applyResults. Typed text is debounced on a Handler and then matched
 * against that full list, and each row tap toggles the item's selected flag and its place in
 * selectedItems. Going back returns the selection to the caller when it is not empty, starting
 * from any selection passed in with the launching intent.
 */
package id.code.onta.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import id.code.commons.android.activity.BindingActivity;
import id.code.commons.android.adapter.RecyclerListAdapter;
import id.code.commons.android.model.Model;
import id.code.commons.android.model.OnModelSelectedListener;
import id.code.commons.android.util.CollectionUtils;
import id.code.commons.android.util.StringUtils;
import id.code.commons.android.util.ViewUtils;
import id.code.commons.android.view.FrameErrorView;
import id.code.onta.android.R;
import id.code.onta.android.binding.SearchListBinding3;
import id.code.onta.android.binding.SelectableItemBinding;
import id.code.onta.android.model.SelectableModel;

import java.util.ArrayList;

/**
 * M items carry their own selected flag, and a tap toggles both that flag and the item's entry in
 * selectedItems, so the list and the returned result stay in step.
 */
public abstract class SearchActivity<M extends SelectableModel> extends BindingActivity<SearchListBinding3>
        implements SwipeRefreshLayout.OnRefreshListener, RecyclerListAdapter.ItemBinder, OnModelSelectedListener, FrameErrorView.RetryListener {

    /**
     * Subclass hook that fetches the data; it is called from onViewReady, onRefresh and
     * onErrorRetry, and the list only fills once it leads to setItems.
     */
    protected abstract void loadItems();

    private RecyclerListAdapter<SearchItemHolder<M>, M> adapter;
    /**
     * Full unfiltered list from the last setItems; filterItems always searches this, not the
     * subset currently shown.
     */
    private ArrayList<M> allItems;
    /**
     * True until the first applyResults; decides whether an error retry reloads data or only
     * reruns the local search.
     */
    private boolean remoteMode = true;
    /**
     * Created with the activity, so posted runnables run on the main thread; used both for the
     * search debounce and for deferring adapter updates.
     */
    private Handler handler = new Handler();
    /**
     * Current selection, seeded from the intent; this is what onBackPressed returns.
     */
    private ArrayList<M> selectedItems;
    /**
     * Query of the last applied result, null after setItems; compared with currentQuery to avoid
     * rerunning the same search.
     */
    private String appliedQuery;
    /**
     * Latest lowercased input text, set by the watcher and normalized (trimmed, blank to empty) by
     * filterItems.
     */
    private String currentQuery;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_search;
    }

    @Override
    public void onViewReady(Bundle savedInstanceState) {
        // The activity handles the clicks declared in the layout, which arrive in
        // onCommandExecuted.
        super.getBinding().setCommandHandler(this);
        super.setDisplayHomeAsUpEnabled(true);

        super.getBinding().swipeRefresh.setOnRefreshListener(this);
        super.getBinding().recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new RecyclerListAdapter<>(this);
        super.getBinding().recyclerView.setAdapter(adapter);
        super.getBinding().searchInput.addTextChangedListener(searchWatcher);
        super.getBinding().errorView.setOnErrorRetryListener(this);

        String title = super.getIntent().getStringExtra("extra.title");
        if (!StringUtils.isBlank(title)) {
            super.setTitle(title);
        }

        selectedItems = super.getIntent().getParcelableArrayListExtra("extra.initial.result");
        // An absent extra yields null, so an empty list is substituted; later code calls size()
        // and contains() on it without checks.
        selectedItems = selectedItems != null ? selectedItems : new ArrayList<M>();
        loadItems();
    }

    /**
     * The adapter calls these untyped ItemBinder methods; they cast and delegate to the typed
     * hooks further down, which subclasses can override.
     */
    @Override
    public int getLayoutResource(int i, Object item) {
        return getItemLayout(i, (M) item);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder v, int i, Object item) {
        bindItemHolder((SearchItemHolder<M>) v, i, (M) item);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewDataBinding binding, int viewType) {
        return createItemHolder(binding, viewType);
    }

    @Override
    public void onModelSelected(int adapterPosition, Model model) {
        M m = (M) model;
        toggleSelection(adapterPosition, m);
    }

    /**
     * Flips the model's flag and keeps selectedItems in step; remove relies on equals, and the
     * contains check stops a model from being listed twice.
     */
    public void toggleSelection(int adapterPosition, M selectable) {
        if (selectable.isSelected()) {
            selectedItems.remove(selectable);
            selectable.setSelected(false);
        } else {
            selectable.setSelected(true);
            if (!selectedItems.contains(selectable)) {
                selectedItems.add(selectable);
            }
        }
    }

    protected final void updateRefreshState() {
        // The full-frame loader shows when the list is empty or an error is on screen; otherwise
        // only the swipe spinner runs, since it is set to the opposite of that loader.
        super.getBinding().errorView.setLoading(adapter.getItemCount() == 0 || super.getBinding().errorView.isErrorShown());
        super.getBinding().swipeRefresh.setRefreshing(!super.getBinding().errorView.isLoading());
        // Filtering is blocked while data loads, until finishLoading enables both controls again.
        super.getBinding().filterView.setEnabled(false);
        super.getBinding().searchInput.setEnabled(false);
    }

    /**
     * errorView here is a message: null hides every error and loading frame, and any other value
     * is shown as the error text.
     */
    protected final void finishLoading(String errorView) {
        super.getBinding().swipeRefresh.setRefreshing(false);
        super.getBinding().filterView.setEnabled(true);
        super.getBinding().searchInput.setEnabled(true);
        if (errorView != null) {
            super.getBinding().errorView.showError(errorView);
        } else {
            super.getBinding().errorView.hideAll();
        }
    }

    /**
     * Shows results and, when usePending is true, swaps each selected entry for the matching
     * instance in results so the loaded rows appear ticked.
     */
    protected final void applyResults(String query, final ArrayList<M> results, boolean usePending) {
        this.appliedQuery = query;
        this.remoteMode = false;

        // For example, if the intent preselected an item with id 7 and results hold a new object
        // with id 7, selectedItems takes that new object and it is marked selected; entries with
        // no match stay as they were.
        if (usePending && !CollectionUtils.isEmpty(selectedItems) && !CollectionUtils.isEmpty(results)) {
            for (int i = 0; i < selectedItems.size(); i++) {
                SelectableModel selectable = selectedItems.get(i);
                for (int j = 0; j < results.size(); j++) {
                    SelectableModel selected = results.get(j);
                    if (isSameItem((M) selectable, (M) selected)) {
                        //noinspection unchecked
                        selectedItems.set(i, (M) selected);
                        selected.setSelected(true);
                        // Stops at the first match, so each selected entry is replaced at most
                        // once.
                        break;
                    }
                }
            }
        }

        // The adapter swap is posted to the handler, so it runs on the main thread after the
        // current call returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.replaceItems(results);
            }
        });
    }

    /**
     * Used only when pairing preselected entries with freshly loaded ones; override to match on
     * something other than the id.
     */
    protected boolean isSameItem(M oldItem, M newItem) {
        return oldItem.getId() == newItem.getId();
    }

    /**
     * Entry point for loaded data: replaces the full list and shows all of it, keeping preselected
     * items ticked.
     */
    protected final void setItems(ArrayList<M> items) {
        this.allItems = items;
        applyResults(null, items, true);
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // ignored
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // ignored
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Lowercased here because filterItems compares against lowercased item text but does
            // not lowercase the query itself.
            currentQuery = editable.toString().toLowerCase();
            // Each edit cancels the pending search and schedules a new one 500 ms later, so typing
            // "abc" quickly runs one search, 500 ms after the c.
            handler.removeCallbacks(searchRunnable);
            handler.postDelayed(searchRunnable, 500);
        }
    };

    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            runPendingSearch();
        }
    };

    private void runPendingSearch() {
        // Filters when nothing has been applied yet, when there is no current query, or when the
        // query differs from the applied one and no refresh is running; since && binds tighter
        // than ||, the refresh check applies only to that last case.
        if (appliedQuery == null
                || currentQuery == null
                || !appliedQuery.equalsIgnoreCase(currentQuery)
                && !super.getBinding().swipeRefresh.isRefreshing()) {
            filterItems(currentQuery);
        }
    }

    protected void clearSearch() {
        // The watcher is detached while the text is cleared, so clearing does not schedule a
        // search.
        super.getBinding().searchInput.removeTextChangedListener(searchWatcher);
        super.getBinding().searchInput.setText(null);
        super.getBinding().searchInput.addTextChangedListener(searchWatcher);
    }

    protected void filterItems(String query) {
        // Blank or null becomes the empty string, which keeps every item; otherwise surrounding
        // spaces are dropped, so " ab " searches for "ab".
        currentQuery = StringUtils.isBlank(query) ? "" : query.trim();
        query = currentQuery;
        // With no loaded list nothing is applied, though currentQuery still records the query.
        if (CollectionUtils.isEmpty(allItems)) {
            return;
        }

        ArrayList<M> filtered = new ArrayList<>(allItems.size());
        for (M o : allItems) {
            if (query != null && query.length() == 0) {
                filtered.add(o);
                continue;
            }

            // A non-empty query drops null items and items whose toString is null; matching is a
            // substring test on the lowercased toString.
            if (o != null && o.toString() != null) {
                String search = o.toString().toLowerCase();
                if (search.contains(query)) {
                    filtered.add(o);
                    continue;
                }
            }
        }
        // Passed with usePending false, so filtering does not re-match the selection against the
        // shown items.
        applyResults(query, filtered, false);
    }

    @Override
    public void onCommandExecuted(View view) {
        // Tapping the search area focuses the input and opens the keyboard; the search button
        // cancels the debounce and filters at once with the lowercased text.
        if (view.getId() == R.id.layoutSearch) {
            super.getBinding().searchInput.requestFocus();
            ViewUtils.showKeyboard(super.getBinding().searchInput);
        } else if (view.getId() == R.id.btnSearch) {
            handler.removeCallbacks(searchRunnable);
            filterItems(super.getBinding().searchInput.getText().toString().toLowerCase());
        }
    }

    @Override
    public void onRefresh() {
        loadItems();
    }

    @Override
    public final void onErrorRetry() {
        // Before any result has been applied, a retry reloads data; after that it only reruns the
        // local search.
        if (remoteMode) {
            loadItems();
        } else {
            runPendingSearch();
        }
    }

    @Override
    public void onBackPressed() {
        // Only a non-empty selection sets a result; otherwise the caller gets the activity's
        // default result.
        if (selectedItems.size() > 0) {
            super.setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra.search.result.multiple", selectedItems));
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the save action, ends the screen through onBackPressed, so the
        // selection is returned.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Overridable hooks for the row holder, binding and layout; the defaults give every row the
     * same layout and one holder type.
     */
    public SearchItemHolder<M> createItemHolder(ViewDataBinding binding, int viewType) {
        return new SearchItemHolder<>(binding, this);
    }

    public void bindItemHolder(SearchItemHolder<M> holder, int position, M model) {
        holder.setModel(model);
    }

    public int getItemLayout(int position, M model) {
        return R.layout.item_search;
    }

    /**
     * Row holder that reports taps to its listener with its adapter position and bound model; the
     * activity passes itself as that listener.
     */
    static class SearchItemHolder<MD extends SelectableModel> extends RecyclerListAdapter.BaseViewHolder<SelectableItemBinding, MD> {

        private final OnModelSelectedListener<MD> listener;

        SearchItemHolder(ViewDataBinding binding, OnModelSelectedListener<MD> listener) {
            super(binding);
            this.listener = listener;
        }

        @Override
        public void onCommandExecuted(View view) {
            listener.onModelSelected(super.getAdapterPosition(), super.getModel());
        }

        @Override
        protected void bindModel(SelectableItemBinding viewBinding, MD model) {
            viewBinding.setSelectable(model);
            // Bindings are applied immediately rather than on the next scheduled pass, so a
            // recycled row does not briefly show its previous model.
            viewBinding.executePendingBindings();
        }

        @Override
        protected void onBindView(SelectableItemBinding viewBinding) {
            // The holder handles the row's click command and routes it to onCommandExecuted above.
            viewBinding.setCommand(this);
        }
    }

}
