/*
 * Drives the profile pickers in Robolectric against a backend that is restarted before each test.
 * open builds a picker from the given intent and waits until its list has rows. tap lays the list
 * out and clicks the row with a given label. Each test then reads the result the picker sets:
 * multi-select pickers return an ArrayList under "extra.search.result.multiple" when Back is
 * pressed, and single-select pickers finish on the first tap with the item under
 * "extra.search.result.single".
 */
package id.code.onta.android.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import id.code.onta.android.Host;
import id.code.onta.android.R;
import id.code.onta.android.model.CityModel;
import id.code.onta.android.model.CountryModel;
import id.code.onta.android.model.NamedModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The pickers the profile setup and the member filter open (SearchActivity and its subclasses). */
@RunWith(RobolectricTestRunner.class)
public class ProfileSearchActivityTest {

    @Before
    public void setUp() {
        // Starting the backend for every test means each picker loads the same seeded rows, so the
        // fixed counts asserted below hold.
        Host.startBackend();
    }

    /**
     * setClass points the caller's intent at the picker class, so tests only add extras. setup()
     * runs the activity through create, start and resume. Rows arrive asynchronously, so returning
     * before the adapter has any items would leave tap with nothing to click.
     */
    private static <A extends Activity> A open(Class<A> type, Intent intent) throws Exception {
        ActivityController<A> controller = Robolectric.buildActivity(type, intent.setClass(
                org.robolectric.RuntimeEnvironment.getApplication(), type)).setup();
        final RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        Host.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return controller.get();
    }

    /** Taps the row whose label is the given text. */
    private static void tap(Activity activity, String label) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Giving the list a fixed 1000 by 5000 pixel layout makes the RecyclerView bind child
        // views, which the loop then walks. Rows that fall below that height get no child and
        // cannot be tapped.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row is a ViewGroup whose first child is another ViewGroup holding the label
            // TextView first. The click goes to that inner group, because that is the view the
            // test expects to react.
            ViewGroup row = (ViewGroup) ((ViewGroup) list.getChildAt(i)).getChildAt(0);
            if (label.equals(((android.widget.TextView) row.getChildAt(0)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        // Fails the test when no bound row carries the label, rather than tapping nothing and
        // letting a later assertion fail with a less clear message.
        throw new AssertionError("no row " + label);
    }

    @Test
    public void interestPickerReturnsTheTappedInterestsOnBack() throws Exception {
        ProfileSearchInterestActivity activity = open(ProfileSearchInterestActivity.class, new Intent());
        // The seeded data has four interests.
        assertEquals(4, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        tap(activity, "Hiking");
        tap(activity, "Food");
        // A multi-select picker only hands back its picks on Back.
        activity.onBackPressed();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Picks come back in tap order, so index 0 is the first tapped row and index 1 is the
        // second, whose id is 4.
        ArrayList<NamedModel> picked = result.getParcelableArrayListExtra("extra.search.result.multiple");
        assertEquals(2, picked.size());
        assertEquals("Hiking", picked.get(0).getName());
        assertEquals(4L, picked.get(1).getId());
    }

    @Test
    public void cityPickerClosesWithTheFirstTappedCity() throws Exception {
        ProfileSearchCityDomicileActivity activity = open(ProfileSearchCityDomicileActivity.class,
                new Intent().putExtra("extra.title", "Hometown"));

        tap(activity, "Mataram");

        // A single-select picker finishes on the tap itself, with no Back needed.
        assertTrue(activity.isFinishing());
        CityModel city = shadowOf(activity).getResultIntent().getParcelableExtra("extra.search.result.single");
        assertEquals("Mataram", city.getName());
    }

    @Test
    public void domicilePickerOffersOnlyTheCitiesOfThePickedCountry() throws Exception {
        ProfileSearchCountryDomicileActivity activity = open(ProfileSearchCountryDomicileActivity.class, new Intent());
        RecyclerView list = activity.findViewById(R.id.recyclerView);

        tap(activity, "Japan");
        // Tapping a country swaps the list for that country's cities. The wait skips both the
        // six-row country list and a list holding only the blank row.
        Host.idleUntil(() -> list.getAdapter().getItemCount() > 1 && list.getAdapter().getItemCount() != 6);
        assertEquals(2, list.getAdapter().getItemCount()); // the blank row and Tokyo
        tap(activity, "Tokyo");

        // The domicile result is a CountryModel with the chosen city set on it.
        CountryModel picked = shadowOf(activity).getResultIntent().getParcelableExtra("extra.search.result.single");
        assertEquals("Tokyo", picked.getCity());
    }

    @Test
    public void countryPickerKeepsTheInitialSelectionAndTypingFiltersTheList() throws Exception {
        // The initial selection carries only the country code.
        ArrayList<CountryModel> initial = new ArrayList<>();
        CountryModel japan = new CountryModel();
        japan.setCountryCode("JP");
        initial.add(japan);
        ProfileSearchCountryVisitedActivity activity = open(ProfileSearchCountryVisitedActivity.class,
                new Intent().putParcelableArrayListExtra("extra.initial.result", initial));
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The initial selection does not shrink the list; all six countries are shown.
        assertEquals(6, list.getAdapter().getItemCount());

        ((EditText) activity.findViewById(R.id.txtSearch)).setText("an");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the search waits 500 ms after the last key
        // The search text matches two of the six countries.
        assertEquals(2, list.getAdapter().getItemCount()); // Japan, Germany
        tap(activity, "Germany");
        activity.onBackPressed();

        ArrayList<CountryModel> picked = shadowOf(activity).getResultIntent()
                .getParcelableArrayListExtra("extra.search.result.multiple");
        // The initial item stays first and comes back with its name filled in, although only its
        // code was passed in; the tapped country is appended after it.
        assertEquals(2, picked.size());
        assertEquals("Japan", picked.get(0).getName());
        assertEquals("DE", picked.get(1).getCountryCode());
    }

    @Test
    public void eachPickerIsTitledWithWhatItPicks() throws Exception {
        // opened as the profile setup (and, for business types, the member filter) opens them: with
        // the items picked so far and no title of their own
        List<String> titles = new ArrayList<>();
        // Each picker gets an empty initial list and no "extra.title". Its action-bar title must
        // therefore come from the picker's own string resource, listed here in the same order as
        // the classes.
        for (Class<? extends AppCompatActivity> picker : Arrays.asList(ProfileSearchInterestActivity.class,
                ProfileSearchLanguageSpokenActivity.class, ProfileSearchCountryVisitedActivity.class,
                ProfileSearchBusinessActivity.class)) {
            AppCompatActivity shown = open(picker, new Intent().putExtra("extra.initial.result", new ArrayList<NamedModel>()));
            titles.add(String.valueOf(shown.getSupportActionBar().getTitle()));
        }
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        assertEquals(Arrays.asList(app.getString(R.string.interest), app.getString(R.string.languageSpoken),
                app.getString(R.string.countryVisited), app.getString(R.string.businessType)), titles);
    }

    @Test
    public void backWithNothingPickedSetsNoResult() throws Exception {
        ProfileSearchLanguageSpokenActivity activity = open(ProfileSearchLanguageSpokenActivity.class, new Intent());
        // With nothing picked, Back leaves the result as cancelled, so the caller keeps what it
        // had.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
