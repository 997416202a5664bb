/*
 * Tests the seller's service form, CreateServiceActivity, from the form being filled to what the
 * server stores. The price rows appear only after a category is chosen, so the helpers wait for
 * those rows before typing amounts into them. Dates are picked through the picker each date field
 * opens, and a photo is supplied as if the camera screen had returned it. submit reports the
 * confirmation dialog, or null when the form refused to send. The tests then confirm and read the
 * stored service back through Seller.servicesOnServer or the service-detail call.
 */
package com.zalravex.onta.android.activity.marketplace.sellerstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.philliphsu.bottomsheetpickers.date.DatePickerDialog;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.zalravex.onta.android.activity.marketplace.sellerstore.createservice.CreateServiceActivity;
import com.zalravex.onta.android.model.ImageModel;
import com.zalravex.travelensa.view.activites.Camera.CameraActivity;

import id.code.onta.android.model.CityModel;

import id.code.onta.android.Host;
import id.code.onta.android.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The service form: a new tour, an edit of one, and the price checks before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class CreateServiceActivityTest {

    /**
     * Budi's user id returned by signIn. serverService looks up his stored services with it.
     */
    private long me;

    @Before
    public void setUp() throws Exception {
        me = Host.signIn(Seller.BUDI, "vendor123");
    }

    /** Opens the form as ServiceListActivity does and waits for the categories with their prices. */
    private static CreateServiceActivity openForm(Intent intent) throws Exception {
        // Opens the form with the given intent. An empty intent opens a new service, and "isEdit"
        // with a "serviceId" opens an existing one.
        CreateServiceActivity form = Seller.open(CreateServiceActivity.class, intent);
        // The adapter is null until the categories arrive, so both the null check and a non-empty
        // count are needed.
        Host.idleUntil(() -> {
            RecyclerView prices = form.findViewById(R.id.rv_input_price_type);
            return prices.getAdapter() != null && prices.getAdapter().getItemCount() > 0;
        });
        return form;
    }

    /** Picks the category the tests post in (an adventure tour) and waits for its prices. */
    private static void pickCategory(CreateServiceActivity form) throws Exception {
        ((Spinner) form.findViewById(R.id.spinner_category)).setSelection(Seller.ADVENTURE_TOUR_ROW);
        // The adventure tour category has two price rows, and typing starts only once both exist.
        Host.idleUntil(() -> Seller.laidOut(form.findViewById(R.id.rv_input_price_type)).getAdapter().getItemCount() == 2);
    }

    static void type(CreateServiceActivity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** Taps the date field and picks the day in the picker it opens. */
    private static void pickDate(CreateServiceActivity form, int field, int year, int month, int day) throws Exception {
        // The click opens a bottom-sheet picker fragment, and the short idle lets the fragment
        // manager add it.
        form.findViewById(field).performClick();
        Host.idleFor(50);
        List<Fragment> shown = form.getSupportFragmentManager().getFragments();
        // The most recently added fragment is taken as the picker.
        DatePickerDialog picker = (DatePickerDialog) shown.get(shown.size() - 1);
        android.app.DatePickerDialog calendar = (android.app.DatePickerDialog) picker.getDialog();
        // The picker's underlying dialog is Android's own DatePickerDialog, whose updateDate
        // counts months from zero.
        calendar.updateDate(year, month, day);
        // Pressing the positive button delivers the chosen day to the form, and the idle
        // afterwards lets the field update.
        calendar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleFor(50);
    }

    /** Types the amounts into the price rows, in row order ("" leaves a row empty). */
    static void typePrices(CreateServiceActivity form, String... amounts) {
        // The list is laid out first so that its rows exist as children. If there are more amounts
        // than rows, getChildAt returns null and the test fails there.
        RecyclerView prices = Seller.laidOut(form.findViewById(R.id.rv_input_price_type));
        for (int i = 0; i < amounts.length; i++) {
            ((EditText) prices.getChildAt(i).findViewById(R.id.met_price_type_amount)).setText(amounts[i]);
        }
    }

    /** Fills the photo slot with what the camera screen hands back. */
    private static void takePhoto(CreateServiceActivity form) throws Exception {
        RecyclerView photos = Seller.laidOut(form.findViewById(R.id.rv_upload_picture));
        // Tapping the first slot opens an options dialog, and choosing take photo starts
        // CameraActivity for a result.
        photos.getChildAt(0).findViewById(R.id.imageView_photoImage).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.tv_take_photo).performClick();
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());

        // Writes a real 40×30 JPEG under a unique name, so the form gets a file it can read.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo-" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageModel image = new ImageModel();
        image.setLocalImageUrl(photo.getAbsolutePath());
        // Hands back the image as a JSON array of one ImageModel under "imageItems", and echoes
        // the slot position from the camera intent, using -1 when it is absent.
        Intent result = new Intent().putExtra("imageItems", new JSONArray().put(image.toJson()).toString())
                .putExtra("position", camera.getIntExtra("position", -1));
        // Delivers the result for the camera request, so the form fills the slot as it would after
        // a real capture.
        shadowOf(form).receiveResult(camera, 301, result);
    }

    /** Taps submit; answers the confirmation it opens, or null when the form stops it. */
    static AlertDialog submit(CreateServiceActivity form) {
        // Compares the latest dialog before and after the click. The same dialog, or one that is
        // not an AlertDialog, means the form stopped the submit, as a blank price does.
        Dialog before = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.button_submit_service).performClick();
        Dialog after = ShadowDialog.getLatestDialog();
        return after != before && after instanceof AlertDialog ? (AlertDialog) after : null;
    }

    private JSONObject serverService(String title) throws Exception {
        // Searches Budi's services by exact title and returns null when none matches.
        JSONArray services = Seller.servicesOnServer(me);
        for (int i = 0; i < services.length(); i++) {
            if (services.getJSONObject(i).getString("title").equals(title)) return services.getJSONObject(i);
        }
        return null;
    }

    @Test
    public void aNewTourIsSentWithItsPhotoAndTheServerListsIt() throws Exception {
        CreateServiceActivity form = openForm(new Intent());
        pickCategory(form);
        // The nanoTime suffix keeps titles unique, because services created here stay on the
        // server.
        String title = "Rinjani Crater Rim Trek " + System.nanoTime();
        type(form, R.id.met_service_name, title);
        type(form, R.id.met_destination, "Senaru, Lombok");
        pickDate(form, R.id.met_departure_date, 2030, 2, 10);
        pickDate(form, R.id.met_date_end, 2030, 2, 12);
        type(form, R.id.met_itinerary, "Day 1: Senaru to the crater rim");
        type(form, R.id.met_quota, "8");
        typePrices(form, "900000", "50000");
        takePhoto(form);

        AlertDialog confirm = submit(form);
        assertNotNull("the service charge is confirmed first", confirm);
        // The confirmation's message must contain the text "10.0".
        assertTrue(shadowOf(confirm).getMessage().toString().contains("10.0"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The form finishes only after the send is done, which is why the server is read only
        // after that.
        Host.idleUntil(form::isFinishing);
        JSONObject listed = serverService(title);
        assertNotNull(listed);
        assertEquals("Senaru, Lombok", listed.getString("location"));
        // The stored price is the first row's amount, 900000.
        assertEquals("900000", listed.getString("price"));
        assertEquals(1, listed.getJSONArray("serviceImages").length());
    }

    @Test
    public void aBlankOrZeroPriceStopsTheFormAndMarksItsRow() throws Exception {
        CreateServiceActivity form = openForm(new Intent());
        pickCategory(form);
        type(form, R.id.met_service_name, "Tetebatu Rice Field Walk");
        type(form, R.id.met_destination, "Tetebatu");
        pickDate(form, R.id.met_departure_date, 2030, 5, 1);
        pickDate(form, R.id.met_date_end, 2030, 5, 1);
        type(form, R.id.met_itinerary, "Morning walk");
        type(form, R.id.met_quota, "6");

        // Leaves the first row blank while the second row is filled.
        typePrices(form, "", "20000");
        assertNull("a blank price sends nothing", submit(form));
        RecyclerView prices = Seller.laidOut(form.findViewById(R.id.rv_input_price_type));
        MaterialEditText adult = prices.getChildAt(0).findViewById(R.id.met_price_type_amount);
        assertNotNull(adult.getError());
        // Only the blank row is marked. The filled row has no error.
        assertNull(((MaterialEditText) prices.getChildAt(1).findViewById(R.id.met_price_type_amount)).getError());

        typePrices(form, "0", "20000");
        assertNull("a price of 0 sends nothing", submit(form));
        assertNotNull(((MaterialEditText) Seller.laidOut(form.findViewById(R.id.rv_input_price_type))
                .getChildAt(0).findViewById(R.id.met_price_type_amount)).getError());

        // An amount written with a comma, "150,000", passes the check and reaches the
        // confirmation.
        typePrices(form, "150,000", "20000");
        assertNotNull("all prices set: the charge is confirmed", submit(form));
    }

    @Test
    public void editingAServiceSendsTheChangeAndKeepsItsPhotos() throws Exception {
        String title = "Pink Beach Boat Trip " + System.nanoTime();
        // Creates the tour through the server first, so the form edits a service it did not make
        // itself.
        long serviceId = Seller.createTour(me, Seller.ADVENTURE_TOUR, 7, title);
        CreateServiceActivity form = openForm(new Intent().putExtra("isEdit", true).putExtra("serviceId", serviceId));
        // The edit form loads the existing photos into the photo list, and the wait is for more
        // than one item there.
        Host.idleUntil(() -> ((RecyclerView) form.findViewById(R.id.rv_upload_picture)).getAdapter().getItemCount() > 1);

        assertEquals(title, ((TextView) form.findViewById(R.id.met_service_name)).getText().toString());
        // In edit mode the title and category are locked, while the other fields stay editable.
        assertFalse(form.findViewById(R.id.met_service_name).isEnabled());
        assertFalse(form.findViewById(R.id.spinner_category).isEnabled());
        assertEquals(Seller.ADVENTURE_TOUR_ROW, ((Spinner) form.findViewById(R.id.spinner_category)).getSelectedItemPosition());
        assertEquals("Lombok", ((TextView) form.findViewById(R.id.met_destination)).getText().toString());

        type(form, R.id.met_flight_details, "GA 432, lands 09:40");
        // Only the flight details change here. submit must return the confirmation, or this line
        // fails.
        submit(form).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(form::isFinishing);

        JSONObject detail = Host.call("GET", "service-detail?serviceId=" + serviceId, null)
                .getJSONObject("data");
        assertEquals("GA 432, lands 09:40", detail.getJSONObject("service").getString("flightDetails"));
        // The service still has its one photo after the edit, so the existing photo was kept, not
        // dropped or sent twice.
        assertEquals(1, detail.getJSONArray("serviceImages").length());
        assertEquals(title, detail.getJSONObject("service").getString("title"));
    }

    @Test
    public void aRentalCarIsSentWithItsCityVehicleAndSeatsAndItsOptionalInsuranceLeftEmpty() throws Exception {
        CreateServiceActivity form = openForm(new Intent());
        // Transport rental: Full day, Half day and "Insurance / day (Optional)"
        ((Spinner) form.findViewById(R.id.spinner_category)).setSelection(3);
        // Choosing the category shows the transport section, and the vehicle type spinner gets its
        // adapter later. Both are waited for before filling.
        Host.idleUntil(() -> form.findViewById(R.id.layoutCreateServiceTransport).getVisibility() == android.view.View.VISIBLE
                && ((Spinner) form.findViewById(R.id.spinner_type)).getAdapter() != null);
        String title = "Lombok Car Rental " + System.nanoTime();
        type(form, R.id.met_service_name, title);

        form.findViewById(R.id.tv_city).performClick();
        // The city field starts a search screen for a result, which is answered with a list
        // holding one city, Mataram.
        Intent cities = shadowOf(form).getNextStartedActivityForResult().intent;
        CityModel mataram = new CityModel();
        mataram.setName("Mataram");
        java.util.ArrayList<CityModel> picked = new java.util.ArrayList<>();
        picked.add(mataram);
        shadowOf(form).receiveResult(cities, android.app.Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("extra.search.result.multiple", picked));
        ((Spinner) form.findViewById(R.id.spinner_type)).setSelection(1);
        Host.idleFor(100);
        type(form, R.id.et_seats, "6");
        type(form, R.id.et_extra_time, "75000");
        type(form, R.id.et_description_include, "Full tank, child seat");
        type(form, R.id.et_description_exclude, "Parking");
        // The third row, optional insurance, is left empty, and the submit below must still reach
        // the confirmation.
        typePrices(form, "650000", "400000", "");
        takePhoto(form);

        AlertDialog confirm = submit(form);
        assertNotNull("the empty optional insurance is accepted", confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(form::isFinishing);
        JSONObject listed = serverService(title);
        assertNotNull(listed);
        assertEquals("Mataram", listed.getString("location"));
        JSONObject detail = Host.call("GET", "service-detail?serviceId=" + listed.getLong("id"), null).getJSONObject("data");
        // The vehicle type is checked against the server's transportationType, "MPV_7", for
        // spinner row 1.
        assertEquals("MPV_7", detail.getString("transportationType"));
        assertEquals(6, detail.getInt("seaters"));
        // The extra-hour price is the amount typed into et_extra_time.
        assertEquals("75000", detail.getString("extraHourPrice"));
    }
}
