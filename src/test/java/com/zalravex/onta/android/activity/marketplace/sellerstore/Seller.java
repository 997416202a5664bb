package com.zalravex.onta.android.activity.marketplace.sellerstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import id.code.onta.android.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The seller's side of the seller store tests: the seller's services and accounts on the server. */
public final class Seller {
    static final String BUDI = "budi@onta.example";
    static final String SARI = "sari@onta.example";
    /** The category the tests post in, and its place in the form's category spinner. */
    static final int ADVENTURE_TOUR = 3;
    static final int ADVENTURE_TOUR_ROW = 2;

    private Seller() {
    }

    /** Starts the screen the way its caller does. */
    static <A extends Activity> A open(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type))
                .setup().get();
    }

    /** Lays the list out so its rows exist as views. */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 10000);
        return list;
    }

    /** The first page of the seller's services as the server lists them (live and deactivated). */
    static JSONArray servicesOnServer(long userId) throws Exception {
        return Host.call("GET", "servicelist-provider?userId=" + userId + "&pageNo=0&pageSize=10", null)
                .getJSONArray("services");
    }

    /** Uploads a photo as the service form does (multipart); answers its media id. */
    static long uploadPhoto() throws Exception {
        return Host.uploadPhoto(Host.token(), "serviceId", 0).getLong("id");
    }

    /**
     * A tour of the signed-in seller in a tour-type category, priced by one of its price types,
     * created on the server as the service form sends it. The seller tests post adventure tours
     * (category 3, price type 7), as the buyer tests count category 1's seeded services.
     */
    public static long createTour(long userId, int categoryId, long priceTypeId, String title) throws Exception {
        JSONObject body = new JSONObject().put("userId", userId).put("categoryId", categoryId).put("title", title)
                .put("destination", "Lombok").put("description", "Day 1: islands").put("quota", 10)
                .put("departureDate", "1893456000000").put("dateEnd", "1893542400000")
                .put("prices", new JSONArray().put(new JSONObject().put("id", priceTypeId).put("priceTitle", "Adult")
                        .put("priceValue", "500000")))
                .put("images", new JSONArray().put(uploadPhoto()));
        return Host.call("POST", "create-service", body).getJSONObject("data").getLong("id");
    }

    /** The seller's balance and accounts as the server reports them. */
    static JSONObject accountsOnServer(long userId) throws Exception {
        return Host.call("GET", "balance-bank?id=" + userId, null);
    }

    /** The activity the screen started last. */
    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
