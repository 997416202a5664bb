/*
 * Fetches advertisements from the server and hands them out one at a time in rotation. nextAd
 * advances a cursor that wraps and a shown counter that does not. Once the counter reaches the
 * list size, isExhausted turns true, and the next loadAds call fetches again, replacing the list
 * and resetting both counters. In every other case loadAds tells the AdListener the ads are loaded
 * straight away, without a request.
 */
package id.code.onta.android.component.notification;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zalravex.onta.android.network.VolleyManager;

import id.code.commons.android.network.RequestManager;
import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.e.JsonRequest.RequestHost;
import id.code.onta.android.App;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.timeline.AdvertisementModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdLoader {
  private final RequestHost host;
  private final AdListener listener;
  /**
   * While false, nextAd returns null, isExhausted is false, and loadAds never makes a request.
   */
  private boolean enabled;
  private ArrayList<AdvertisementModel> ads;
  /**
   * Ads handed out since the last load; unlike cursor it never wraps, so it alone decides
   * exhaustion.
   */
  private int shownCount;
  private int cursor;
  private Request request;

  public AdLoader(RequestHost host, AdListener listener) {
    this.listener = listener;
    this.host = host;
  }

  public boolean isExhausted() {
    // With 3 ads and 3 nextAd calls, shownCount is 3 and this is true; a null list also counts as
    // exhausted.
    return enabled && (ads == null || shownCount >= ads.size());
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public AdvertisementModel nextAd() {
    if (!enabled || ads == null || ads.size() <= 0) return null;
    if (cursor >= ads.size()) cursor = 0;
    shownCount++;
    return ads.get(cursor++);
  }

  public void loadAds(final boolean loadMore) {
    if (!enabled || !isExhausted()) {
      listener.onAdsLoaded(loadMore);
    } else {
      // Drops the previous request before starting a new one.
      VolleyManager.cancel(request);
      request = RequestManager.add(new JsonRequest<>(host, Request.Method.GET, "https://api.example/app/api/mobile/v1/ads", "loadAds", new JsonRequest.ResponseListener<ArrayList<AdvertisementModel>>() {
        @Override
        public void onSuccess(JsonRequest<ArrayList<AdvertisementModel>> request, ArrayList<AdvertisementModel> data) {
          // Both counters restart, so the new list is shown from its first ad.
          shownCount = 0;
          cursor = 0;
          ads = data;

          listener.onAdsLoaded(loadMore);
        }

        @Override
        public ArrayList<AdvertisementModel> parseResponse(JsonRequest<ArrayList<AdvertisementModel>> request, JSONObject response) throws JSONException, VolleyError {
          JSONArray dataArray = new ApiResponse(response).getDataArray();
          ArrayList<AdvertisementModel> serverResult = new ArrayList<>(dataArray.length());
          for (int i = 0; i < dataArray.length(); i++) {
            final JSONObject data = dataArray.optJSONObject(i);
            AdvertisementModel ads = new AdvertisementModel(data);
            serverResult.add(ads);
          }

          return serverResult;
        }

        @Override
        public void onError(JsonRequest<ArrayList<AdvertisementModel>> request, VolleyError error) {
          App.logError(request.getLogTag(), error, false);
          listener.onAdsLoadFailed(loadMore, error);
        }
      }));
    }
  }


  public interface AdListener {
    void onAdsLoadFailed(boolean loadMore, Exception error);
    void onAdsLoaded(boolean loadMore);
  }
}
