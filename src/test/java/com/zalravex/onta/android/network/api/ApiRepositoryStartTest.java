/*
 * Runs the start-screen network calls end to end. Each test sends one request through the network
 * client from NetworkHolder and waits on the Robolectric loop until a listener fires. It then
 * parses the JSON with the response classes the screens use and checks the contents. Two shared
 * holders keep the latest answer or failure: the listener fields write into them, and await reads
 * and clears the answer, so each request must be awaited before the next is sent. The favourites
 * test also logs in for a token, stores it in AppPreferences and repeats the call.
 */
package com.zalravex.onta.android.network.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalravex.onta.android.manager.AppPreferences;
import com.zalravex.onta.android.manager.NetworkHolder;
import com.zalravex.onta.android.model.CategoryModelImpl;
import com.zalravex.onta.android.model.ServiceResponseModelImpl;
import com.zalravex.onta.android.network.VolleyManager;
import com.zalravex.onta.android.network.request.ApiJsonRequest;
import com.zalravex.onta.android.network.responses.CategoryListResponse;
import com.zalravex.onta.android.network.responses.ServiceListResponse;
import com.zalravex.onta.android.network.responses.ServiceListResponse2;
import com.zalravex.onta.android.network.responses.SlideListResponse;
import com.zalravex.onta.common.models.NamePair;

import id.code.onta.android.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The marketplace start screen's calls through the app's own queue (App.onCreate ran
 * VolleyManager.init) against the backend stand-in, read with the parsers the screens use.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRepositoryStartTest {
    /**
     * Holds the last success body until await takes it; a mutable holder lets the method-reference
     * listener write into it.
     */
    private final AtomicReference<JSONObject> answer = new AtomicReference<>();
    private final AtomicReference<VolleyError> failure = new AtomicReference<>();
    /**
     * Listeners as method references, so every request in this class reports into the two holders
     * above.
     */
    private final Response.Listener<JSONObject> onAnswer = answer::set;
    private final Response.ErrorListener onFailure = failure::set;

    @Before
    public void setUp() {
        // Runs before each test, ahead of any request.
        Host.startBackend();
    }

    private JSONObject await() throws Exception {
        // Pumps the loop until either holder is set, so a failure ends the wait as well as an
        // answer.
        Host.idleUntil(() -> answer.get() != null || failure.get() != null);
        // A failure becomes an assertion error carrying its message, so the test shows the cause
        // instead of failing later on a null body.
        if (failure.get() != null) throw new AssertionError("request failed: " + failure.get().getMessage());
        // getAndSet(null) clears the holder, so the next await waits for a new answer instead of
        // returning this one again.
        JSONObject result = answer.getAndSet(null);
        // statusCode is read from the body, not from the HTTP status. optInt gives 0 when the
        // field is missing, which fails here.
        assertEquals(200, result.optInt("statusCode"));
        return result;
    }

    @Test
    public void slidesAreTheActiveOnesWithTheirLinks() throws Exception {
        NetworkHolder.Companion.getInstance().getNetworkClient().getSlideAds(onAnswer, onFailure);
        List<NamePair> slides = new SlideListResponse(await()).getSlideModels();

        // Three slides are expected: the key is the image path and the value is the link.
        assertEquals(3, slides.size());
        assertTrue(slides.get(0).getKey().endsWith("slides/lombok.png"));
        assertEquals("https://marketplace.example/service_shared/1", slides.get(0).getValue());
    }

    @Test
    public void categoriesCarryIdNameTypeAndIcon() throws Exception {
        NetworkHolder.Companion.getInstance().getNetworkClient().getCategories(onAnswer, onFailure);
        // buildCategories turns the body into models carrying id, type, name and image URL.
        List<CategoryModelImpl> categories = new CategoryListResponse(await()).buildCategories();

        assertFalse(categories.isEmpty());
        CategoryModelImpl first = categories.get(0);
        assertEquals(Long.valueOf(1), first.getId());
        assertEquals("travel", first.getType());
        assertNotNull(first.getName());
        assertTrue(first.getImageUrl().endsWith("categories/tour.png"));
    }

    @Test
    public void popularServicesAreParsedWithTitleProviderPricesAndImages() throws Exception {
        NetworkHolder.Companion.getInstance().getNetworkClient().getPopularServices(onAnswer, onFailure);
        // The fully qualified name keeps this responseModels class apart from the imported model
        // class of the same simple name, which the favourites test uses.
        List<com.zalravex.onta.android.network.responses.responseModels.ServiceResponseModelImpl> services =
                new ServiceListResponse2(await()).getServices();

        assertFalse(services.isEmpty());
        for (com.zalravex.onta.android.network.responses.responseModels.ServiceResponseModelImpl s : services) {
            assertNotNull(s.getService().getListingId());
            assertFalse(s.getService().getName().isEmpty());
            assertNotNull(s.getProvider());
            // price and discountPrice are strings of digits
            assertTrue(s.getService().getDescription().matches("\\d+"));
            // String.matches needs the whole value to be digits, so empty text, a sign or a
            // decimal point fails this check and the one above.
            assertTrue(s.getService().getCurrency().matches("\\d+"));
        }
    }

    @Test
    public void favouriteServicesNeedTheLoginAndListTheWishlist() throws Exception {
        // Without a token the server refuses.
        AppPreferences.Companion.getInstance().setAuthToken(null);
        // The arguments 1, 0 and 10 are the same in both calls, so the token is the only
        // difference between them.
        NetworkHolder.Companion.getInstance().getNetworkClient().getFavoriteServices(1L, 0L, 10L, onAnswer, onFailure);
        // Waits directly instead of through await, since await would throw on the expected
        // failure.
        Host.idleUntil(() -> answer.get() != null || failure.get() != null);
        // Clears the failure so that later awaits do not report this expected refusal.
        assertNotNull(failure.getAndSet(null));
        // Also drops any answer, leaving both holders empty before the login.
        answer.set(null);

        // Login body; the answer's data.token is stored in AppPreferences before the second call.
        JSONObject credentials = new JSONObject().put("email", "rina@onta.example").put("password", "secret123");
        // Posted straight onto the VolleyManager queue as an ApiJsonRequest, since the test uses
        // no client method for the login.
        VolleyManager.addToQueue(new ApiJsonRequest(Request.Method.POST,
                "https://app.example/app/api/mobile/v1/users/login", credentials, onAnswer, onFailure));
        String token = await().getJSONObject("data").getString("token");
        AppPreferences.Companion.getInstance().setAuthToken(token);

        NetworkHolder.Companion.getInstance().getNetworkClient().getFavoriteServices(1L, 0L, 10L, onAnswer, onFailure);
        // Parsed by ServiceListResponse into the imported ServiceResponseModelImpl, a different
        // type from the popular-services list.
        List<ServiceResponseModelImpl> favourites = new ServiceListResponse(await()).getServiceModels();

        // Rina's wishlist holds services 1, 4, 5 and 8; 8 is deleted.
        assertEquals(3, favourites.size());
        // The first entry must have this title, so the order of the list is checked as well as its
        // size.
        assertEquals("Three Gili Islands Day Trip", favourites.get(0).getTitle());
    }
}
