/*
 * Runs a single-choice city picker. It loads all cities from the API as CityModel rows. Tapping a
 * row, whether it comes through toggleSelection or onModelSelected, finishes at once. The chosen
 * model is returned under the "extra.search.result.single" extra with RESULT_OK. When either model
 * is not a CityModel, two rows are treated as the same item if their names match
 * case-insensitively.
 */
package id.code.onta.android.activity.profile;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import id.code.commons.android.model.Model;
import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.activity.SearchActivity;
import id.code.onta.android.binding.SearchListBinding3;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.CityModel;
import id.code.onta.android.model.NamedModel;
import id.code.onta.android.model.SelectableModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSearchCityDomicileActivity extends SearchActivity {

    @Override
    public void toggleSelection(int position, SelectableModel model) {
        // A tap returns immediately instead of adding to a multi-selection.
        finishWithResult(position, (NamedModel) model);
    }

    @Override
    protected boolean isSameItem(SelectableModel modelA, SelectableModel modelB) {
        // This bridges the raw SelectableModel overload to the NamedModel overload below, so any
        // model that is not a NamedModel fails at the cast.
        return isSameItem((NamedModel) modelA, (NamedModel) modelB);
    }

    @Override
    public void onModelSelected(int position, Model model) {
        finishWithResult(position, (NamedModel) model);
    }

    protected boolean isSameItem(NamedModel model, NamedModel model1) {
        // Two CityModels use the base comparison. If either one is a plain NamedModel, the names
        // are compared ignoring case, so "jakarta" matches "Jakarta".
        if (model instanceof CityModel && model1 instanceof CityModel) {
            return super.isSameItem(model, model1);
        } else {
            return model.getName().equalsIgnoreCase(model1.getName());
        }
    }

    public void finishWithResult(int position, NamedModel model) {
        // The caller reads the picked model from this extra, and the inherited back handling then
        // closes the screen.
        setResult(RESULT_OK, new Intent()
                .putExtra("extra.search.result.single", model));
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((SearchListBinding3) getBinding()).txtSearchLabel.setText(R.string.city);
        setTitle(R.string.city);
    }

    @Override
    protected void loadItems() {
        super.updateRefreshState();

        RequestManager.add(new JsonRequest<>(this, Request.Method.GET,
                "https://app.example/app/api/mobile/v1/cities",
                "cities", new JsonRequest.Callback() {
            @Override
            public void onResponse(JsonRequest request, Object response) {
                onItemsLoaded(request, (ArrayList) response);
            }

            @Override
            public Object parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                return parseItems(request, response);
            }

            public ArrayList<NamedModel> parseItems(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                // Unlike the business-type screen, there is no null check here, so an empty or
                // missing "data" field is left to ApiResponse to handle.
                ApiResponse apiResponse = new ApiResponse(response);
                JSONArray data = apiResponse.getDataArray();
                ArrayList<NamedModel> items = new ArrayList<>(data.length());
                for (int i = 0; i < data.length(); i++) {
                    // Every row is a CityModel, so comparisons between rows loaded here take the
                    // base path of isSameItem.
                    items.add(new CityModel(data.optJSONObject(i)));
                }
                setItems(items);

                return items;
            }

            public void onItemsLoaded(JsonRequest<ArrayList<NamedModel>> request, ArrayList<NamedModel> response) {
                finishLoading(null);
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                finishLoading(App.getErrorMessage(error));
            }
        }));
    }
}
