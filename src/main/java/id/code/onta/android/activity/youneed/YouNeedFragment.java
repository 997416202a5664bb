/*
 * Shows the grid of travelling-information categories inside a tab and opens YouNeedActivity for
 * the tapped category. The fragment keeps its binding and adapter when its view is recreated, so
 * the setup in onActivityCreated and onViewReady runs only the first time. Categories are not
 * fetched on creation. While started, the fragment listens on the default EventBus for a
 * MenuTitleModel, and the first one whose id matches this tab's menu triggers loadCategories. A
 * 401 response turns the error view's button into a login action, and other failures show a retry
 * button.
 */
package id.code.onta.android.activity.youneed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import id.code.commons.android.activity.BindingFragment;
import id.code.commons.android.adapter.RecyclerListAdapter;
import id.code.commons.android.model.OnModelSelectedListener;
import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.view.FrameErrorView;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.activity.TabFragment;
import id.code.onta.android.activity.home.MainActivity;
import id.code.onta.android.binding.RecyclerErrorBinding;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.MenuTitleModel;
import id.code.onta.android.model.youneed.YouNeedModel;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouNeedFragment extends BindingFragment<RecyclerErrorBinding>
		implements OnModelSelectedListener<YouNeedModel>, FrameErrorView.RetryListener, TabFragment {

	private RecyclerListAdapter<RecyclerListAdapter.BaseViewHolder, YouNeedModel> adapter;
	private GridLayoutManager layoutManager;
	private MenuTitleModel menu;

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_you_need;
	}

	@Override
	public void onModelSelected(int position, YouNeedModel model) {
		// The model is passed under its simple class name, the same key YouNeedActivity reads it
		// back with.
		startActivity(new Intent(getContext(), YouNeedActivity.class)
				.putExtra(YouNeedModel.class.getSimpleName(), model));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Returning the existing root keeps the already populated grid when the view is requested
		// again, instead of inflating a new layout.
		if(super.getBinding() != null)
			return super.getBinding().getRoot();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The menu is read only on first creation; later passes keep the value already stored.
		if(adapter != null) return;
		Bundle args = super.getSafeArguments();
		menu = args.getParcelable(MenuTitleModel.class.getSimpleName());
	}

	@Override
	public void onViewReady(Bundle savedInstanceState) {
		// Guards against rewiring the grid, since a new adapter would start empty and lose the
		// loaded items.
		if(adapter != null) return;

		// Three columns per row.
		layoutManager = new GridLayoutManager(super.getContext(), 3);
		getBinding().recyclerView.setLayoutManager(layoutManager);
		getBinding().recyclerView.setAdapter(adapter = new RecyclerListAdapter<>(new YouNeedViewFactory(this)));
		getBinding().errorView.setOnErrorRetryListener(this);
		super.getBinding().setHandler(this);
	}

	@Override
	public void onErrorRetry() {
		loadCategories();
	}

	private void loadCategories() {
		// The error view's loader is shown on every load, because this grid has no separate swipe
		// spinner.
		getBinding().errorView.setLoading(true);

		JsonRequest<ArrayList<YouNeedModel>> request =
				new JsonRequest<>(this, Request.Method.GET,
						"https://api.travelguide.example/app/api/mobile/v1/travelling_info_categories",
						"you_need", new JsonRequest
						.ResponseListener<ArrayList<YouNeedModel>>() {
							@Override
							public ArrayList<YouNeedModel> parseResponse(
									JsonRequest<ArrayList<YouNeedModel>> request,
									JSONObject response) throws JSONException, VolleyError {
								JSONArray array = new ApiResponse(response).getDataArray();

								ArrayList<YouNeedModel> models =
										new ArrayList<>(array.length());
								for(int i = 0, length = array.length(); i < length; i++)
									models.add(new YouNeedModel(array.optJSONObject(i)));
								return models;
							}

							@Override
							public void onSuccess(
									JsonRequest<ArrayList<YouNeedModel>> request,
									ArrayList<YouNeedModel> models) {
								getBinding().errorView.hideAll();
								adapter.replaceItems(models);
							}

							@Override
							public void onError(
									JsonRequest<ArrayList<YouNeedModel>> request,
									VolleyError error) {
								// A null networkResponse means no HTTP reply arrived, so it is
								// handled like any non-401 error.
								if (error.networkResponse != null) {
									// Unauthorized: turn the retry button into a login button
									if (error.networkResponse.statusCode == 401) {
										changeOnRetryPage(true, "Please Login", true);
									} else {
										// Resets the button to retry in case an earlier 401
										// switched it to login.
										changeOnRetryPage(false, "", false);
										App.logError(request.getLogTag(), error, false);
										getBinding().errorView.showError(App.getErrorMessage(error));
									}
								} else {
									changeOnRetryPage(false, "", false);
									App.logError(request.getLogTag(), error, false);
									getBinding().errorView.showError(App.getErrorMessage(error));
								}
							}
						});
		RequestManager.add(request);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFragmentSelected(MenuTitleModel selectedMenu) {
		// Only the first matching selection loads. Unregistering stops further events here, and
		// the flag keeps selections received after later onStart registrations from loading again.
		if(!fragmentSelectedOnce && selectedMenu.getId() == menu.getId()) {
			EventBus.getDefault().unregister(this);
			fragmentSelectedOnce = true;
			loadCategories();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration follows the started lifecycle, so selection events posted while the
		// fragment is stopped are not received.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	/**
	 * Set once the first matching selection has triggered a load; nothing resets it.
	 */
	private boolean fragmentSelectedOnce;

	@Override
	public boolean goToTop() {
		// When the first visible item is 0, true is returned and the back press is not consumed.
		// Otherwise the grid scrolls to the top, shows a hint and consumes the back press.
		if (layoutManager.findFirstVisibleItemPosition() == 0) return true;
		layoutManager.smoothScrollToPosition(getBinding().recyclerView, null, 0);
		Toast.makeText(getContext(),"Please click BACK again to exit",Toast.LENGTH_SHORT).show();
		return false;
	}

	/**
	 * Switches the error view between two buttons: a login button whose tap asks MainActivity,
	 * reached through the parent fragment, to load categories, and the normal retry button routed
	 * to onErrorRetry. It then shows msg and makes the view visible or gone according to
	 * isVisible.
	 */
	private void changeOnRetryPage(Boolean isLoginPageNeeded, String msg, Boolean isVisible) {
		if (isLoginPageNeeded) {
			getBinding().errorView.getButton().setText(R.string.login_no_space);
			FrameErrorView.RetryListener retryListener = new FrameErrorView.RetryListener() {
				@Override
				public void onErrorRetry() {
					((MainActivity) getParentFragment().getActivity()).loadCategories();
				}
			};
			getBinding().errorView.setOnErrorRetryListener(retryListener);
		} else {
			getBinding().errorView.getButton().setText(R.string.retry);
			getBinding().errorView.setOnErrorRetryListener(this);
		}
		getBinding().errorView.showError(msg);
		getBinding().errorView.setVisibility(isVisible?View.VISIBLE:View.GONE);
	}

}
