/*
 * Sends a Volley request whose body is JSON and lets one listener both turn the response into a
 * result and receive it. A constructor serialises a Model or JSONObject into the body text. Volley
 * then calls getHeaders to add the session's Authorization value. On a response,
 * parseNetworkResponse decodes the body into a JSONObject and hands it to listener.parseResponse.
 * The deliver methods pass the outcome to onSuccess or onError only while the RequestHost is not
 * destroyed. The log tag is shared by parsing and error delivery, and a null tag turns that
 * logging off.
 */
package id.code.commons.android.e;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import id.code.commons.android.model.Model;
import id.code.commons.android.model.Session;
import id.code.commons.android.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest<TResult>
        extends com.android.volley.toolbox.JsonRequest<TResult> {
    /**
     * The constructors always overwrite this default with their tag argument, which may be null;
     * null turns off the body and error logging below.
     */
    private String tag = "JsonRequest";
    /**
     * Set at the start of parseNetworkResponse, before the body is decoded.
     */
    private NetworkResponse response;
    private RequestHost host;
    private ResponseListener<TResult> listener;

    public JsonRequest(RequestHost host,
                             int method,
                             String url,
                             String tag,
                             Model model,
                             ResponseListener<TResult> listener) {
        // A null model sends no body; a model whose toJsonObject throws makes this constructor
        // throw a RuntimeException (see toJson).
        this(host, method, url, tag, model == null ? null : JsonRequest.toJson(model), listener);
    }

    public JsonRequest(RequestHost host,
                             int method,
                             String url,
                             String tag,
                             ResponseListener<TResult> listener) {
        // The cast picks the JSONObject overload, since a bare null would match both the Model and
        // the JSONObject constructors.
        this(host, method, url, tag, (JSONObject) null, listener);
    }

    public JsonRequest(RequestHost host,
                             int method,
                             String url,
                             String tag,
                             JSONObject jsonRequest,
                             ResponseListener<TResult> listener) {
        // Volley's own listener and error listener are passed as null because the deliver
        // overrides below route results to the ResponseListener.
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), null, null);
        this.host = host;
        this.tag = tag;
        this.listener = listener;
    }

    public String getLogTag() {return tag;}

    /**
     * Prefers the raw error body from the server, then the exception message, then the class name;
     * for example, a VolleyError with no response and a blank message yields "class
     * com.android.volley.VolleyError". The body is decoded with the platform default charset here,
     * not the header charset used in parsing.
     */
    public static String getErrorMessage(Throwable throwable) {
        String message = null;
        if (throwable instanceof VolleyError) {
            VolleyError error = (VolleyError) throwable;
            if (error.networkResponse != null && error.networkResponse.data != null && error.networkResponse.data.length > 0) {
                message = new String(error.networkResponse.data);
            } else {
                if (StringUtils.isBlank(throwable.getMessage())) {
                    message = throwable.getClass().toString();
                } else {
                    message = throwable.getMessage();
                }
            }
        } else {
            if (StringUtils.isBlank(throwable.getMessage())) {
                message = throwable.getClass().toString();
            } else {
                message = throwable.getMessage();
            }
        }
        return message;
    }

    @Override
    protected Response<TResult> parseNetworkResponse(NetworkResponse response) {
        try {
            this.response = response;
            // A zero-length body becomes null; otherwise the charset comes from the Content-Type
            // header, with utf-8 when none is given, and surrounding whitespace is trimmed.
            String body = response.data.length == 0 ? null : new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8")).trim();

            if (tag != null && !StringUtils.isBlank(body))
                Log.d(tag, body);

            // A blank body gives an empty object, so parseResponse never receives null; a body
            // that is not a JSON object, such as an array, throws JSONException and becomes a
            // ParseError.
            JSONObject jsonObject = StringUtils.isBlank(body) ? new JSONObject() : new JSONObject(body);
            // Runs on Volley's worker thread, so parseResponse must not touch views.
            TResult result = listener.parseResponse(this, jsonObject);

            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException | UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (VolleyError e) {
            return Response.error(e);
        }
    }

    @Override
    protected void deliverResponse(TResult response) {
        // Results are dropped if the host is gone or the request was cancelled.
        if (!host.isDestroyed() && !super.isCanceled()) {
            listener.onSuccess(this, response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        if (tag != null) {
            Log.e(tag, getErrorMessage(error), error);
        }

        // Logging happens regardless, but onError depends only on the host still being alive.
        if (!host.isDestroyed()) {
            listener.onError(this, error);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // Replaces Volley's default empty header map, so Authorization is the only header sent,
        // with whatever token the Session holds.
        headers.put("Authorization", Session.getInstance(host.getContext()).getAuthToken());
        return headers;
    }

    static JSONObject toJson(Model model) {
        try {
            return model.toJsonObject();
        } catch (JSONException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * parseResponse runs off the main thread during parsing; onSuccess or onError follow through
     * the deliver methods.
     */
    public interface ResponseListener<TResult> {
        TResult parseResponse(JsonRequest<TResult> request, JSONObject jsonObject)
                throws JSONException, VolleyError;

        void onSuccess(JsonRequest<TResult> request, TResult response);

        void onError(JsonRequest<TResult> request, VolleyError error);
    }

    /**
     * An untyped listener: its result is handed to onResponse.
     */
    public interface Callback extends ResponseListener<Object> {
        /**
         * Receives the value that parseResponse returned, with the request in its raw type.
         */
        void onResponse(JsonRequest request, Object response);

        @Override
        default void onSuccess(JsonRequest<Object> request, Object response) {
            onResponse(request, response);
        }
    }

    /**
     * Supplies the Context used to read the session and tells the request whether its results
     * should still be delivered.
     */
    public interface RequestHost {
        Context getContext();

        boolean isDestroyed();
    }
}
