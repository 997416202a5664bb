/*
 * Loads all countries from the API as CountryModel rows for the search list inherited from
 * SearchActivity. Two rows count as the same item when their country codes match, ignoring case.
 * loadItems updates the refresh state and queues a GET. Parsing hands the rows to setItems, and
 * the callbacks end loading with null or an error message. The domicile picker extends this class
 * and reuses its country loading as its first stage.
 */
package id.code.onta.android.activity.profile;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.onta.android.App;
import id.code.onta.android.activity.SearchActivity;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.CountryModel;
import id.code.onta.android.model.NamedModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSearchCountryVisitedActivity extends SearchActivity<NamedModel> {

    @Override
    protected boolean isSameItem(NamedModel model, NamedModel model1) {
        // Countries match by code ignoring case, so "id" equals "ID". Both arguments are cast to
        // CountryModel, so a plain NamedModel throws ClassCastException here; the domicile
        // subclass checks both types before it delegates.
        return ((CountryModel) model).getCountryCode().equalsIgnoreCase(((CountryModel) model1).getCountryCode());
    }

    @Override
    protected void loadItems() {
        super.updateRefreshState();

        RequestManager.add(new JsonRequest<>(this, Request.Method.GET,
                "https://app.example/app/api/mobile/v1/countries",
                "countries", new JsonRequest.Callback() {
            @Override
            public void onResponse(JsonRequest request, Object response) {
                onItemsLoaded(request, (ArrayList) response);
            }

            @Override
            public Object parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                return parseItems(request, response);
            }

            public ArrayList<NamedModel> parseItems(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                ApiResponse apiResponse = new ApiResponse(response);
                JSONArray data = apiResponse.getDataArray();
                ArrayList<NamedModel> items = new ArrayList<>(data.length());
                for (int i = 0; i < data.length(); i++) {
                    // Every row is a CountryModel, which the casts in isSameItem depend on.
                    items.add(new CountryModel(data.optJSONObject(i)));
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
