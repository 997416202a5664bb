package com.zalravex.onta.android.network.mock;

import com.android.volley.Header;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zalravex.onta.android.network.mockresponse.MockResponder;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Volley Network that answers every request from the mock layer instead of the server: the body is
 * whatever MockResponder resolves for the request's URL and method, sent as status 200. A request
 * no mock covers fails with a VolleyError.
 */
public class MockStack implements Network {

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        String body;
        try {
            body = new MockResponder().resolveMockResponse(request);
        } catch (RuntimeException e) {
            // e.g. a body that is not a JSON object (see RequestBodyParser)
            throw new VolleyError(e);
        }
        if (body == null) {
            throw new VolleyError("No mock response for " + request.getUrl());
        }
        return new NetworkResponse(200, body.getBytes(StandardCharsets.UTF_8), false, 0, Collections.<Header>emptyList());
    }
}
