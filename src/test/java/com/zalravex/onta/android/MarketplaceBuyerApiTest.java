/*
 * These tests check ApiRepository's marketplace and booking calls against the backend that Host
 * starts, sending requests through Volley and reading the JSON answers. logIn posts credentials
 * and stores the returned token in AppPreferences, so every later ApiRepository call runs as that
 * user until the next logIn replaces it. The call helper turns each callback-style method into a
 * blocking one that returns the answer. The tests share state through the backend: a booking one
 * call creates is paid, listed, accepted and read back by later calls in the same test.
 */
package com.zalravex.onta.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.Response;
import com.zalravex.onta.android.manager.AppPreferences;
import com.zalravex.onta.android.manager.NetworkHolder;
import com.zalravex.onta.android.model.ServiceResponseModelImpl;
import com.zalravex.onta.android.network.VolleyManager;
import com.zalravex.onta.android.network.api.ApiRepository;
import com.zalravex.onta.android.network.request.ApiJsonRequest;
import com.zalravex.onta.android.network.responses.ServiceListResponse;

import id.code.onta.android.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The marketplace buyer's and booking calls of ApiRepository against the backend stand-in: a
 * category's services and its search, a booking from payment to the seller's answer, the quota.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketplaceBuyerApiTest {

    /**
     * Taken from NetworkHolder in setUp, after the backend is up, so each test gets the client
     * that NetworkHolder returns at that point.
     */
    private ApiRepository api;

    @Before
    public void setUp() {
        // The backend must be running before any request is queued, otherwise the first call would
        // have nothing to answer it.
        Host.startBackend();
        api = NetworkHolder.Companion.getNetworkClient();
    }

    /** Logs the user in on the stand-in and stores the token where ApiRepository reads it. */
    private long logIn(String email, String password) throws Exception {
        JSONObject body = new JSONObject().put("email", email).put("password", password);
        // One reference is both the success and the error listener, so whichever answer comes
        // first fills it.
        AtomicReference<Object> result = new AtomicReference<>();
        VolleyManager.addToQueue(new ApiJsonRequest(Request.Method.POST,
                "https://app.example/api/api/mobile/v1/users/login", body, result::set, result::set));
        // await fails unless the answer is a JSONObject, so a rejected login stops the test here
        // with the error's text instead of throwing a ClassCastException.
        JSONObject data = ((JSONObject) await(result)).getJSONObject("data");
        // Later ApiRepository calls send this token, so the order of logIn calls decides which
        // user each following request acts as.
        AppPreferences.Companion.getInstance().setAuthToken(data.getString("token"));
        // The user id is returned because the user-scoped calls such as submitBookingRequest and
        // getUserBookings take it as an argument.
        return data.getLong("id");
    }

    private static Object await(AtomicReference<Object> result) throws Exception {
        // Runs the looper until a listener has filled the reference, so the asynchronous Volley
        // answer can be read without sleeping.
        Host.idleUntil(() -> result.get() != null);
        // The message is the result's string form, so a VolleyError that arrives in place of JSON
        // shows its text in the failure.
        assertTrue(String.valueOf(result.get()), result.get() instanceof JSONObject);
        return result.get();
    }

    /**
     * Matches the last two parameters of each ApiRepository method, so a lambda can pass both
     * listeners on to any of them.
     */
    private interface Call {
        void run(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);
    }

    private static JSONObject call(Call call) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        // Both listeners write the same reference, and await then rejects anything that is not a
        // JSONObject.
        call.run(result::set, result::set);
        return (JSONObject) await(result);
    }

    private static List<String> titles(List<ServiceResponseModelImpl> services) {
        List<String> titles = new ArrayList<>();
        for (ServiceResponseModelImpl s : services) titles.add(s.getTitle());
        return titles;
    }

    @Test
    public void browsingACategoryListsItsServicesAndTheSearchNarrowsThem() throws Exception {
        JSONObject all = call((l, e) -> api.getServicesForCategory(null, 1, "", 0, 10, "", l, e));
        // The titles are sorted before comparing, so the test does not depend on the order the
        // server returns them in.
        List<String> tours = titles(new ServiceListResponse(all).getServiceModels());
        Collections.sort(tours);
        assertEquals("[Komodo Island Boat Tour (2 days), Three Gili Islands Day Trip]", tours.toString());

        // The same category with the search text komodo should keep only the matching tour.
        JSONObject found = call((l, e) -> api.getServicesForCategory(null, 1, "", 0, 10, "komodo", l, e));
        assertEquals("[Komodo Island Boat Tour (2 days)]",
                titles(new ServiceListResponse(found).getServiceModels()).toString());

        // Page index 1 with a page size of 10: both tours fit on page 0, so the second page is
        // empty.
        JSONObject secondPage = call((l, e) -> api.getServicesForCategory(null, 1, "", 1, 10, "", l, e));
        assertTrue(new ServiceListResponse(secondPage).getServiceModels().isEmpty());
    }

    @Test
    public void aPaidBookingReachesTheSellerWhoAcceptsItAndTheTravellerSeesIt() throws Exception {
        long rina = logIn("rina@onta.example", "secret123");
        // One price line: 2 Adults at 600000 each.
        String prices = new JSONArray().put(new JSONObject().put("priceTitle", "Adult")
                .put("price", "600000").put("quantity", 2).put("isOptional", false)).toString();
        String travellers = new JSONArray()
                .put(new JSONObject().put("bookingUserTitle", "Mrs").put("fullName", "Rina Wijaya")
                        .put("birthDate", 631152000000L).put("nationality", "ID"))
                .put(new JSONObject().put("bookingUserTitle", "Mr").put("fullName", "Adi Wijaya")
                        .put("birthDate", 600000000000L).put("nationality", "ID")).toString();
        // The answer holds the payment token and the new booking's id, which every later step
        // uses.
        JSONObject token = call((l, e) -> api.submitBookingRequest(rina, 1, "Rina Wijaya", "0811",
                "rina@onta.example", prices, travellers, null, null, null, new ArrayList<>(), l, e));
        String paymentToken = token.getString("midtransToken");
        long bookingId = token.getLong("bookingId");

        // Before payment the booking is listed under WAITINGPAYMENT for the traveller.
        JSONObject waiting = call((l, e) -> api.getUserBookings(rina, "WAITINGPAYMENT", 0, 10, l, e));
        JSONObject row = waiting.getJSONArray("bookings").getJSONObject(0);
        assertEquals(bookingId, row.getLong("id"));
        // 600000 × 2 = 1200000, so the total is the price times the quantity from the prices
        // array.
        assertEquals("1200000", row.getString("totalPrice"));

        // the payment gateway reports the settled payment to the server
        JSONObject gateway = new JSONObject().put("order_id", paymentToken).put("transaction_status", "settlement");
        // The notification is posted directly rather than through ApiRepository, the way the
        // payment gateway would send it, with the payment token as order_id.
        AtomicReference<Object> paid = new AtomicReference<>();
        VolleyManager.addToQueue(new ApiJsonRequest(Request.Method.POST,
                "https://app.example/api/api/mobile/v1/payment-notification", gateway, paid::set, paid::set));
        // Waiting for the answer ensures the booking is settled before the seller looks for it.
        await(paid);

        // Signing in as the seller replaces the traveller's token, so the next calls act for the
        // seller.
        long budi = logIn("budi@onta.example", "vendor123");
        JSONObject requests = call((l, e) -> api.getSellerBookings(budi, "REQUESTED", 0, 10, l, e));
        assertEquals(bookingId, requests.getJSONArray("bookings").getJSONObject(0).getLong("id"));
        // Accepting is the seller's step, so it runs while the seller's token is stored.
        JSONObject accepted = call((l, e) -> api.updateBookingStatus(bookingId, "ACCEPTED", l, e));
        assertEquals("ACCEPTED", accepted.getJSONObject("booking").getString("status"));

        // The traveller signs in again so that the booking detail and list are read as her.
        logIn("rina@onta.example", "secret123");
        JSONObject detail = call((l, e) -> api.getBookingDetail(bookingId, l, e));
        assertEquals("ACCEPTED", detail.getString("bookingStatus"));
        // Both travellers sent with the booking are returned in its detail.
        assertEquals(2, detail.getJSONArray("bookingUser").length());
        // Several statuses are passed as one comma-separated string, and the accepted booking
        // appears among them.
        JSONObject upcoming = call((l, e) -> api.getUserBookings(rina, "REQUESTED,ACCEPTED", 0, 10, l, e));
        assertEquals("ACCEPTED", upcoming.getJSONArray("bookings").getJSONObject(0).getString("status"));
    }

    @Test
    public void theQuotaAnswerTellsFreeSeatsFromTooFewFromNone() throws Exception {
        logIn("tom@onta.example", "leader123");
        // Two seats on service 6 answer isSuccesful 1, while 500 seats answer 2, so the value
        // tells the cases apart rather than being a true/false flag.
        assertEquals(1, call((l, e) -> api.checkQuota(6, 2, l, e)).getInt("isSuccesful"));
        assertEquals(2, call((l, e) -> api.checkQuota(6, 500, l, e)).getInt("isSuccesful"));
    }

    @Test
    public void aSellerCannotAcceptABookingThatIsNotPaidYet() throws Exception {
        long tom = logIn("tom@onta.example", "leader123");
        // Empty price and traveller arrays are enough to create a booking, which stays unpaid.
        JSONObject token = call((l, e) -> api.submitBookingRequest(tom, 6, "Tom Becker", "0812",
                "tom@onta.example", "[]", "[]", null, null, null, new ArrayList<>(), l, e));
        long bookingId = token.getLong("bookingId");
        logIn("budi@onta.example", "vendor123");
        AtomicReference<Object> result = new AtomicReference<>();
        // Called without the call helper because an error answer is expected here, and call would
        // fail on it.
        api.updateBookingStatus(bookingId, "ACCEPTED", result::set, result::set);
        Host.idleUntil(() -> result.get() != null);
        assertTrue(String.valueOf(result.get()), result.get() instanceof com.android.volley.VolleyError);
        // The test expects the error's message to carry the server's code 10031 for this refusal.
        assertTrue(((Exception) result.get()).getMessage().contains("10031"));
    }
}
