/*
 * Tests the My services screen, signed in as Budi, by comparing what the list shows with what
 * Seller.servicesOnServer reports. The helpers open the list and wait for its progress bar to go,
 * read the titles of the rows laid out, scroll to a row and pick an option from its ⋮ menu, and
 * open the CreateServiceActivity that the list started for a result. The tests cover the active
 * and inactive filter, deleting a new tour, editing a seeded tour, and copying a seeded car whose
 * saved copy is handed back to the list as a result.
 */
package com.zalravex.onta.android.activity.marketplace.sellerstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalravex.onta.android.activity.marketplace.sellerstore.createservice.CreateServiceActivity;
import com.zalravex.onta.android.activity.marketplace.sellerstore.servicelist.ServiceListActivity;
import com.zalravex.onta.android.model.ServiceResponseModelImpl;

import id.code.commons.android.view.InputTextView;
import id.code.onta.android.Host;
import id.code.onta.android.Views;
import id.code.onta.android.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** My services: the seller's own list, its active / inactive filter and its options. */
@RunWith(RobolectricTestRunner.class)
public class ServiceListActivityTest {

    /**
     * Budi's user id from sign-in; serverTitles and createTour use it to name his services on the
     * server.
     */
    private long me;

    @Before
    public void setUp() throws Exception {
        me = Host.signIn(Seller.BUDI, "vendor123");
    }

    private ServiceListActivity openList() throws Exception {
        ServiceListActivity activity = Seller.open(ServiceListActivity.class, new Intent());
        // The list counts as loaded once pb_service_list is no longer visible; reading it earlier
        // would find no rows.
        Host.idleUntil(() -> activity.findViewById(R.id.pb_service_list).getVisibility() != View.VISIBLE);
        return activity;
    }

    private static List<String> shownTitles(ServiceListActivity activity) {
        // Reads only the rows laid out, not the whole adapter; children with no tv_service_title
        // view are skipped.
        RecyclerView list = Seller.laidOut(activity.findViewById(R.id.rv_service_list));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_service_title);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    /** Scrolls down to the row of that title (the list loads further pages), taps its ⋮ and the option of that label. */
    private static void chooseOption(ServiceListActivity activity, String title, int label) throws Exception {
        // A one-element array lets the polling lambda keep the row it found, since a lambda cannot
        // assign a local variable.
        View[] row = new View[1];
        Host.idleUntil(() -> {
            RecyclerView list = Seller.laidOut(activity.findViewById(R.id.rv_service_list));
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView shown = list.getChildAt(i).findViewById(R.id.tv_service_title);
                if (shown != null && shown.getText().toString().equals(title)) row[0] = list.getChildAt(i);
            }
            // While the title is not among the laid-out rows, the list scrolls 5000 px so that
            // later rows are bound; each poll lays out and searches again, and if the title shows
            // twice the last row wins.
            if (row[0] == null) list.scrollBy(0, 5000);
            return row[0] != null;
        });
        row[0].findViewById(R.id.ib_three_dot).performClick();
        // The short idle lets the popup menu show before Views.choose picks the option by its
        // label text.
        Host.idleFor(100);
        Views.choose(activity.getString(label));
    }

    /** Opens the form the list started for its result, as the system does. */
    private static CreateServiceActivity openedForm(ServiceListActivity activity) {
        // Takes the intent the list started for a result and builds the form from it, so the form
        // gets the extras the list put there.
        return Seller.open(CreateServiceActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent);
    }

    private static String text(CreateServiceActivity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /**
     * isDeleted 0 selects live services and 1 deactivated ones; only the first page of ten is
     * looked at, as Seller.servicesOnServer requests it.
     */
    private List<String> serverTitles(int isDeleted) throws Exception {
        JSONArray services = Seller.servicesOnServer(me);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < services.length(); i++) {
            JSONObject s = services.getJSONObject(i);
            if (s.getInt("isDeleted") == isDeleted) titles.add(s.getString("title"));
        }
        return titles;
    }

    @Test
    public void myServicesShowTheSellersLiveServicesAndTheInactiveFilterAddsTheRest() throws Exception {
        ServiceListActivity activity = openList();

        List<String> live = serverTitles(0);
        assertFalse(live.isEmpty());
        // The shown rows must equal the server's live titles, in the same order.
        assertEquals(live, shownTitles(activity));

        activity.findViewById(R.id.inactiveToggleButton).performClick();
        List<String> all = new ArrayList<>();
        for (ServiceResponseModelImpl s : activity.getAllServices()) all.add(s.getTitle());
        assertEquals(all, shownTitles(activity));
        // After the inactive toggle, the shown rows must match getAllServices, and that count must
        // equal the live titles plus the deactivated titles on the server.
        assertEquals(live.size() + serverTitles(1).size(), all.size());
    }

    @Test
    public void deletingAServiceFromItsOptionsTakesItOffTheLiveList() throws Exception {
        String title = "Gili Meno Snorkel " + System.nanoTime();
        Seller.createTour(me, Seller.ADVENTURE_TOUR, 7, title);
        ServiceListActivity activity = openList();
        // The new tour must head the list, which the rest of the test relies on to find it.
        assertEquals(title, shownTitles(activity).get(0));

        chooseOption(activity, title, R.string.delete_service);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.delete_service_confirmation), shadowOf(confirm).getMessage().toString());
        // The confirmation dialog must carry the delete_service_confirmation text before its
        // positive button is pressed.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Waits until the title has left the shown rows and the list holds services again; the
        // server must then list the tour as deactivated (isDeleted 1) and no longer as live.
        Host.idleUntil(() -> !shownTitles(activity).contains(title) && !activity.getAllServices().isEmpty());
        assertTrue(serverTitles(1).contains(title));
        assertFalse(serverTitles(0).contains(title));
    }

    @Test
    public void editingASeededTourFromItsOptionsOpensTheFormWithItsDates() throws Exception {
        ServiceListActivity activity = openList();
        chooseOption(activity, "Mount Bromo Sunrise Jeep", R.string.edit_service);
        CreateServiceActivity form = openedForm(activity);
        // The form fills in only after it has loaded, so a non-empty destination is taken as the
        // sign that loading has finished.
        Host.idleUntil(() -> !text(form, R.id.met_destination).isEmpty());
        // The seeded dates as the server gives them ("dd MMMM yyyy"), shown in the date fields

        JSONObject detail = Host.call("GET", "service-detail?serviceId=4", null).getJSONObject("data");
        assertEquals("Probolinggo, Indonesia", text(form, R.id.met_destination));
        // The non-empty check keeps the two equality checks below from passing on two empty
        // strings; the date fields must show service 4's departureDate and endDate exactly as the
        // server sends them.
        assertFalse(text(form, R.id.met_departure_date).isEmpty());
        assertEquals(detail.getString("departureDate"), text(form, R.id.met_departure_date));
        assertEquals(detail.getString("endDate"), text(form, R.id.met_date_end));
    }

    @Test
    public void aCopyOfASeededCarFromItsOptionsIsListedOnceTheFormReturns() throws Exception {
        ServiceListActivity activity = openList();
        chooseOption(activity, "Car with Driver, Lombok (10 h)", R.string.copy_service);
        // peek leaves the intent queued so openedForm can still take it; the copy intent is kept
        // so the form's result can be handed back with it.
        Intent copy = shadowOf(activity).peekNextStartedActivityForResult().intent;
        CreateServiceActivity form = openedForm(activity);
        // Waits for the copied data: the exclude text, exactly two price rows and more than one
        // item in the picture list.
        Host.idleUntil(() -> !text(form, R.id.et_description_exclude).isEmpty()
                && ((RecyclerView) form.findViewById(R.id.rv_input_price_type)).getAdapter().getItemCount() == 2
                && ((RecyclerView) form.findViewById(R.id.rv_upload_picture)).getAdapter().getItemCount() > 1);
        assertEquals("Mataram, Indonesia", ((InputTextView) form.findViewById(R.id.tv_city)).getText());
        assertEquals("Air-conditioned car for up to six people with an English-speaking driver.",
                text(form, R.id.et_description_include));
        assertEquals("Fuel, parking and tolls.", text(form, R.id.et_description_exclude));

        String title = "Car with Driver, Sumbawa " + System.nanoTime();
        // The copy gets a fresh title, type position 1, six seats, an extra-time price and two
        // prices, all set through CreateServiceActivityTest's helpers; the dialog that submit
        // answers is confirmed with its positive button.
        CreateServiceActivityTest.type(form, R.id.met_service_name, title);
        ((Spinner) form.findViewById(R.id.spinner_type)).setSelection(1);
        CreateServiceActivityTest.type(form, R.id.et_seats, "6");
        CreateServiceActivityTest.type(form, R.id.et_extra_time, "75000");
        CreateServiceActivityTest.typePrices(form, "700000", "450000");
        CreateServiceActivityTest.submit(form).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(form::isFinishing);

        // The system hands the form's own result back to the list; nothing else reloads it.
        shadowOf(activity).receiveResult(copy, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        Host.idleUntil(() -> !activity.getAllServices().isEmpty());
        // Once the result is back the list must refill, with the copy's title first.
        assertEquals(title, shownTitles(activity).get(0));
    }
}
