/*
 * Runs a two-stage picker for the country and city of domicile. The first stage shows the country
 * list inherited from the visited-countries screen. Picking a country stores it and swaps the list
 * for that country's cities, fetched by country code. Picking a city row writes its name into the
 * stored country and returns the country as the single result. If the city request fails, the
 * title and label switch back to country.
 */
package id.code.onta.android.activity.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import id.code.commons.android.model.Model;
import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.onta.android.App;
import id.code.onta.android.R;
import id.code.onta.android.binding.SearchListBinding3;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.CountryModel;
import id.code.onta.android.model.NamedModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSearchCountryDomicileActivity extends ProfileSearchCountryVisitedActivity {

    /**
     * Set when a country row is picked, and read when a non-country row is picked in the second
     * stage.
     */
    private CountryModel country;

    @Override
    public void onModelSelected(int position, Model model) {
        // Routing through toggleSelection gives both selection paths the same two-stage behaviour.
        toggleSelection(position, (NamedModel) model);
    }

    @Override
    protected boolean isSameItem(NamedModel model, NamedModel model1) {
        // Countries compare by country code through the parent class. City rows, which are plain
        // NamedModels, compare by name ignoring case.
        if (model instanceof CountryModel && model1 instanceof CountryModel) {
            return super.isSameItem(model, model1);
        } else {
            return model.getName().equalsIgnoreCase(model1.getName());
        }
    }

    @Override
    public void toggleSelection(int position, NamedModel model) {
        // A CountryModel marks the first stage. Any other NamedModel, including the blank first
        // row, is handled as a city.
        if (model instanceof CountryModel) {
            this.country = (CountryModel) model;
            runPendingSearch();
        } else {
            // The country is returned, not the city row, with the chosen city name stored inside
            // it.
            this.country.setCity(model.getName());
            setResult(RESULT_OK, new Intent()
                    .putExtra("extra.search.result.single", this.country));
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((SearchListBinding3) getBinding()).txtSearchLabel.setText(R.string.country);
        setTitle(R.string.country);
    }

    private void runPendingSearch() {
        // Called before the title and label switch to city and before the city request is queued.
        clearSearch();

        // Download data.
        super.updateRefreshState();
        setTitle(R.string.city);
        ((SearchListBinding3) getBinding()).txtSearchLabel.setText(R.string.city);

        RequestManager.add(new JsonRequest<>(this, Request.Method.GET,
                "https://app.example/app/api/mobile/v1/cities/search?countryCode=" + Uri.encode(country.getCountryCode()),
                "searchCities", new JsonRequest.Callback() {
            @Override
            public void onResponse(JsonRequest request, Object response) {
                onItemsLoaded(request, (List) response);
            }

            @Override
            public Object parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                return parseItems(request, response);
            }

            public List<NamedModel> parseItems(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                ApiResponse apiResponse = new ApiResponse(response);
                ArrayList<NamedModel> output = new ArrayList<>();
                for (int i = 0; i < apiResponse.getDataArray().length(); i++) {
                    output.add(new NamedModel(apiResponse.getDataArray().optJSONObject(i)));
                }
                // Empty first entry lets the country be picked without a city
                output.add(0, new NamedModel());
                // For a response with two cities, the list becomes [blank, cityA, cityB].
                setItems(output);
                return output;
            }

            public void onItemsLoaded(JsonRequest<List<NamedModel>> request, List<NamedModel> response) {
                finishLoading(null);
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                // Besides logging the error, this screen resets the title and label to country,
                // which matches going back to the first stage.
                App.logError(request.getLogTag(), error, false);
                finishLoading(App.getErrorMessage(error));
                ((SearchListBinding3) getBinding()).txtSearchLabel.setText(R.string.country);
                setTitle(R.string.country);
            }
        }));
    }
}
