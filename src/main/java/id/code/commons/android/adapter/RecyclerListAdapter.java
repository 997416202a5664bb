/*
 * Lists models in a RecyclerView and hands view type, holder creation and binding to an
 * ItemBinder. The binder's layout resource id doubles as the view type, so onCreateViewHolder
 * inflates that id with DataBindingUtil. BaseViewHolder keeps the binding and the current model,
 * and in read-only mode it hides and locks the icon fields. Paging relies on the loadEnabled flag:
 * a bind within four rows of the end clears it and calls LoadMoreListener. The add and replace
 * methods set it again based on pageSize.
 */
package id.code.commons.android.adapter;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import id.code.commons.android.CommandHandler;
import id.code.commons.android.util.CollectionUtils;
import id.code.commons.android.view.ValidatedField;

public class RecyclerListAdapter<V extends RecyclerView.ViewHolder, M> extends RecyclerView.Adapter<V>
{
    /**
     * Lets subclasses build first and supply the binder later through setItemFactory.
     */
    protected RecyclerListAdapter()
    {}

    public interface ItemBinder<VH extends RecyclerView.ViewHolder, MD>
    {
        VH createViewHolder(ViewDataBinding binding, int layoutResource);
        void bindViewHolder(VH viewHolder, int position, MD model);
        /**
         * The returned id is used both as the view type and as the layout inflated for that type.
         */
        int getLayoutResource(int position, MD model);
    }

    public static class BaseViewHolder<B extends ViewDataBinding, MD> extends RecyclerView.ViewHolder
            implements CommandHandler
    {
        private B binding;
        private MD model;
        private boolean readOnly;
        private Context context;

        public BaseViewHolder(ViewDataBinding binding)
        {
            this(binding, false);
        }

        public BaseViewHolder(ViewDataBinding binding, boolean readonly)
        {
            super(binding.getRoot());
            this.readOnly = readonly;
            this.context = binding.getRoot().getContext();
            this.binding = (B) binding;
            // This runs from the constructor, so fields declared in a subclass are not yet
            // initialized when onBindView is called. In SelectableHolder, for example,
            // selectionListener is still null at that point.
            setupIcons((B) binding);
        }

        public Context getContext()
        {
            return context;
        }

        public final boolean isReadOnly()
        {
            return readOnly;
        }

        public final void setModel(MD model)
        {
            this.model = model;
            B binding = this.binding;
            bindModel(binding, model);
            // Applies pending binding changes right away instead of on the next frame, so the row
            // is correct when it is shown.
            binding.executePendingBindings();
        }

        public B getBinding()
        {
            return binding;
        }

        public MD getModel()
        {
            return model;
        }

        private void setupIcons(B binding)
        {
            ValidatedField[] icons = getIconViews(binding);
            // Icons are changed only in read-only mode; a null or empty array from getIconViews is
            // skipped.
            if (readOnly)
                if (!CollectionUtils.isEmpty(icons))
                    for (ValidatedField icon : icons)
                    {
                        icon.setIconVisible(false);
                        icon.setReadOnly(true);
                    }

            onBindView(binding);
        }

        protected void onBindView(B binding)
        {

        }

        protected void bindModel(B binding, MD model)
        {

        }

        public ValidatedField[] getIconViews(B binding)
        {
            return null;
        }

        @Override
        public void onCommandExecuted(View v)
        {

        }
    }

    private ArrayList<M> items;
    private ItemBinder<V, M> itemFactory;
    private int pageSize;
    private boolean loadEnabled;
    private Handler handler;
    private LoadMoreListener loadMoreListener;

    public RecyclerListAdapter(ItemBinder<V, M> itemFactory)
    {
        this.itemFactory = itemFactory;
    }

    public RecyclerListAdapter(ItemBinder<V, M> itemFactory, M[] items)
    {
        this(itemFactory, new ArrayList<M>(Arrays.asList(items)));
    }

    public RecyclerListAdapter(ItemBinder<V, M> itemFactory, ArrayList<M> items)
    {
        this(itemFactory);
        this.items = items;
    }

    @Override
    public V onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // viewType is the layout id from getItemViewType, so each distinct layout gets its own
        // holder pool.
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), viewType, parent, false);
        return itemFactory.createViewHolder(binding, viewType);
    }

    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    protected void setItemFactory(ItemBinder<V, M> itemFactory)
    {
        this.itemFactory = itemFactory;
    }

    @Override
    public int getItemViewType(int position)
    {
        return itemFactory.getLayoutResource(position, items.get(position));
    }

    @Override
    public int getItemCount()
    {
        return items == null ? 0 : items.size();
    }

    public int getPageSize()
    {
        return pageSize;
    }

    @Override
    public void onBindViewHolder(V holder, int position)
    {
        itemFactory.bindViewHolder(holder, position, items.get(position));

        // Request the next page once binding gets close to the end of the list
        if (loadMoreListener != null && loadEnabled)
        {
            // With 20 items, binding position 16 (16 + 4 = 20) triggers a request. Clearing the
            // flag first keeps binds of the last few rows from requesting the same page again
            // before new items arrive.
            if ((position + 4) >= getItemCount())
            {
                disableLoadMore();
                loadMoreListener.onLoadNextItems();
            }
        }
    }

    public M getItem(int position)
    {
        return items.get(position);
    }

    public ArrayList<M> getItems()
    {
        return items;
    }

    public void replaceItems(ArrayList<M> items)
    {
        this.items = items;
        super.notifyDataSetChanged();

        // With pageSize 20, a list of 15 counts as the last page and stops paging. With the
        // default pageSize 0, any non-empty list keeps paging on.
        if (items.size() == 0 || items.size() < pageSize)
            disableLoadMore();
        else
            enableLoadMore();
    }

    public void updateItems(ArrayList<M> items, boolean append)
    {
        // Appending needs an existing list; when none is set yet, the new list becomes the
        // content.
        if (this.items != null && append)
            appendItems(items);
        else
            replaceItems(items);
    }

    public void insertItem(int position, M item)
    {
        items.add(position, item);
        super.notifyItemInserted(position);
        // Unlike the bulk methods, a single insert re-enables loading whatever the page size.
        enableLoadMore();
    }

    public void appendItems(Collection<M> items)
    {
        // An empty page returns with loading still disabled from the last trigger, which ends
        // paging.
        if (items.size() == 0)
            return;

        // The inserted range starts at the old size: 30 existing plus 10 new notifies positions 30
        // to 39.
        int position = this.items.size();
        this.items.addAll(items);

        super.notifyItemRangeInserted(position, items.size());

        // A page shorter than pageSize leaves loading disabled, so the listener is not called
        // again.
        if (items.size() >= pageSize)
            enableLoadMore();
    }

    public void insertItems(int position, Collection<M> items)
    {
        if (items.size() == 0)
            return;

        this.items.addAll(position, items);
        super.notifyItemRangeInserted(position, items.size());

        if (items.size() >= pageSize)
            enableLoadMore();
    }

    public void addItem(M item)
    {
        items.add(item);
        // addItem, updateItem and removeItem leave the load flag unchanged.
        super.notifyItemInserted(items.size() - 1);
    }

    public void updateItem(int position, M item)
    {
        items.set(position, item);
        super.notifyItemChanged(position);
    }

    public void removeItem(int position)
    {
        items.remove(position);
        super.notifyItemRemoved(position);
    }

    public void setLoadMoreListener(LoadMoreListener listener)
    {
        // A Handler is created only on the first call and is bound to the calling thread's Looper.
        Handler h = handler != null ? handler : new Handler();
        handler = h;
        this.loadMoreListener = listener;
        // Loading starts enabled, so the first bind near the end of the list can request the next
        // page.
        enableLoadMore();
    }

    public void configureLoadMore(LoadMoreListener listener, int pageSize)
    {
        setLoadMoreListener(listener);
        // The order does not matter, because enableLoadMore does not read pageSize.
        this.pageSize = pageSize;
    }

    private void disableLoadMore()
    {
        loadEnabled = false;
    }

    private void enableLoadMore()
    {
        loadEnabled = true;
    }

    public interface LoadMoreListener
    {
        void onLoadNextItems();
    }
}
