/*
 * Checks how App.getErrorMessage maps errors to user text. HTTP 401 and 500 get fixed messages
 * prefixed with the status. For a 422, the body's meta.status_code picks the message and becomes
 * the bracketed prefix. Timeout, no-connection and non-Volley exceptions get plain messages.
 */
package id.code.onta.android;

import static org.junit.Assert.assertEquals;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AppErrorMessageTest {

    /**
     * Wraps a status and a UTF-8 body into a VolleyError's network response.
     */
    private static VolleyError status(int code, String body) {
        return new VolleyError(new NetworkResponse(code, body.getBytes(StandardCharsets.UTF_8), false, 0, null));
    }

    @Test
    public void statusAndBodyCodesPickTheMessage() {
        assertEquals("[401] Unauthorized", App.getErrorMessage(status(401, "")));
        assertEquals("[500] Server error", App.getErrorMessage(status(500, "")));
        // For code 10032 the body's own message is not shown; a fixed text replaces it.
        assertEquals("[10032] The email is already taken",
                App.getErrorMessage(status(422, "{\"meta\":{\"status_code\":10032,\"message\":\"taken\"}}")));
        // For 10009, by contrast, the text shown matches the body's message.
        assertEquals("[10009] Group is full",
                App.getErrorMessage(status(422, "{\"meta\":{\"status_code\":10009,\"message\":\"Group is full\"}}")));
        // The same code 10003 yields two messages: one when the body's message contains an
        // integrity constraint violation, another otherwise.
        assertEquals("[10003] The data is still in use", App.getErrorMessage(status(422,
                "{\"meta\":{\"status_code\":10003,\"message\":\"Integrity constraint violation: 1451\"}}")));
        assertEquals("[10003] The server could not process the request",
                App.getErrorMessage(status(422, "{\"meta\":{\"status_code\":10003,\"message\":\"failed\"}}")));
        assertEquals("The connection timed out", App.getErrorMessage(new TimeoutError()));
        assertEquals("Failed to connect to the server", App.getErrorMessage(new NoConnectionError()));
        // A non-Volley exception falls back to the generic text.
        assertEquals("Application error", App.getErrorMessage(new IllegalStateException()));
    }
}
