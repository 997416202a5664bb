/*
 * Binds travelling-information detail rows for RecyclerListAdapter. The adapter asks for the row
 * layout, gets holders that carry the activity's click listener, and hands each holder its model
 * to bind. Clicks declared in the row layout reach the holder as commands and are forwarded as
 * website or location clicks with the row position.
 */
package id.code.onta.android.activity.youneed;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bumptech.glide.Glide;

import id.code.commons.android.adapter.RecyclerListAdapter;
import id.code.onta.android.R;
import id.code.onta.android.binding.YouNeedDetailBinding;
import id.code.onta.android.model.youneed.YouNeedDetailModel;

public class YouNeedDetailViewFactory implements RecyclerListAdapter.ItemBinder {

	private ItemClickListener listener;

	public interface ItemClickListener {
		void onWebsiteClick(int position, YouNeedDetailModel detailModel);

		void onLocationClick(int position, YouNeedDetailModel detailModel);
	}

	public YouNeedDetailViewFactory(ItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public RecyclerListAdapter.BaseViewHolder createViewHolder(ViewDataBinding binding, int viewType) {
		return new DetailViewHolder(binding, listener);
	}

	@Override
	public void bindViewHolder(RecyclerView.ViewHolder holder, int position, Object item) {
		RecyclerListAdapter.BaseViewHolder h = (RecyclerListAdapter.BaseViewHolder) holder;
		YouNeedDetailModel model = (YouNeedDetailModel) item;
		h.setModel(model);
	}

	@Override
	public int getLayoutResource(int viewType, Object item) {
		return R.layout.item_you_need_detail;
	}

	private static final class DetailViewHolder
			extends RecyclerListAdapter.BaseViewHolder<YouNeedDetailBinding, YouNeedDetailModel> {

		private final ItemClickListener listener;

		DetailViewHolder(ViewDataBinding binding, ItemClickListener listener) {
			super(binding);
			this.listener = listener;
		}

		@Override
		protected void onBindView(YouNeedDetailBinding binding) {
			// Registering the holder as the binding's command handler is what routes layout clicks
			// to onCommandExecuted.
			binding.setCommandHandler(this);
		}

		@Override
		protected void bindModel(YouNeedDetailBinding binding, YouNeedDetailModel model) {
			binding.setYouNeedDetail(model);

			Glide.with(getContext()).load(model.getIconPath()).into(binding.logoImage);

			// Forces the bound values to apply now instead of on the next frame, so a recycled row
			// does not briefly show the previous model.
			binding.executePendingBindings();
		}

		@Override
		public void onCommandExecuted(View view) {
			if (view.getId() == R.id.imgWebsiteUrl) {
				listener.onWebsiteClick(getAdapterPosition(), getModel());
			} else if (view.getId() == R.id.imgLocationUrl) {
				listener.onLocationClick(getAdapterPosition(), getModel());
			} else {
				listener.onWebsiteClick(getAdapterPosition(), getModel());
			}

		}
	}

}
