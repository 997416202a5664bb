/*
 * Loads all cities from the API as CityModel rows for the search list inherited from
 * SearchActivity, and labels the screen as a city search. Unlike the single-choice city picker, it
 * overrides no selection or comparison methods, so picking rows and deciding when two rows match
 * follow the base class. loadItems updates the refresh state and queues a GET. Parsing hands the
 * rows to setItems, and the callbacks end loading with null or an error message.
 */
package id.code.onta.android.activity.profile;

import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.activity.SearchActivity;
import id.code.onta.android.binding.SearchListBinding3;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.CityModel;
import id.code.onta.android.model.NamedModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSearchMultipleCitiesActivity extends SearchActivity<NamedModel> {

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
                // The "data" array comes from ApiResponse, with no local null fallback like the
                // one on the business-type screen.
                ApiResponse apiResponse = new ApiResponse(response);
                JSONArray data = apiResponse.getDataArray();
                ArrayList<NamedModel> items = new ArrayList<>(data.length());
                for (int i = 0; i < data.length(); i++) {
                    // Rows are CityModel, not plain NamedModel, which is the type the base
                    // comparison receives.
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
