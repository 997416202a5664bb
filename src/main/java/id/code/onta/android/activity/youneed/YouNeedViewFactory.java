/*
 * Binds the category tiles for RecyclerListAdapter. Every item uses the same layout, holders keep
 * the listener passed in at construction, and bindViewHolder hands each holder its YouNeedModel. A
 * tap on any command view in a tile reports the tile's position and model to onModelSelected,
 * which in YouNeedFragment opens the detail screen.
 */
package id.code.onta.android.activity.youneed;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.Glide;

import id.code.commons.android.adapter.RecyclerListAdapter;
import id.code.commons.android.model.OnModelSelectedListener;
import id.code.onta.android.R;
import id.code.onta.android.binding.YouNeedBinding;
import id.code.onta.android.model.youneed.YouNeedModel;

public class YouNeedViewFactory implements RecyclerListAdapter.ItemBinder {

	private OnModelSelectedListener<YouNeedModel> listener;

	public YouNeedViewFactory(OnModelSelectedListener<YouNeedModel> listener) {
		this.listener = listener;
	}

	@Override
	public RecyclerListAdapter.BaseViewHolder createViewHolder(
			ViewDataBinding binding, int viewType) {
		return new ModelViewHolder(binding, listener);
	}

	@Override
	public void bindViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
		RecyclerListAdapter.BaseViewHolder h = (RecyclerListAdapter.BaseViewHolder) holder;
		YouNeedModel model = (YouNeedModel) item;
		h.setModel(model);
	}

	@Override
	public int getLayoutResource(int viewType, Object item) {
		return R.layout.item_you_need;
	}

	private static final class ModelViewHolder
			extends RecyclerListAdapter.BaseViewHolder<YouNeedBinding, YouNeedModel> {

		private final OnModelSelectedListener<YouNeedModel> listener;

		ModelViewHolder(ViewDataBinding binding, OnModelSelectedListener<YouNeedModel> listener) {
			super(binding);
			this.listener = listener;
		}

		@Override
		protected void onBindView(YouNeedBinding binding) {
			// Making the holder the command handler routes taps declared in the tile layout to
			// onCommandExecuted.
			binding.setCommandHandler(this);
		}

		@Override
		protected void bindModel(YouNeedBinding binding, YouNeedModel model) {
			binding.setYouNeed(model);

			// Glide loads the icon from the model's icon path; data binding does not set the icon.
			Glide.with(getContext()).load(model.getIconPath())
					.into(binding.icon);

			// Applies the bindings immediately so a recycled tile shows the new model at once.
			binding.executePendingBindings();
		}

		@Override
		public void onCommandExecuted(View view) {
			listener.onModelSelected(getAdapterPosition(), getModel());
		}
	}

}
