/*
 * Checks JsonRequest's two routes to a result. deliverError hands an error to the listener only
 * while the RequestHost reports that it is not destroyed, and getErrorMessage returns the error's
 * response body as text. parseNetworkResponse returns the listener's parsed value, the VolleyError
 * the listener throws, or a ParseError when the body is not JSON. The fields destroyed and
 * received are shared by the host, the listener and the tests.
 */
package id.code.commons.android.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class JsonRequestTest {
    /**
     * The host's isDestroyed reads this on every call, so setting it partway through a test
     * changes what later deliveries do.
     */
    private boolean destroyed;
    /**
     * Set only by onError, so a null value after a delivery means the listener was not called.
     */
    private VolleyError received;

    private final JsonRequest.RequestHost host = new JsonRequest.RequestHost() {
        @Override
        public Context getContext() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public boolean isDestroyed() {
            return destroyed;
        }
    };

    /**
     * Builds a GET whose listener throws the given error while parsing, or reads the message field
     * when that error is null; onSuccess does nothing.
     */
    private JsonRequest<String> request(final VolleyError thrownWhileParsing) {
        return new JsonRequest<>(host, Request.Method.GET, "https://app.example/x", "test",
                new JsonRequest.ResponseListener<String>() {
                    @Override
                    public String parseResponse(JsonRequest<String> request, JSONObject jsonObject) throws VolleyError {
                        if (thrownWhileParsing != null) throw thrownWhileParsing;
                        return jsonObject.optString("message");
                    }

                    @Override
                    public void onSuccess(JsonRequest<String> request, String response) {
                    }

                    @Override
                    public void onError(JsonRequest<String> request, VolleyError error) {
                        received = error;
                    }
                });
    }

    @Test
    public void errorReachesTheListenerOnlyWhileTheHostLives() {
        // A 422 response with a JSON body, so getErrorMessage has bytes to return.
        VolleyError error = new VolleyError(new NetworkResponse(422,
                "{\"statusCode\":10007}".getBytes(StandardCharsets.UTF_8), false, 0, null));
        request(null).deliverError(error);
        // assertSame: the listener gets the same error object, not a wrapped copy.
        assertSame(error, received);
        // The message is the raw body text, not the statusCode value inside it.
        assertEquals("{\"statusCode\":10007}", JsonRequest.getErrorMessage(error));

        // Reset before the second delivery so a stale value cannot pass the null check.
        received = null;
        destroyed = true;
        // The host now reports that it is destroyed, so the delivery must be dropped.
        request(null).deliverError(error);
        assertNull(received);
    }

    @Test
    public void parsingErrorsBecomeErrorResponses() {
        VolleyError rejected = new VolleyError("rejected");
        // The body is valid JSON, yet the listener throws, so the error passed in must come back
        // as the response error.
        Response<String> fromListener = request(rejected).parseNetworkResponse(
                new NetworkResponse("{\"message\":\"ok\"}".getBytes(StandardCharsets.UTF_8)));
        assertSame(rejected, fromListener.error);

        Response<String> notJson = request(null).parseNetworkResponse(
                new NetworkResponse("<html>".getBytes(StandardCharsets.UTF_8)));
        // Text that is not JSON cannot become the JSONObject the listener takes, so it turns into
        // a ParseError.
        assertTrue(notJson.error instanceof ParseError);

        Response<String> parsed = request(null).parseNetworkResponse(
                new NetworkResponse("{\"message\":\"ok\"}".getBytes(StandardCharsets.UTF_8)));
        assertEquals("ok", parsed.result);
    }
}
