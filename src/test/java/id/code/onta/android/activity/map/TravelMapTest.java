/*
 * Drives the travel map screens in Robolectric against the backend that Host starts before each
 * test. Each test signs in through Host and then builds and sets up real activities. Any screen
 * the code under test starts is read back from the shadow's recorded intent and built by hand.
 * Conditions that depend on server replies are awaited with Host.idleUntil rather than checked
 * once. The tests cover three paths: the group filter returns its pick as a result extra, the map
 * shows markers for positions other users posted to the server, and the on-travel switch starts a
 * service whose location fix reaches the server and raises a notification.
 */
package id.code.onta.android.activity.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import id.code.onta.android.Host;
import id.code.onta.android.R;
import id.code.onta.android.Views;
import id.code.onta.android.activity.home.MainActivity;
import id.code.onta.android.component.notification.MapHelper;
import id.code.onta.android.component.service.PostLocationService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The travel map, its group filter and the live location of a traveller, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TravelMapTest {
    /**
     * Set fresh in setUp for every test; the on-travel test uses it to start the home screen and
     * to look up the started service and the notification manager.
     */
    private Application app;

    @Before
    public void setUp() {
        // Runs before the application is fetched and before any test body, so every Host.signIn,
        // Host.login and Host.call below has a backend to reach.
        Host.startBackend();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void filterListsTheUsersGroupsAndReturnsThePickedOne() throws Exception {
        Host.signIn("rina@onta.example", "secret123");
        // Signing in comes first because setup() runs the whole create/start/resume cycle at once,
        // so the screen starts its work with the session already in place.
        Activity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        tapActionBar(map, R.string.filterGroup);
        // Robolectric only records the intent passed to startActivityForResult and launches
        // nothing, so the filter screen is built from that recorded intent on the next line.
        Intent opened = shadowOf(map).getNextStartedActivityForResult().intent;

        FilterMapActivity filter = Robolectric.buildActivity(FilterMapActivity.class, opened).setup().get();
        // typed and erased before the groups have arrived
        EditText search = filter.findViewById(R.id.editTextSearch);
        search.setText("Lombok");
        search.setText("");
        final RecyclerView list = filter.findViewById(R.id.recyclerView);
        // The wait needs both an item count above zero and one attached child per item, because
        // rowTexts reads laid-out children, not the adapter; a row that is not yet laid out would
        // be missing from the list compared below.
        Host.idleUntil(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() == list.getAdapter().getItemCount());
        // other tests in this JVM may have added groups for the same user
        assertEquals(listOf("Show all", "Lombok Backpackers", "Java Temple Lovers"), rowTexts(list).subList(0, 3));

        // picked in a search, and still the pick once the search is cleared
        search.setText("Temple");
        // The search narrows the adapter; the wait again lets every remaining item become a child
        // before the rows are read.
        Host.idleUntil(() -> list.getChildCount() == list.getAdapter().getItemCount());
        // The "Show all" row stays at position 0 while filtering, so the single match is child 1,
        // which the click below targets through its first child view.
        assertEquals(listOf("Show all", "Java Temple Lovers"), rowTexts(list).subList(0, 2));
        ((ViewGroup) list.getChildAt(1)).getChildAt(0).performClick();
        // Clearing the search must not drop the pick, so the result checked below is still the
        // group picked under the filter.
        search.setText("");
        tapActionBar(filter, R.string.done);

        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        // The default of -1 makes a missing extra fail the assertion instead of matching a real
        // id.
        assertEquals(2L, shadowOf(filter).getResultIntent().getLongExtra("groupId", -1));
    }

    @Test
    public void mapShowsTheLocationsTheServerHoldsAndNarrowsThemToTheFilteredGroup() throws Exception {
        // Both other travellers post their positions before the viewer signs in, so the session
        // the app ends up with is the viewer's.
        postLocation("tom@onta.example", "leader123", -8.65, 115.22);
        postLocation("budi@onta.example", "vendor123", -8.58, 116.11);
        Host.signIn("rina@onta.example", "secret123");

        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        MapActivity activity = controller.get();
        // mapOf only returns a map if getMapAsync calls back at once, as it does under this test
        // setup; otherwise every later use of map would fail.
        final GoogleMap map = mapOf(activity);
        // The polled titles come from the map's live markers, so the wait ends as soon as both
        // server positions have been drawn.
        Host.idleUntil(() -> titles(map).contains("Tom Becker") && titles(map).contains("Budi Santoso"));
        Marker budi = marker(map, "Budi Santoso");
        // The tolerance of 1e-9 only absorbs double rounding; the coordinates must match what
        // postLocation sent.
        assertEquals(-8.58, budi.getPosition().latitude, 1e-9);
        assertEquals(116.11, budi.getPosition().longitude, 1e-9);

        map.clickMarker(budi);
        // Lets the marker click handler run on the main looper before the card's visibility is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View card = activity.findViewById(R.id.locationCard);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertTrue(texts(card).contains("Budi Santoso"));

        // Group 3 (Vendors Circle) holds Budi and Sari, not Tom.
        shadowOf(activity).clickMenuItem(R.id.actionFilter);
        // The filter screen is never built here; receiveResult hands the activity the same result
        // the filter returns, with group id 3, on the intent the menu click recorded.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("groupId", 3L));
        // Waiting for one marker to disappear and then comparing the full title list also proves
        // that no other marker is left over.
        Host.idleUntil(() -> !titles(map).contains("Tom Becker"));
        assertEquals(listOf("Budi Santoso"), titles(map));
    }

    @Test
    public void serviceOnTravelPostsTheLocationTheServerThenHolds() throws Exception {
        // signIn returns the signed-in user's id, which forms the profile path read back after the
        // location post.
        long id = Host.signIn("rina@onta.example", "secret123");
        // The on-travel switch over the social home's timeline
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("navigationPage", "timeline")).setup().get();
        // The switch is only reachable when the home screen opens on its timeline page, which the
        // navigationPage extra selects.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutOnTravel).getVisibility());
        main.findViewById(R.id.switchOnTravel).performClick();
        assertTrue(MapHelper.isOnTravel(app));
        // The click only records the service start, so the service is built below from that
        // recorded intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PostLocationService.class.getName(), started.getComponent().getClassName());
        // Calling startCommand with flags 0 and start id 1 runs onStartCommand the way a first
        // system start would.
        PostLocationService service = Robolectric.buildService(PostLocationService.class, started).create()
                .startCommand(0, 1).get();

        // What the fused location provider hands its listener.
        Location fix = new Location("fused");
        fix.setLatitude(-6.9175);
        fix.setLongitude(107.6191);
        // The fix is handed straight to the listener method, so no location provider has to run
        // under the test.
        service.onLocationChanged(fix);

        // The comparison is exact because the same literal is sent and read back; optDouble gives
        // NaN while the key is absent, and NaN equals nothing, so the loop keeps waiting until the
        // server holds the value.
        Host.idleUntil(() -> Host.call("GET", "users/" + id + "/profile", null).getJSONObject("data")
                .getJSONObject("user_profiles").optDouble("locationLat") == -6.9175);
        JSONObject profile = Host.call("GET", "users/" + id + "/profile", null).getJSONObject("data").getJSONObject("user_profiles");
        assertEquals(107.6191, profile.getDouble("locationLng"), 1e-9);

        // Looks up the notification posted under id 1.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertNotNull(shown);
        assertEquals("You are now on travel", shadowOf(shown).getContentTitle().toString());
        // The notification's content intent must lead back to the map screen.
        assertEquals(MapActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    // ---- helpers ----

    /** Another traveller's device: logs in and sends its position. */
    private static void postLocation(String email, String password, double lat, double lng) throws Exception {
        // Logs in as the other user and uses the returned id and token; the viewer's app session
        // is set separately by signIn.
        JSONObject data = Host.login(email, password);
        Host.call("PUT", "user_profiles/" + data.getLong("id") + "/location", data.getString("token"),
                new JSONObject().put("locationLat", lat).put("locationLng", lng));
    }

    /** Taps the item with this title in the action bar of the screen, as a user does. */
    private static void tapActionBar(Activity activity, int title) {
        // Without this idle the menu view may not exist yet and the lookup below would find
        // nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the bar builds its menu on the next frame
        ActionMenuView menu = Views.find(activity.getWindow().getDecorView(), ActionMenuView.class);
        assertNotNull("the screen shows no action bar menu", menu);
        ArrayList<View> items = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any item whose text contains the title, ignoring case, so
        // the count check below fails if a title is ambiguous.
        menu.findViewsWithText(items, activity.getString(title), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, items.size());
        items.get(0).performClick();
    }

    private static GoogleMap mapOf(MapActivity activity) {
        // A one-element array because the lambda can only write to an effectively final variable;
        // it stays null if the callback has not run by the return.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        return titles;
    }

    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) if (title.equals(marker.getTitle())) return marker;
        // The error lists every marker title, so a failed lookup shows what the map actually held.
        throw new AssertionError("no marker " + title + " in " + titles(map));
    }

    private static List<String> rowTexts(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Only attached children are read, so rows that have not been laid out are left out;
        // callers wait for the child count to match the item count first.
        for (int i = 0; i < list.getChildCount(); i++) rows.addAll(texts(list.getChildAt(i)));
        return rows;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // EditText and Button are TextView subclasses, so their text is collected too.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            // Walks depth-first, so texts come out in the order they appear on screen within each
            // row.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /**
     * The result is an ArrayList, so equals with a subList compares the same elements in the same
     * order.
     */
    private static List<String> listOf(String... items) {
        List<String> list = new ArrayList<>();
        for (String item : items) list.add(item);
        return list;
    }
}
