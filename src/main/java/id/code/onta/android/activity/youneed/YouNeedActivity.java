/*
 * Shows the detail entries of one travelling-information category in a pull-to-refresh list. The
 * category arrives as a parcelable extra, and its id and name seed the model sent with each POST
 * request. onViewReady wires the list, error view and swipe layout, then starts the first load.
 * Swipe refresh and the error view's retry both go through loadDetails, whose callbacks either
 * replace the adapter's items or show an error. Website and location taps come back through
 * ItemClickListener and open the link in an external viewer once a scheme is ensured.
 */
package id.code.onta.android.activity.youneed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import id.code.commons.android.activity.BindingActivity;
import id.code.commons.android.adapter.RecyclerListAdapter;
import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.view.FrameErrorView;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.binding.RefreshableListBinding;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.youneed.YouNeedDetailModel;
import id.code.onta.android.model.youneed.YouNeedModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouNeedActivity extends BindingActivity<RefreshableListBinding>
		implements SwipeRefreshLayout.OnRefreshListener, FrameErrorView.RetryListener,
		YouNeedDetailViewFactory.ItemClickListener {

	private RecyclerListAdapter<RecyclerListAdapter.BaseViewHolder, YouNeedDetailModel> adapter;
	private YouNeedDetailModel detailModel;

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_you_need;
	}

	@Override
	public void onViewReady(Bundle savedInstanceState) {
		super.onViewReady(savedInstanceState);

		super.setDisplayHomeAsUpEnabled(true);
		Bundle extras = super.getIntent().getExtras();
        // The class loader must be set before getParcelable so the bundle can unmarshal the
        // YouNeedModel class.
        extras.setClassLoader(YouNeedModel.class.getClassLoader());

		App.getInstance().getAnalytics().logEvent("travelling_information", null);

		YouNeedModel youNeedModel = extras.getParcelable(YouNeedModel.class.getSimpleName());
		// detailModel is built once here from the category id and name and passed with every load,
		// so each refresh asks for the same category.
		this.detailModel = new YouNeedDetailModel(youNeedModel.getId(), youNeedModel.getName());
		super.setTitle(youNeedModel.getName());

		getBinding().recyclerView.setLayoutManager(new LinearLayoutManager(this));
		getBinding().recyclerView.setAdapter(adapter = new RecyclerListAdapter<>(new YouNeedDetailViewFactory(this)));
		getBinding().errorView.setOnErrorRetryListener(this);
		getBinding().swipeRefresh.setOnRefreshListener(this);
		super.getBinding().setHandler(this);
		// Nothing is fetched until this call; the first load shows the full-screen loading state
		// because the adapter is still empty.
		onRefresh();
	}

	@Override
	public void onErrorRetry() {
		loadDetails();
	}

	@Override
	public void onRefresh() {
		loadDetails();
	}

	private void loadDetails() {
		// A full-screen loader is used only when there is nothing to show yet or an error is
		// already on screen; otherwise the swipe spinner is used. Example: on first open with 0
		// items the error view loads and the spinner stays off; a pull with 5 items listed and no
		// error shows the spinner instead.
		getBinding().errorView.setLoading(adapter.getItemCount() == 0 || getBinding().errorView
				.isErrorShown());
		getBinding().swipeRefresh.setRefreshing(!getBinding().errorView.isLoading());

		JsonRequest<ArrayList<YouNeedDetailModel>> request =
				new JsonRequest<>(this, Request.Method.POST,
						"https://api.travelguide.example/app/api/mobile/v1/travelling_info/categories",
						"you_need_detail", detailModel,
						new JsonRequest.ResponseListener<ArrayList<YouNeedDetailModel>>() {
							@Override
							public ArrayList<YouNeedDetailModel> parseResponse(
									JsonRequest<ArrayList<YouNeedDetailModel>> request, JSONObject
									response) throws JSONException, VolleyError {
								// Each element of the response's data array becomes one
								// YouNeedDetailModel, in response order.
								JSONArray array = new ApiResponse(response).getDataArray();

								ArrayList<YouNeedDetailModel> models = new ArrayList<>(array.length());
								for (int i = 0, length = array.length(); i < length; i++)
									models.add(new YouNeedDetailModel(array.optJSONObject(i)));
								return models;
							}

							@Override
							public void onSuccess(
									JsonRequest<ArrayList<YouNeedDetailModel>> request,
									ArrayList<YouNeedDetailModel> detailModels) {
								getBinding().swipeRefresh.setRefreshing(false);
								getBinding().errorView.hideAll();
								// The adapter is handed the full parsed list on each success.
								adapter.replaceItems(detailModels);
							}

							@Override
							public void onError(JsonRequest<ArrayList<YouNeedDetailModel>>
														request, VolleyError error) {
								App.logError("you_need_detail", error, false);
								// Both success and error clear the swipe spinner, so the list does
								// not stay in a refreshing state after a request ends.
								getBinding().swipeRefresh.setRefreshing(false);
								getBinding().errorView.showError(App.getErrorMessage(error));
							}
						});
		RequestManager.add(request);
	}

	@Override
	public void onWebsiteClick(int position, YouNeedDetailModel detailModel) {
		// Any exception from startActivity, such as no app being able to open the link, is printed
		// and the tap is ignored.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse
					(withScheme(detailModel.getWebsite()))));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLocationClick(int position, YouNeedDetailModel detailModel) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse
					(withScheme(detailModel.getLocationUrl()))));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String withScheme(String url) {
		if (!url.startsWith("http://") && !url.startsWith("https://"))
			url = "http://" + url;
		return url;
	}

}
