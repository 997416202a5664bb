package id.code.onta.android.activity.map;

import android.databinding.ViewDataBinding;
import android.view.View;

import id.code.commons.android.adapter.RecyclerListAdapter;
import id.code.commons.android.model.OnModelSelectedListener;
import id.code.onta.android.R;
import id.code.onta.android.binding.UserGroupItemBinding;
import id.code.onta.android.model.map.UserGroupModel;

/**
 * Rows of the map's group filter. A tap on a row hands its position and group to the listener.
 */
public class UserGroupAdapter
        implements RecyclerListAdapter.ItemBinder<RecyclerListAdapter.BaseViewHolder, UserGroupModel> {

    private final OnModelSelectedListener listener;

    public UserGroupAdapter(OnModelSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerListAdapter.BaseViewHolder createViewHolder(ViewDataBinding binding, int layoutResource) {
        return new GroupViewHolder(binding, listener);
    }

    @Override
    public void bindViewHolder(RecyclerListAdapter.BaseViewHolder viewHolder, int position, UserGroupModel model) {
        viewHolder.setModel(model);
    }

    @Override
    public int getLayoutResource(int position, UserGroupModel model) {
        return R.layout.item_user_group;
    }

    private static final class GroupViewHolder
            extends RecyclerListAdapter.BaseViewHolder<UserGroupItemBinding, UserGroupModel> {

        private final OnModelSelectedListener listener;

        GroupViewHolder(ViewDataBinding binding, OnModelSelectedListener listener) {
            super(binding);
            this.listener = listener;
        }

        @Override
        protected void onBindView(UserGroupItemBinding binding) {
            // The holder is the command, so a tap on the row reaches onCommandExecuted.
            binding.setCommand(this);
        }

        @Override
        protected void bindModel(UserGroupItemBinding binding, UserGroupModel model) {
            binding.setGroup(model);
        }

        @Override
        public void onCommandExecuted(View v) {
            listener.onModelSelected(getAdapterPosition(), getModel());
        }
    }
}
