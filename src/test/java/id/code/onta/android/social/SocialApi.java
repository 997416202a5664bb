package id.code.onta.android.social;

import android.content.Context;

import com.android.volley.VolleyError;

import id.code.commons.android.e.JsonRequest;
import id.code.commons.android.model.Model;
import id.code.commons.android.network.RequestManager;
import id.code.onta.android.App;
import id.code.onta.android.Host;
import id.code.onta.android.model.ApiResponse;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Sends a request the way the social screens do (JsonRequest on RequestManager, the session's
 * token, the app's model as the body) and hands back the answer the screen's parser reads.
 */
public final class SocialApi {
    private SocialApi() {
    }

    /** The answer's envelope; a refusal as the ApiResponse of the error body. */
    public static ApiResponse send(int method, String url, Model body) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        final Context context = App.getInstance();
        RequestManager.add(new JsonRequest<>(new JsonRequest.RequestHost() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public boolean isDestroyed() {
                return false;
            }
        }, method, url, "socialApi", body, new JsonRequest.Callback() {
            @Override
            public void onResponse(JsonRequest request, Object response) {
                result.set(response);
            }

            @Override
            public Object parseResponse(JsonRequest request, JSONObject response) {
                return new ApiResponse(response);
            }

            @Override
            public void onError(JsonRequest request, VolleyError error) {
                result.set(error);
            }
        }));
        Host.idleUntil(() -> result.get() != null);
        return result.get() instanceof ApiResponse ? (ApiResponse) result.get()
                : ApiResponse.fromVolleyError((VolleyError) result.get());
    }
}
