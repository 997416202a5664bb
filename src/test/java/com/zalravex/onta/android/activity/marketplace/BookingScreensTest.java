/*
 * These tests go through the booking screens with Robolectric against the backend that Host
 * starts, signing users in through Host and reading or changing server data directly with
 * Market.call. Most steps open an activity from the intent the previous screen started, obtained
 * with started, and wait with Host.idleUntil until the asynchronous answer shows in the views.
 * fillTraveller returns a traveller page's result to the review screen the way the framework
 * would, so the review can be submitted. The tests cover the form's checks, submission after
 * review, payment outcomes set through MidtransSDK.setNextStatus, the seller accepting or
 * rejecting, rating, and the traveller list.
 */
package com.zalravex.onta.android.activity.marketplace;

import static com.zalravex.onta.android.activity.marketplace.Market.column;
import static com.zalravex.onta.android.activity.marketplace.Market.laidOut;
import static com.zalravex.onta.android.activity.marketplace.Market.started;
import static com.zalravex.onta.android.activity.marketplace.Market.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import com.midtrans.sdk.corekit.core.MidtransSDK;
import com.zalravex.onta.android.activity.MarketplaceActivity;
import com.zalravex.onta.android.activity.marketplace.bookinglist.BookingDetailsActivity;
import com.zalravex.onta.android.activity.marketplace.servicedetail.ServiceDetailActivity;
import com.zalravex.onta.android.activity.marketplace.servicedetail.booking.BookingFormActivity;
import com.zalravex.onta.android.activity.marketplace.servicedetail.booking.BookingFormReviewActivity;
import com.zalravex.onta.android.activity.marketplace.servicedetail.booking.PaymentConfirmationActivity;
import com.zalravex.onta.android.activity.marketplace.servicedetail.booking.bookingformreview.TravellerDetailActivity;

import id.code.onta.android.Host;
import id.code.onta.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Bookings: the form, its review and payment, the booking lists, the seller's answer. */
@RunWith(RobolectricTestRunner.class)
public class BookingScreensTest {

    @Before
    public void setUp() {
        // The backend must be up before any screen asks it for data.
        Host.startBackend();
        // Signing out in setUp and tearDown means every test begins without a session and leaves
        // none behind, whatever the previous test did.
        Host.signOut();
        // Clearing the next payment status means no test inherits the outcome that another test
        // set.
        MidtransSDK.getInstance().setNextStatus(null);
    }

    @After
    public void tearDown() {
        Host.signOut();
    }

    /**
     * setup() runs the activity through create, start and resume, so its views exist and its first
     * requests have been sent when it is returned.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Fills the traveller row the way the traveller page does and hands its answer back. */
    private static void fillTraveller(BookingFormReviewActivity review, int row, String name) throws Exception {
        // The rows exist only once the list is laid out, and each traveller row opens the
        // traveller page for result.
        RecyclerView travellers = laidOut((RecyclerView) review.findViewById(R.id.rv_booking_user));
        travellers.getChildAt(row).performClick();
        // The request keeps the intent the review used, and its result must be delivered back with
        // that same intent.
        ShadowActivity.IntentForResult request = shadowOf(review).getNextStartedActivityForResult();
        TravellerDetailActivity traveller = open(TravellerDetailActivity.class, request.intent);
        Spinner nationality = traveller.findViewById(R.id.spinner_nationality);
        // The nationality spinner is filled asynchronously, and index 1 below only exists once it
        // holds more than one entry.
        Host.idleUntil(() -> nationality.getAdapter() != null && nationality.getAdapter().getCount() > 1);

        ((Spinner) traveller.findViewById(R.id.spinner_title)).setSelection(1);
        ((EditText) traveller.findViewById(R.id.met_fullname)).setText(name);
        // Calls the date listener directly instead of opening the picker; the month argument
        // follows DatePickerDialog's zero-based months.
        traveller.onDateSet(null, 1990, 0, 1);
        nationality.setSelection(1);
        traveller.findViewById(R.id.button_save).performClick();

        // Saving finishes the page only when every field is valid, so this catches a traveller
        // left incomplete.
        assertTrue(traveller.isFinishing());
        // Robolectric does not pass results back by itself, so the traveller page's result intent
        // is handed to the review as RESULT_OK.
        shadowOf(review).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(traveller).getResultIntent());
    }

    @Test
    public void aBookingMadeThroughFormAndReviewWaitsForPaymentInTheTravellersList() throws Exception {
        Host.signIn("rina@onta.example", "secret123");
        BookingFormActivity form = openForm(6, "Rina Wijaya", "0811000001", "rina@onta.example");
        View adult = laidOut((RecyclerView) form.findViewById(R.id.rv_price_type)).getChildAt(0);
        // Two taps on the first price type's plus button book two Adults.
        adult.findViewById(R.id.button_price_type_plus).performClick();
        adult.findViewById(R.id.button_price_type_plus).performClick();
        // Continue starts the review only after the quota check answers.
        form.findViewById(R.id.button_continue).performClick();
        // a tour asks the server for seats before the review opens
        Intent reviewIntent = null;
        // Polls for up to 15 seconds of wall-clock time, idling 50 ms at a time, because the
        // review intent only appears after the server's quota answer.
        long end = System.currentTimeMillis() + 15000;
        while (reviewIntent == null && System.currentTimeMillis() < end) {
            Host.idleFor(50);
            reviewIntent = started(form);
        }
        assertNotNull(reviewIntent);

        BookingFormReviewActivity review = open(BookingFormReviewActivity.class, reviewIntent);
        // Two Adults give two traveller rows numbered in order.
        assertEquals("[Adult 1, Adult 2]", column(review.findViewById(R.id.rv_booking_user), R.id.tv_type_title).toString());
        fillTraveller(review, 0, "Rina Wijaya");
        fillTraveller(review, 1, "Adi Wijaya");
        // Submitting creates the booking and then starts the payment, whose outcome the toast
        // reports.
        review.findViewById(R.id.button_submit).performClick();
        // the payment is left unpaid (the Midtrans stand-in ends pending)
        Host.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Transaction Pending"));

        // the list is turned (recreated) before it is read: its pages are the restored ones
        BookingListActivity list = Robolectric.buildActivity(BookingListActivity.class,
                new Intent(Market.app(), BookingListActivity.class).putExtra("isTraveller", true)).setup().recreate().get();
        // The pager must be laid out before its first page has a view to read.
        laidOut(list.findViewById(R.id.container));
        // The list is filled asynchronously, so the test waits until the first page shows the
        // booked tour.
        Host.idleUntil(() -> {
            ViewPager pager = list.findViewById(R.id.container);
            View page = pager.getChildAt(0);
            return page != null && column(page.findViewById(R.id.rv_booking), R.id.tv_title)
                    .contains("Komodo Island Boat Tour (2 days)");
        });

        // Rina's history is empty: it says so, and no spinner is left turning
        ((ViewPager) list.findViewById(R.id.container)).setCurrentItem(2);
        // FragmentPagerAdapter tags each page fragment android:switcher:<pager id>:<position>, so
        // position 2 finds the history tab.
        View history = list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":2").getView();
        // Waiting for the empty message shows that the load has finished before the spinner is
        // checked.
        Host.idleUntil(() -> history.findViewById(R.id.tv_booking_unavailable).isShown());
        assertFalse(history.findViewById(R.id.pb_booking).isShown());
    }

    /** The booking list's first page of the given tab, once its rows hold the title. */
    private static View bookingRow(BookingListActivity list, String title) throws Exception {
        // Polls the first page's rows until one has the wanted title, re-laying them out on each
        // pass because rows arrive asynchronously.
        ViewPager pager = laidOut((ViewPager) list.findViewById(R.id.container));
        View[] row = new View[1];
        Host.idleUntil(() -> {
            View page = pager.getChildAt(0);
            // The first page may not exist yet while the pager is filling, so the check retries
            // instead of failing.
            if (page == null) return false;
            RecyclerView rows = laidOut((RecyclerView) page.findViewById(R.id.rv_booking));
            for (int i = 0; i < rows.getChildCount(); i++) {
                // When several rows share the title, the last one found is the one kept.
                if (text(rows.getChildAt(i), R.id.tv_title).equals(title)) row[0] = rows.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0];
    }

    @Test
    public void theSellerAcceptsOneNewBookingAndRejectsAnotherFromTheBookingDetail() throws Exception {
        // Rina books Budi's car with driver and the gateway reports it paid: a new booking for Budi
        Host.signIn("rina@onta.example", "secret123");
        // The booking is created directly on the server rather than through screens; its answer
        // holds the payment token and booking id.
        JSONObject car = Market.call("POST", "create-booking", new JSONObject().put("serviceId", 3)
                .put("fullname", "Rina Wijaya").put("priceBooking", new org.json.JSONArray()));
        // The settlement notification moves the booking to a state where the seller sees it as a
        // new request.
        Market.call("POST", "payment-notification", new JSONObject().put("order_id", car.getString("midtransToken"))
                .put("transaction_status", "settlement"));
        Host.signIn("budi@onta.example", "vendor123");
        BookingListActivity list = open(BookingListActivity.class,
                new Intent(Market.app(), BookingListActivity.class).putExtra("isTraveller", false));
        // The scooter row is opened first; the car booking created above is handled afterwards.
        bookingRow(list, "Scooter Rental, Senggigi").performClick();

        // The detail is opened from the intent the list started when the row was clicked.
        BookingDetailsActivity detail = open(BookingDetailsActivity.class, started(list));
        Host.idleUntil(() -> text(detail, R.id.tv_title).equals("Scooter Rental, Senggigi"));
        assertEquals("Accept", text(detail, R.id.button_status));
        // The status button asks for confirmation in a dialog before anything changes.
        detail.findViewById(R.id.button_status).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.button_positive).performClick();
        // The button switches to the new status once the server has answered.
        Host.idleUntil(() -> text(detail, R.id.button_status).equals("ACCEPTED"));

        // Booking 2 is read back by id, and the test expects it to be the scooter booking just
        // accepted.
        JSONObject stored = Market.call("GET", "booking-detail?bookingId=2", null);
        assertEquals("ACCEPTED", stored.getString("bookingStatus"));

        // the button beside Accept rejects: the request is canceled
        bookingRow(list, "Car with Driver, Lombok (10 h)").performClick();
        // The second detail is opened from the same list, which is still alive in the test.
        BookingDetailsActivity other = open(BookingDetailsActivity.class, started(list));
        Host.idleUntil(() -> text(other, R.id.tv_title).equals("Car with Driver, Lombok (10 h)"));
        assertEquals("Reject", text(other, R.id.button_status_second));
        // The second status button is the reject action, and its dialog names it.
        other.findViewById(R.id.button_status_second).performClick();
        assertEquals("Are you sure you want to Reject this booking?", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_positive).performClick();
        // The rejection is stored as CANCELED on the server, which the next line reads back.
        Host.idleUntil(() -> text(other, R.id.button_status).equals("CANCELED"));
        assertEquals("CANCELED", Market.call("GET", "booking-detail?bookingId=" + car.getLong("bookingId"), null)
                .getString("bookingStatus"));

        // the history tab, built when it is first picked, lists the canceled request once
        ((ViewPager) list.findViewById(R.id.container)).setCurrentItem(2);
        View history = list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":2").getView();
        // The history fragment is created only when its tab is selected, so its rows are awaited
        // after setCurrentItem.
        Host.idleUntil(() -> column(history.findViewById(R.id.rv_booking), R.id.tv_title).contains("Car with Driver, Lombok (10 h)"));
        // The extra half second gives a repeated load time to add a duplicate row before the count
        // is taken.
        Host.idleFor(500);
        List<String> titles = column(history.findViewById(R.id.rv_booking), R.id.tv_title);
        // The canceled booking must appear exactly once in the history, so a list filled twice
        // would fail here.
        assertEquals(titles.toString(), 1, java.util.Collections.frequency(titles, "Car with Driver, Lombok (10 h)"));
    }

    @Test
    public void aWaitingBookingPaidFromItsDetailIsConfirmedAndTheConfirmationLeadsBackToTheMarketplace() throws Exception {
        // signIn returns the user id, which is put on the booking so that it belongs to Tom.
        long tom = Host.signIn("tom@onta.example", "leader123");
        JSONObject booked = Market.call("POST", "create-booking", new JSONObject().put("userId", tom).put("serviceId", 5).put("fullname", "Tom Becker")
                        .put("email", "tom@onta.example").put("priceBooking", new org.json.JSONArray()));
        long bookingId = booked.getLong("bookingId");
        // The detail is opened as the traveller's list would open it: the booking id, the
        // traveller flag and a user name.
        BookingDetailsActivity detail = open(BookingDetailsActivity.class,
                new Intent(Market.app(), BookingDetailsActivity.class).putExtra("booking", bookingId)
                        .putExtra("isTraveller", true).putExtra("userName", "Sari Dewi"));
        // Pay Now is shown only once the detail has loaded and the booking still waits for
        // payment.
        Host.idleUntil(() -> detail.findViewById(R.id.button_pay_now).getVisibility() == View.VISIBLE);

        // A success status leads to the payment confirmation screen.
        MidtransSDK.getInstance().setNextStatus("success");
        detail.findViewById(R.id.button_pay_now).performClick();
        Intent confirmation = null;
        long end = System.currentTimeMillis() + 15000;
        // The confirmation is started only after the payment flow finishes, so it is polled for up
        // to 15 seconds.
        while (confirmation == null && System.currentTimeMillis() < end) {
            Host.idleFor(50);
            confirmation = started(detail);
        }
        assertEquals(PaymentConfirmationActivity.class.getName(), confirmation.getComponent().getClassName());
        // The service's title is passed to the confirmation in the intent's title extra.
        assertEquals("Borobudur and Prambanan Excursion", confirmation.getStringExtra("title"));

        PaymentConfirmationActivity paid = open(PaymentConfirmationActivity.class, confirmation);
        assertEquals("Borobudur and Prambanan Excursion", text(paid, R.id.tv_service_title));
        paid.findViewById(R.id.button_back_to_home).performClick();
        Intent home = started(paid);
        assertEquals(MarketplaceActivity.class.getName(), home.getComponent().getClassName());
        // The extra value 1 is what the marketplace receives to know it was reached from the
        // confirmation.
        assertEquals(1, home.getIntExtra("fromConfirmation", 0));
        // With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing MarketplaceActivity are
        // finished when it is brought forward.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** The booking form as the service detail's Book button opens it, filled with Tom's contact. */
    private static BookingFormActivity openForm(long serviceId) throws Exception {
        // Tom's contact fills the form for tests that do not care who books.
        return openForm(serviceId, "Tom Becker", "0812000004", "tom@onta.example");
    }

    /** The booking form as the service detail's Book button opens it, filled with this contact. */
    private static BookingFormActivity openForm(long serviceId, String name, String phone, String email)
            throws Exception {
        ServiceDetailActivity detail = open(ServiceDetailActivity.class,
                new Intent(Market.app(), ServiceDetailActivity.class).putExtra("serviceId", serviceId));
        // The service's title appears only once its details have loaded, and the Book button is
        // pressed after that.
        Host.idleUntil(() -> !text(detail, R.id.tv_service_title).isEmpty());
        detail.findViewById(R.id.button_book).performClick();
        // The form is built from the intent that the Book button started, as the app would open
        // it.
        BookingFormActivity form = open(BookingFormActivity.class, started(detail));
        ((EditText) form.findViewById(R.id.met_fullname)).setText(name);
        ((EditText) form.findViewById(R.id.met_mobile_number)).setText(phone);
        ((EditText) form.findViewById(R.id.met_email)).setText(email);
        return form;
    }

    /** The text of the info dialog shown last ("" while another dialog is the latest). */
    private static String dialogText() {
        android.widget.TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.textView_dialogText);
        // A dialog without this text view gives "", which lets the waits compare texts without a
        // null check.
        return text == null ? "" : text.getText().toString();
    }

    @Test
    public void theFormAsksForAtLeastOnePaxAndNoMoreThanTheSeatsLeftAndARentalsFormForItsDates() throws Exception {
        Host.signIn("tom@onta.example", "leader123");
        BookingFormActivity form = openForm(1);

        // Continue with no pax shows the info dialog at once, without asking the server.
        form.findViewById(R.id.button_continue).performClick();
        assertEquals("You must at least book for one pax", dialogText());

        View adult = laidOut((RecyclerView) form.findViewById(R.id.rv_price_type)).getChildAt(0);
        // Twenty-one Adults on service 1 must exceed the seats the server reports as left.
        for (int i = 0; i < 21; i++) adult.findViewById(R.id.button_price_type_plus).performClick();
        form.findViewById(R.id.button_continue).performClick();
        // The quota dialog appears only after the server answers, so the text is waited for.
        Host.idleUntil(() -> dialogText().equals("The number of travellers is more than the quota left"));
        // Because the quota check failed, no review screen is started.
        assertEquals(null, started(form));

        // the seeded scooter's form shows the rental and asks for its days instead of pax
        BookingFormActivity scooter = openForm(7);
        assertEquals("Scooter Rental, Senggigi", text(scooter, R.id.tv_service_title));
        // The pax section is hidden for the rental.
        assertEquals(View.GONE, scooter.findViewById(R.id.cv_pax).getVisibility());
        scooter.findViewById(R.id.button_continue).performClick();
        // Without a start date, Continue shows this toast and does not go on.
        assertEquals("Please select start date", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theReviewSubmitsOnlyOnceEveryTravellerIsFilledIn() throws Exception {
        Host.signIn("tom@onta.example", "leader123");
        // The count of Tom's unpaid bookings before the test is the baseline for both checks
        // below.
        int before = Market.call("GET", "booking-list-user?bookingStatus=WAITINGPAYMENT", null).getJSONArray("bookings").length();
        // the form's review intent for one adult on the Borobudur excursion
        com.zalravex.onta.android.model.PriceModelImpl adult = new com.zalravex.onta.android.model.PriceModelImpl(1);
        adult.setName("Adult");
        adult.setAmount("800000");
        // This intent repeats the extras the form passes to the review, so the review can be
        // opened without going through the form.
        Intent intent = new Intent(Market.app(), BookingFormReviewActivity.class)
                .putExtra("title", "Borobudur and Prambanan Excursion").putExtra("serviceId", 5L)
                .putExtra("provider", "Sari Dewi").putExtra("categoryId", 2)
                .putStringArrayListExtra("contactInfo", new java.util.ArrayList<>(java.util.Arrays.asList("Tom Becker", "0812", "tom@onta.example")))
                .putParcelableArrayListExtra("imageList", new java.util.ArrayList<com.zalravex.onta.android.model.ImageModelImpl>())
                .putParcelableArrayListExtra("priceList", new java.util.ArrayList<>(java.util.Collections.singletonList(adult)))
                .putParcelableArrayListExtra("addonList", new java.util.ArrayList<com.zalravex.onta.android.model.PriceModelImpl>())
                .putStringArrayListExtra("bookingUserTypeList", new java.util.ArrayList<>(java.util.Collections.singletonList("Adult 1")));
        BookingFormReviewActivity review = open(BookingFormReviewActivity.class, intent);
        // One Adult at 800000 shows as IDR 800.000, with a dot grouping the thousands.
        assertEquals("IDR 800.000", text(review, R.id.tv_total_price));

        review.findViewById(R.id.button_submit).performClick();
        // The toast shows at once, because the check is made before anything is sent.
        assertEquals("Fill in details", ShadowToast.getTextOfLatestToast());
        // The short idle gives any request that was sent by mistake time to reach the server
        // before the count is compared.
        Host.idleFor(300);
        assertEquals(before, Market.call("GET", "booking-list-user?bookingStatus=WAITINGPAYMENT", null).getJSONArray("bookings").length());

        fillTraveller(review, 0, "Tom Becker");
        review.findViewById(R.id.button_submit).performClick();
        // Once the only traveller is filled, submitting creates the booking and the payment ends
        // pending.
        Host.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Transaction Pending"));
        // Exactly one unpaid booking has been added.
        assertEquals(before + 1, Market.call("GET", "booking-list-user?bookingStatus=WAITINGPAYMENT", null).getJSONArray("bookings").length());
    }

    @Test
    public void aCanceledPaymentKeepsTheBookingAndGoesBackToTheMarketplace() throws Exception {
        long tom = Host.signIn("tom@onta.example", "leader123");
        // The booking is created unpaid, so its detail offers Pay Now.
        long bookingId = Market.call("POST", "create-booking", new JSONObject().put("userId", tom).put("serviceId", 5)
                .put("fullname", "Tom Becker").put("priceBooking", new org.json.JSONArray())).getLong("bookingId");
        BookingDetailsActivity detail = open(BookingDetailsActivity.class,
                new Intent(Market.app(), BookingDetailsActivity.class).putExtra("booking", bookingId)
                        .putExtra("isTraveller", true).putExtra("userName", "Sari Dewi"));
        Host.idleUntil(() -> detail.findViewById(R.id.button_pay_now).getVisibility() == View.VISIBLE);

        // A canceled status makes the payment flow end as canceled.
        MidtransSDK.getInstance().setNextStatus("canceled");
        detail.findViewById(R.id.button_pay_now).performClick();
        Host.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Transaction canceled"));

        // After the cancel toast the detail starts the marketplace.
        Intent home = started(detail);
        assertEquals(MarketplaceActivity.class.getName(), home.getComponent().getClassName());
        // Canceling the payment leaves the booking waiting for payment on the server.
        assertEquals("WAITINGPAYMENT", Market.call("GET", "booking-detail?bookingId=" + bookingId, null).getString("bookingStatus"));
    }

    private static BookingDetailsActivity openTravellersBooking(long bookingId) throws Exception {
        // the traveller's booking list opens the detail this way (BookingListActivity.onClick)
        BookingDetailsActivity detail = open(BookingDetailsActivity.class,
                new Intent(Market.app(), BookingDetailsActivity.class).putExtra("booking", bookingId)
                        .putExtra("isTraveller", true).putExtra("userName", "Budi Santoso"));
        // The invoice text is filled only when the detail has loaded from the server, so the
        // caller can read the views at once.
        Host.idleUntil(() -> !text(detail, R.id.tv_invoice).isEmpty());
        return detail;
    }

    @Test
    public void aCompletedBookingIsRatedFromItsDetailAndThenShowsTheRating() throws Exception {
        Host.signIn("tom@onta.example", "leader123");
        // The test expects booking 1 to be completed and not yet rated, so the detail asks for a
        // rating.
        BookingDetailsActivity detail = openTravellersBooking(1);
        assertEquals("Please give your rating", text(detail, R.id.tv_give_ration_header));

        ((android.widget.RatingBar) detail.findViewById(R.id.ratingbar_booking)).setRating(4);
        // The rating set on the bar is sent when the submit button is pressed.
        detail.findViewById(R.id.button_submit_rating).performClick();
        // The header changes once the server has accepted the rating.
        Host.idleUntil(() -> text(detail, R.id.tv_give_ration_header).equals("Your rating"));

        assertEquals(View.GONE, detail.findViewById(R.id.button_submit_rating).getVisibility());
        // The server holds the four stars given on the detail screen.
        assertEquals(4, Market.call("GET", "booking-detail?bookingId=1", null).getInt("rating"));
    }

    @Test
    public void theBookingsTravellersAreListedFromItsDetail() throws Exception {
        Host.signIn("tom@onta.example", "leader123");
        BookingDetailsActivity detail = openTravellersBooking(1);
        // The button opens the list of the booking's travellers.
        detail.findViewById(R.id.button_see_detail).performClick();

        com.zalravex.onta.android.activity.marketplace.bookinglist.BookingUserDetailActivity travellers =
                open(com.zalravex.onta.android.activity.marketplace.bookinglist.BookingUserDetailActivity.class, started(detail));
        RecyclerView rows = travellers.findViewById(R.id.rv_booking_user);
        // Both travellers stored with booking 1 are listed in order with their nationality codes.
        assertEquals("[Tom Becker, Anna Becker]", column(rows, R.id.tv_booking_user_name).toString());
        assertEquals("[DE, DE]", column(rows, R.id.tv_booking_user_nationality).toString());
    }
}
