/*
 * Builds a RecyclerView adapter from a single data-binding layout, so callers do not have to write
 * an ItemBinder. The inner binder makes a SelectableHolder for each inflated binding and calls
 * BindingListener.onCreate once per holder. On each bind it sets the model and then calls
 * BindingListener.onBind. When a holder's command fires, it reports its adapter position and model
 * to the OnModelSelectedListener.
 */
package id.code.commons.android.adapter;

import android.databinding.ViewDataBinding;
import android.view.View;

import id.code.commons.android.model.Model;
import id.code.commons.android.model.OnModelSelectedListener;

@SuppressWarnings("unused")
public class BindingListAdapter<V extends ViewDataBinding, M extends Model> extends RecyclerListAdapter<BindingListAdapter.SelectableHolder, M>
{
    private final OnModelSelectedListener<M> selectionListener;
    private final int layoutResource;
    private final BindingListener<V, M> listener;

    public BindingListAdapter(int layoutResource, BindingListener<V, M> listener, OnModelSelectedListener<M> selectionListener)
    {
        // Field initializers run after super() and before the rest of this body, so
        // holderCallbacks is already assigned here even though it is declared below.
        super.setItemFactory(holderCallbacks);
        this.layoutResource = layoutResource;
        this.selectionListener = selectionListener;
        this.listener = listener;
    }

    /**
     * The anonymous binder reads layoutResource, selectionListener and listener when it is called,
     * not when it is built, so their assignment after setItemFactory is fine.
     */
    private final RecyclerListAdapter.ItemBinder<SelectableHolder, M> holderCallbacks = new ItemBinder<SelectableHolder, M>()
    {
        @Override
        public int getLayoutResource(int position, M model)
        {
            return resolveLayout(position, model);
        }

        public int resolveLayout(int position, M model)
        {
            // Every position returns the same layout id, so the base adapter sees a single view
            // type.
            return layoutResource;
        }

        @Override
        public void bindViewHolder(SelectableHolder viewHolder, int position, M model)
        {
            bindItem(viewHolder, position, model);
        }

        @Override
        public SelectableHolder createViewHolder(ViewDataBinding binding, int layoutResource)
        {
            return createItem(binding, layoutResource);
        }

        public void bindItem(SelectableHolder viewHolder, int position, M model)
        {
            // setModel runs bindModel and executePendingBindings first, so onBind sees views that
            // already show the new model.
            viewHolder.setModel(model);
            listener.onBind(viewHolder);
        }

        public SelectableHolder createItem(ViewDataBinding binding, int layoutResource)
        {
            SelectableHolder holder = new SelectableHolder(binding, selectionListener);
            listener.onCreate(holder);
            return holder;
        }
    };

    public static class SelectableHolder<V extends ViewDataBinding, M extends Model> extends BaseViewHolder<V, M>
    {
        private final OnModelSelectedListener<M> selectionListener;

        public SelectableHolder(V binding, OnModelSelectedListener<M> selectionListener)
        {
            super(binding);
            this.selectionListener = selectionListener;
        }

        @Override
        public void onCommandExecuted(View v)
        {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is no
            // longer bound to a valid position, so listeners should check for it.
            selectionListener.onModelSelected(super.getAdapterPosition(), super.getModel());
        }

        @Override
        protected void onBindView(V binding)
        {
            super.onBindView(binding);
        }
    }

    /**
     * onCreate runs once per created holder, which suits setting click handlers; onBind runs on
     * every rebind, with the model already set.
     */
    public interface BindingListener<V extends ViewDataBinding, M extends Model>
    {
        void onCreate(SelectableHolder<V, M> holder);
        void onBind(SelectableHolder<V, M> holder);
    }
}
