/*
 * Checks MockStack directly, without a queue. A GET for the slide-ads URL built by ApiFactory's
 * endpoints gets a status-200 body that SlideListResponse reads as two slides. A path that no
 * entry matches makes performRequest throw VolleyError.
 */
package com.zalravex.onta.android.network.mock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zalravex.onta.android.network.request.ApiJsonRequest;
import com.zalravex.onta.android.network.responses.SlideListResponse;
import com.zalravex.onta.common.networks.api.ApiFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** The mock network (used when BooleanConstants.DEFAULT_FALSE is true) on ApiRepository's URLs. */
@RunWith(RobolectricTestRunner.class)
public class MockStackTest {

    /**
     * A GET with an empty JSON body and listeners that do nothing, because the response is read
     * from performRequest's return value and is not delivered.
     */
    private static ApiJsonRequest get(String url) throws Exception {
        return new ApiJsonRequest(Request.Method.GET, url, new JSONObject("{}"), null, r -> { }, e -> { });
    }

    @Test
    public void answersAKnownEndpointWithItsMockAndAnUnknownOneWithAnError() throws Exception {
        // The URL comes from the same endpoint factory the client uses, so the match is tested
        // against the app's actual paths rather than a copied string.
        String slides = ApiFactory.Companion.getInstance().createEndpoints("https://app.example/api/").getSlideAds();
        NetworkResponse response = new MockStack().performRequest(get(slides));

        assertEquals(200, response.statusCode);
        // The raw bytes are decoded as UTF-8 and parsed as JSON before the slide parser reads
        // them.
        JSONObject body = new JSONObject(new String(response.data, StandardCharsets.UTF_8));
        assertEquals(2, new SlideListResponse(body).getSlideModels().size());

        try {
            // The same base as above with an endpoint name that no entry covers.
            new MockStack().performRequest(get("https://app.example/api//api/mobile/v1/nothing-here"));
            fail("an unmocked endpoint must fail");
        } catch (VolleyError expected) {
            // no mock covers this path
        }
    }
}
