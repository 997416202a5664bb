/*
 * Fetches the list of spoken languages from the mobile API and shows it in the list inherited from
 * SearchActivity, as NamedModel items. Only loading is overridden. loadItems updates the refresh
 * state and queues a GET through RequestManager. The callback parses the "data" array, passes the
 * models to setItems, and then finishes loading with null on success or the error message on
 * failure.
 */
package id.code.onta.android.activity.profile;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.onta.android.App;
import id.code.onta.android.activity.SearchActivity;
import id.code.onta.android.model.NamedModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSearchLanguageSpokenActivity extends SearchActivity<NamedModel> {

    @Override
    protected void loadItems() {
        super.updateRefreshState();

        RequestManager.add(new JsonRequest<>(this, Request.Method.GET,
                "https://app.example/app/api/mobile/v1/languages",
                "languages", new JsonRequest.Callback() {
            @Override
            public void onResponse(JsonRequest request, Object response) {
                onItemsLoaded(request, (ArrayList) response);
            }

            @Override
            public Object parseResponse(JsonRequest request, JSONObject response) throws JSONException, VolleyError {
                return parseItems(request, response);
            }

            public ArrayList<NamedModel> parseItems(JsonRequest<ArrayList<NamedModel>> request, JSONObject response) throws JSONException, VolleyError {
                JSONArray data;
                // A null body, or a "data" field that is missing or not an array, falls back to an
                // empty array instead of throwing.
                if (response == null) {
                    data = new JSONArray();
                } else {
                    data = response.optJSONArray("data");
                    if (data == null) {
                        data = new JSONArray();
                    }
                }
                ArrayList<NamedModel> items = new ArrayList<>(data.length());
                for (int i = 0; i < data.length(); i++) {
                    // Elements that are not objects reach NamedModel as null, because that is what
                    // optJSONObject returns for them.
                    items.add(new NamedModel(data.optJSONObject(i)));
                }
                // The rows are handed to the base list here, during parsing, before onItemsLoaded
                // runs.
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
