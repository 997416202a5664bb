/*
 * Tests the member filter page reached from the home screen and the member search results it leads
 * to, signed in through a rule for every test. A pick in the language picker is carried back to
 * the filter as an activity result and sent on to the search screen inside a parcelable filter
 * model. The search screen then lists only matching members. The same search screen, opened with
 * no filter, returns a tapped member as its result and finishes, while with a filter a tap opens a
 * profile dialog instead. Started screens are built by hand from the intents the shadows record.
 */
package id.code.onta.android.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.ViewGroup;

import id.code.onta.android.Host;
import id.code.onta.android.Views;
import id.code.onta.android.R;
import id.code.onta.android.activity.SearchUserActivity;
import id.code.onta.android.activity.home.MainActivity;
import id.code.onta.android.model.user.UserModel;
import id.code.onta.android.model.user.UserSearchFilterModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The member filter of the drawer, its pickers and the result list (SearchUserActivity). */
@RunWith(RobolectricTestRunner.class)
public class MemberSearchTest {
    /**
     * The rule signs in around each test, so no test body calls signIn itself.
     */
    @Rule
    public final ExternalResource signedIn = Host.signedIn("rina@onta.example", "secret123");

    /**
     * Waits for the adapter to have items, then forces a measure and a layout at a fixed 1000 by
     * 3000 size. Without a layout pass the RecyclerView has no children, and both tap and the text
     * checks read children.
     */
    private static RecyclerView loaded(final Activity activity) throws Exception {
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /** Taps the row showing the text. */
    private static void tap(RecyclerView list, String text) {
        // Only rows that are laid out are searched, which is why callers pass a list that has gone
        // through loaded.
        for (int i = 0; i < list.getChildCount(); i++) {
            // The joined text is matched as a substring, so a row also matches when the text is
            // only part of a longer label.
            if (ProfileDetailTest.texts(list.getChildAt(i)).contains(text)) {
                ViewGroup row = (ViewGroup) list.getChildAt(i);
                (row.hasOnClickListeners() ? row : row.getChildAt(0)).performClick();
                // Stops at the first matching row, so a later row with the same text is never
                // clicked.
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void filterByPickedLanguageListsTheMembersWhoSpeakIt() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("navigationPage", "searchMember"))
                .setup().get();
        // The wait needs the button and its click listener, because the page that holds it is set
        // up after the activity itself.
        Host.idleUntil(() -> main.findViewById(R.id.btnSearch) != null && main.findViewById(R.id.btnSearch).hasOnClickListeners());
        assertEquals("Search member", main.getTitle().toString());

        // pick German in the language picker and bring its result back to the filter
        main.findViewById(R.id.txtLanguage).performClick();
        Intent pickerIntent = shadowOf(main).getNextStartedActivity();
        ProfileSearchLanguageSpokenActivity picker = Robolectric.buildActivity(ProfileSearchLanguageSpokenActivity.class, pickerIntent).setup().get();
        tap(loaded(picker), "German");
        // The back press ends the picker, and its result code and intent are read next, so the
        // picker must have set its result by then.
        picker.onBackPressed();
        // Hands the picker's own result back to the filter on the original request intent, as the
        // system would on return.
        shadowOf(main).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Lets the filter finish handling the result before its language row is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ProfileDetailTest.texts(main.findViewById(R.id.layoutLanguage)).contains("German"));

        main.findViewById(R.id.btnSearch).performClick();
        Intent searchIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchUserActivity.class.getName(), searchIntent.getComponent().getClassName());
        // The filter travels as a parcelable extra keyed by the model's simple class name.
        UserSearchFilterModel filter = searchIntent.getParcelableExtra(UserSearchFilterModel.class.getSimpleName());
        // The picked language goes to the server as a one-element id array.
        assertEquals("[3]", filter.toJsonObject().getJSONArray("spokenLanguages").toString());

        SearchUserActivity results = Robolectric.buildActivity(SearchUserActivity.class, searchIntent).setup().get();
        RecyclerView list = loaded(results);
        // Sari and Tom speak German; Rina and Budi do not
        String shown = ProfileDetailTest.texts(list);
        // The joined text is the assertion message, so a failure prints everything the list
        // showed.
        assertTrue(shown, shown.contains("Sari Dewi") && shown.contains("Tom Becker"));
        assertFalse(shown, shown.contains("Rina Wijaya") || shown.contains("Budi Santoso"));

        // a result opens the member's profile card
        tap(list, "Tom Becker");
        // With a filter, a tap opens the member's profile in a dialog, and the wait ends once that
        // dialog shows the member's name.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ProfileDetailTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Tom Becker"));
        // Unlike the name search below, opening a profile leaves the results screen running.
        assertFalse(results.isFinishing());
    }

    @Test
    public void searchByNameReturnsThePickedMember() throws Exception {
        SearchUserActivity activity = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SearchView searchView = Views.find(activity.getWindow().getDecorView(), SearchView.class);
        // Passing true submits the query, as pressing search on the keyboard does.
        searchView.setQuery("sa", true);
        shadowOf(Looper.getMainLooper()).idle();
        // A two-letter query leaves the list empty after the main looper idles.
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        searchView.setQuery("sari dewi", true);
        // A full name gives exactly one result.
        RecyclerView list = loaded(activity);
        assertEquals(1, list.getAdapter().getItemCount());

        tap(list, "Sari Dewi");
        // Opened with no filter extra, the screen works as a picker: the tap sets a result and
        // finishes.
        assertTrue(activity.isFinishing());
        UserModel picked = shadowOf(activity).getResultIntent().getParcelableExtra(UserModel.class.getSimpleName());
        assertEquals(3, picked.getId());
    }
}
