/*
 * These tests drive the app's first screens with Robolectric against the backend that Host starts.
 * The launcher intent opens TermAgreedActivity; agreeing stores the choice in App and starts
 * MarketplaceActivity, which is then built from that intent and checked once its category and
 * popular lists have been filled from the server. A second launch checks that the stored agreement
 * skips the terms. Other tests check the drawer's entries, which need a session for Settings, and
 * the home screen when the server answers with an error.
 */
package com.zalravex.onta.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import id.code.onta.android.App;
import id.code.onta.android.Host;
import id.code.onta.android.R;
import id.code.onta.android.activity.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The program's start: the launcher's terms, then the marketplace home with the server's items. */
@RunWith(RobolectricTestRunner.class)
public class MarketplaceStartTest {
    /**
     * The application context is used to resolve the launcher intent and to read the expected
     * strings.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.startBackend();
    }

    private TermAgreedActivity launch() {
        // The launcher intent comes from the package manager, so the test follows whatever
        // activity the manifest marks as the entry point.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(TermAgreedActivity.class, launcher).setup().get();
    }

    private static List<String> texts(RecyclerView list, int id) {
        // A RecyclerView only creates its rows when it is measured and laid out, so the list is
        // sized to 1080 by at most 4000 pixels first; only the rows that fit in that height are
        // read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row must hold a TextView with the given id, otherwise the cast or getText
            // fails.
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void agreeingToTheTermsOpensTheHomeWithTheServersItemsAndTheNextStartSkipsThem() throws Exception {
        TermAgreedActivity terms = launch();
        WebView page = terms.findViewById(R.id.txtContent);
        // The terms page is loaded from a raw resource inside the app.
        assertEquals("file:///android_res/raw/tos.html", shadowOf(page).getLastLoadedUrl());
        // Before the person agrees, nothing further is started.
        assertNull(shadowOf(terms).getNextStartedActivity());

        // The button is found as the second child of the error view's parent; the text check that
        // follows fails if the layout order places another view there.
        View agree = ((ViewGroup) terms.findViewById(R.id.errorView).getParent()).getChildAt(1);
        assertEquals(terms.getString(R.string.agree), ((TextView) agree).getText().toString());
        agree.performClick();
        // The agreement is stored on App, which is what lets the second launch skip the terms.
        assertTrue(App.getInstance().isTermAgreed());
        Intent next = shadowOf(terms).getNextStartedActivity();
        assertEquals(MarketplaceActivity.class.getName(), next.getComponent().getClassName());

        MarketplaceActivity home = Robolectric.buildActivity(MarketplaceActivity.class, next).setup().get();
        RecyclerView categories = home.findViewById(R.id.rv_category);
        RecyclerView popular = home.findViewById(R.id.rv_popular);
        // Both lists are filled asynchronously from the server, so the test waits until each
        // adapter holds items.
        Host.idleUntil(() -> categories.getAdapter().getItemCount() > 0 && popular.getAdapter().getItemCount() > 0);
        // Eight categories are expected; the last two are the document categories checked below at
        // positions 6 and 7.
        assertEquals(8, categories.getAdapter().getItemCount());
        List<String> names = texts(categories, R.id.tv_module_name);
        assertEquals("Tour", names.get(0));
        // the document categories under the names ServiceCategory gives them, not raw keys
        assertEquals("[Passport, Tourist Visa]", names.subList(6, 8).toString());
        // the server's popular services, most booked first
        assertEquals("Scooter Rental, Senggigi", texts(popular, R.id.tv_service_title).get(0));

        // The second launch happens in the same test, after the agreement was stored, so it sees
        // the agreement.
        TermAgreedActivity second = launch();
        // No terms fragment is added to fl_main and MarketplaceActivity is started at once.
        assertNull(second.getSupportFragmentManager().findFragmentById(R.id.fl_main));
        assertEquals(MarketplaceActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDrawerOpensTheSocialPagesAndSettingsOnlyWithASession() throws Exception {
        MarketplaceActivity home = Robolectric.buildActivity(MarketplaceActivity.class).setup().get();
        ExpandableListView menu = home.findViewById(R.id.elv_menu);
        // performItemClick needs a view to report, but the drawer only uses the flat position.
        View tap = new View(home);
        // Every group starts unfolded: "Traveller Menu" and its four pages, then "Social Media"
        // (flat position 5), whose first page is "Timeline".
        assertTrue(menu.isGroupExpanded(1));
        // Counting flat positions: group 0's header is 0 and its four pages are 1 to 4, group 1's
        // header is 5, so position 6 is Timeline.
        menu.performItemClick(tap, 6, 0);
        Intent timeline = shadowOf(home).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), timeline.getComponent().getClassName());
        assertEquals("timeline", timeline.getStringExtra("navigationPage"));

        // "Settings" follows its four pages and "Rating", "Notifications", "Search Member".
        menu.performItemClick(tap, 13, 0);
        // Without a session the Settings tap starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
        Host.signIn("rina@onta.example", "secret123");
        // signOut runs in finally, so later tests do not start with this user signed in even if
        // the assertion fails.
        try {
            menu.performItemClick(tap, 13, 0);
            assertEquals("settings", shadowOf(home).getNextStartedActivity().getStringExtra("navigationPage"));
        } finally {
            Host.signOut();
        }
    }

    @Test
    public void theHomeTellsOfAServerErrorAndShowsNoItems() throws Exception {
        // The property is set before the activity is built, so the first requests already see it,
        // and it is cleared in finally so that no other test inherits it.
        System.setProperty("backend.maintenance", "true");
        try {
            MarketplaceActivity home = Robolectric.buildActivity(MarketplaceActivity.class).setup().get();
            ViewGroup place = home.findViewById(R.id.cl_place_snackbar);
            // The Snackbar is placed in cl_place_snackbar, and its text view appears only once the
            // error has been handled.
            Host.idleUntil(() -> place.findViewById(android.support.design.R.id.snackbar_text) != null);
            assertEquals(home.getString(R.string.error_server_error),
                    ((TextView) place.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
            // The wait after the error gives any later answer time to fill the lists before they
            // are checked to be empty.
            Host.idleFor(500);
            assertEquals(0, ((RecyclerView) home.findViewById(R.id.rv_category)).getAdapter().getItemCount());
            assertEquals(0, ((RecyclerView) home.findViewById(R.id.rv_popular)).getAdapter().getItemCount());
        } finally {
            System.clearProperty("backend.maintenance");
        }
    }
}
