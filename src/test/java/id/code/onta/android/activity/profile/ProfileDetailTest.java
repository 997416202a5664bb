/*
 * Exercises the profile detail screen for the signed-in member, another member and a vendor
 * account, opened through openProfile. openProfile passes the user id and title in a bundle and
 * waits until the content layout is visible. Visibility checks walk up the view tree, counts are
 * read from the first child of their layout, and text checks use a joined string of every text
 * under a view. Several tests change server data, such as follows, the last location and new
 * registrations, and they compare against values read from the server or restore what they
 * changed. Screens started by clicks are built by hand from the recorded intents.
 */
package id.code.onta.android.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.zalravex.onta.android.activity.follows.UserFollowersActivity;

import id.code.commons.android.view.InputTextView;
import id.code.onta.android.Host;
import id.code.onta.android.R;
import id.code.onta.android.Views;
import id.code.onta.android.model.AppSettings;
import id.code.onta.android.model.user.UserModel;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.List;

/** A member's profile page (ProfileDetailActivity) as the drawer header and the popups open it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileDetailTest {
    /**
     * Signs in before each test; every test here relies on the signed-in member being the owner of
     * profile 1.
     */
    @Rule
    public final ExternalResource signedIn = Host.signedIn("rina@onta.example", "secret123");

    /**
     * The activity reads its arguments from a bundle under the BUNDLE extra, not from plain
     * extras. It returns only once the content layout is visible, that is after the profile has
     * loaded. Package-level static so other tests in this package can open a profile.
     */
    static ProfileDetailActivity openProfile(long userId, String title) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putLong("USER_ID", userId);
        bundle.putString("TITLE", title);
        final ProfileDetailActivity activity = Robolectric.buildActivity(ProfileDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileDetailActivity.class).putExtra("BUNDLE", bundle))
                .setup().get();
        Host.idleUntil(() -> activity.findViewById(R.id.layoutContent) != null
                && activity.findViewById(R.id.layoutContent).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * A view only counts as shown when it and every ancestor are VISIBLE; the walk stops at the
     * window root, whose parent is not a View.
     */
    private static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        while (view != null) {
            if (view.getVisibility() != View.VISIBLE) return false;
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return true;
    }

    /**
     * Each count layout holds its number as a TextView in its first child.
     */
    private static String count(Activity activity, int layoutId) {
        return ((TextView) ((ViewGroup) activity.findViewById(layoutId)).getChildAt(0)).getText().toString();
    }

    /**
     * An unauthenticated read of the follower count, used as the source of truth in place of
     * whatever the screen shows.
     */
    static int serverFollowers(long userId) throws Exception {
        return Host.call("GET", "users/" + userId + "/profile", null, null).getJSONObject("data").getInt("followers_count");
    }

    @Test
    public void anotherMembersProfileShowsTheirDetailsAndVisitorActions() throws Exception {
        ProfileDetailActivity activity = openProfile(3, "Sari Dewi");

        assertEquals("Sari Dewi", activity.getTitle().toString());
        assertTrue(texts(activity.findViewById(R.id.layoutUser)).contains("Sari Dewi"));
        assertTrue(texts(activity.findViewById(R.id.layoutDomicile)).contains("Lives in Yogyakarta"));
        // The count must match the seeded followers of this member.
        assertEquals("1", count(activity, R.id.linearLayout_followers));
        // the birth date (milliseconds) in the long format
        assertTrue(texts(activity.findViewById(R.id.layoutBirthday)), texts(activity.findViewById(R.id.layoutBirthday)).contains("1 January 1992"));
        // A visitor sees follow and chat but neither unfollow nor edit.
        assertTrue(shown(activity, R.id.btnFollow));
        assertTrue(shown(activity, R.id.btnChat));
        assertTrue(!shown(activity, R.id.btnUnfollow));
        assertTrue(!shown(activity, R.id.btnEdit));
        // Sari's languages and interests as tags
        assertTrue(texts(activity.findViewById(R.id.flowLanguages)).contains("German"));
        assertTrue(texts(activity.findViewById(R.id.flowInterest)).contains("Food"));
        // groups both belong to
        assertTrue(texts(activity.findViewById(R.id.flowGroupsInCommon)).contains("Java Temple Lovers"));
    }

    @Test
    public void timelineTabListsTheMembersPosts() throws Exception {
        final ProfileDetailActivity activity = openProfile(4, "Tom Becker");
        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // The timeline tab fills in asynchronously, so each poll finds the list inside the pager
        // and forces a layout so rows exist before the post title is looked for.
        Host.idleUntil(() -> {
            RecyclerView list = Views.find(activity.findViewById(R.id.viewPager), RecyclerView.class);
            if (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() == 0) return false;
            list.measure(0, 0);
            list.layout(0, 0, 1000, 3000);
            return texts(list).contains("Which month is best for Mount Rinjani?");
        });
    }

    @Test
    public void ownProfileShowsOwnerButtonsAndNoVisitorActions() throws Exception {
        ProfileDetailActivity activity = openProfile(1, "Rina Wijaya");
        // On the owner's own profile, the edit and check-in buttons show and the visitor actions
        // do not.
        assertTrue(shown(activity, R.id.btnEdit));
        assertTrue(shown(activity, R.id.btnCheckIn));
        assertTrue(!shown(activity, R.id.layoutVisitorActions));
        assertEquals(View.GONE, activity.findViewById(R.id.tabLayout).getVisibility());

        // Edit: the form, delivered through a Parcel as the system delivers it, shows the date of birth
        activity.findViewById(R.id.btnEdit).performClick();
        // Round-tripping the intent through a Parcel makes the form read its extras the way they
        // arrive after the system delivers them.
        Parcel parcel = Parcel.obtain();
        shadowOf(activity).getNextStartedActivity().writeToParcel(parcel, 0);
        // Reading starts at the current position, which sits at the end after writing, so it is
        // reset to zero first.
        parcel.setDataPosition(0);
        ActivityController<ProfileSetupActivity> editing = Robolectric.buildActivity(ProfileSetupActivity.class,
                Intent.CREATOR.createFromParcel(parcel)).setup();
        final ProfileSetupActivity form = editing.get();
        Host.idleUntil(() -> form.findViewById(R.id.layoutContent).getVisibility() == View.VISIBLE);
        // The form fills in after loading, so the birthday field is checked only once its content
        // is visible.
        assertEquals("1 January 1990", ((InputTextView) form.findViewById(R.id.txtBirthday)).getText());
        // a new photo taken, with the language picked in the settings kept through the save
        AppSettings settings = AppSettings.getInstance(form);
        // Saving the language setting before the form saves lets the test check afterwards that
        // the save kept it.
        settings.setLanguage("en");
        settings.save(form);
        java.io.File photo = new java.io.File(id.code.commons.android.util.StorageUtils.getTempDirectory(form), "me.jpg");
        // A one-byte file, so the picked photo exists and is not empty.
        java.nio.file.Files.write(photo.toPath(), new byte[]{1});
        // onFilePicked is called directly with a null first argument, skipping the camera.
        form.onFilePicked(null, photo);
        // the phone is turned before the save: the picked photo stays
        ProfileSetupActivity turned = editing.recreate().get();
        // The photo file must survive the recreate, since the recreated form still uploads it.
        assertTrue(photo.exists());
        Host.idleUntil(() -> turned.findViewById(R.id.layoutContent).getVisibility() == View.VISIBLE);
        turned.findViewById(R.id.button_submit).performClick();
        // The form finishes once the save succeeds.
        Host.idleUntil(turned::isFinishing);
        assertEquals("en", AppSettings.getInstance(form).getLanguage());
        // Clears the stored settings so later tests in the same JVM do not start with this
        // language.
        AppSettings.clear(form);
        // The server must still hold the birth date in milliseconds after the save.
        assertEquals(631152000000L, Host.call("GET", "users/1/profile", Host.token(), null)
                .getJSONObject("data").getJSONObject("user_profiles").getLong("birthDate"));
    }

    @Test
    public void vendorProfileShowsAboutUsAndHidesPersonalRows() throws Exception {
        ProfileDetailActivity activity = openProfile(2, "Budi Santoso");
        // A vendor account titles its about section differently.
        assertEquals("About us", ((TextView) activity.findViewById(R.id.textAboutTitle)).getText().toString());
        assertTrue(!shown(activity, R.id.layoutBirthday));
        assertTrue(!shown(activity, R.id.layoutInterest));
        assertTrue(shown(activity, R.id.layoutBusinessType));
        assertTrue(texts(activity.findViewById(R.id.layoutBusinessType)).contains("Tour Operator"));
    }

    @Test
    public void followThenUnfollowChangesTheServersCount() throws Exception {
        final ProfileDetailActivity activity = openProfile(3, "Sari Dewi");
        // Read from the server, so the expected counts hold however many follows earlier tests
        // left.
        int before = serverFollowers(3);

        activity.findViewById(R.id.btnFollow).performClick();
        // Waits for the unfollow button to show, since the follow request runs asynchronously.
        Host.idleUntil(() -> shown(activity, R.id.btnUnfollow));
        assertEquals(before + 1, serverFollowers(3));
        // The screen count must rise by the same one as the server count.
        assertEquals(String.valueOf(before + 1), count(activity, R.id.linearLayout_followers));
        assertTrue(!shown(activity, R.id.btnFollow));

        activity.findViewById(R.id.btnUnfollow).performClick();
        Host.idleUntil(() -> shown(activity, R.id.btnFollow));
        assertEquals(before, serverFollowers(3));
        // Unfollowing returns both counts to their value from before the test.
        assertEquals(String.valueOf(before), count(activity, R.id.linearLayout_followers));
    }

    @Test
    public void followersCountOpensTheFollowersList() throws Exception {
        ProfileDetailActivity activity = openProfile(2, "Budi Santoso");
        activity.findViewById(R.id.linearLayout_followers).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserFollowersActivity.class.getName(), started.getComponent().getClassName());
        // The followers screen gets the member as a parcelable UserModel under its simple class
        // name.
        assertEquals(2, ((UserModel) started.getParcelableExtra(UserModel.class.getSimpleName())).getId());

        final UserFollowersActivity followers = Robolectric.buildActivity(UserFollowersActivity.class, started).setup().get();
        final RecyclerView list = followers.findViewById(R.id.recyclerView);
        Host.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("Followers", followers.getTitle().toString());
        list.measure(0, 0);
        // A layout pass creates the rows that texts reads below.
        list.layout(0, 0, 1000, 3000);
        // Budi's followers in the seed: Rina and Sari
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(texts(list).contains("Rina Wijaya"));
        assertTrue(texts(list).contains("Sari Dewi"));
    }

    @Test
    public void followListsLoadEveryMemberOnceAcrossPages() throws Exception {
        // a new member with 31 followers, each followed back: one page (30) and one more row
        String run = Long.toString(System.nanoTime(), 36);
        // The emails carry a base-36 nanoTime suffix, so every run registers new accounts even
        // when the backend already holds earlier ones.
        JSONObject ayu = Host.call("POST", "users/registration", null, new JSONObject().put("email", "ayu." + run + "@onta.example")
                .put("password", "secret123").put("fullName", "Ayu Lestari")).getJSONObject("data");
        List<String> fans = new ArrayList<>();
        for (int i = 1; i <= 31; i++) {
            // Zero-padded names keep each one from matching inside another in the joined text:
            // "Fan 1" would be found in "Fan 10", but "Fan 01" is not.
            fans.add(String.format(Locale.US, "Fan %02d", i));
            JSONObject fan = Host.call("POST", "users/registration", null, new JSONObject().put("email", "fan" + i + "." + run + "@onta.example")
                    .put("password", "secret123").put("fullName", fans.get(i - 1))).getJSONObject("data");
            // Each fan follows the new member and the member follows back, so both lists reach 31
            // entries, one past a page of 30.
            Host.call("POST", "users/follow/" + ayu.getLong("id"), "Bearer " + fan.getString("token"), null);
            Host.call("POST", "users/follow/" + fan.getLong("id"), "Bearer " + ayu.getString("token"), null);
        }

        ProfileDetailActivity activity = openProfile(ayu.getLong("id"), "Ayu Lestari");
        // The loop runs the same checks on the followers list and the followings list in turn.
        for (int count : new int[] {R.id.linearLayout_followers, R.id.linearLayout_followings}) {
            activity.findViewById(count).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            // The class comes from the recorded intent, so one loop builds whichever screen each
            // count opens.
            Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started)
                    .setup().get();
            final RecyclerView list = screen.findViewById(R.id.recyclerView);
            Host.idleUntil(() -> list.getAdapter().getItemCount() > 0);
            // scrolled to the end of the first page: the next one loads
            list.measure(0, 0);
            list.layout(0, 0, 1000, 3000);
            Host.idleUntil(() -> list.getAdapter().getItemCount() > 30);
            // The extra 300 ms lets any further page load finish, so the exact count of 31 below
            // catches rows loaded twice.
            Host.idleFor(300);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 3000);
            assertEquals(screen.getTitle().toString(), 31, list.getAdapter().getItemCount());
            // Every fan must appear once the second page is in.
            for (String fan : fans) assertTrue(fan + " in " + screen.getTitle(), texts(list).contains(fan));
        }
    }

    @Test
    public void checkInSavesThePickedPlaceAsTheLastLocation() throws Exception {
        ProfileDetailActivity activity = openProfile(1, "Rina Wijaya");
        // The info page is the first child fragment of the fragment in the container.
        Fragment info = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)
                .getChildFragmentManager().getFragments().get(0);
        Address address = new Address(Locale.US);
        address.setLocality("Gili Air");
        address.setCountryName("Indonesia");
        Geocoder geocoder = new Geocoder(activity);
        // The shadowed geocoder returns this one address for any coordinates.
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        Field field = info.getClass().getDeclaredField("geocoder");
        field.setAccessible(true);
        // Reflection swaps the fragment's own geocoder for the shadowed one, so the check-in
        // resolves to the address set above.
        field.set(info, geocoder);

        activity.findViewById(R.id.btnCheckIn).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        // PlacePicker.resultIntent wraps the place the way the picker returns it, and the activity
        // receives it as an OK result on the picker's intent.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, PlacePicker.resultIntent(new Place() {
            @Override public String getId() { return "gili-air"; }

            @Override public List<Integer> getPlaceTypes() { return Collections.singletonList(1013); }

            @Override public CharSequence getName() { return "Gili Air"; }

            @Override public LatLng getLatLng() { return new LatLng(-8.36, 116.08); }
        }));
        try {
            // The saved name joins the locality and the country with a comma.
            Host.idleUntil(() -> "Gili Air, Indonesia".equals(Host.call("GET", "users/1/profile", null, null)
                    .getJSONObject("data").getJSONObject("user_profiles").optString("lastLocationName")));
        } finally {
            // Runs even when the wait fails, putting the last location back to its seed value for
            // other tests.
            Host.call("PUT", "user_profiles/1/last_location", Host.token(),
                    new JSONObject().put("lastLocationName", "Lombok"));
        }
    }

    @Test
    public void unknownMemberShowsTheServersError() throws Exception {
        Bundle bundle = new Bundle();
        // No member has this id, so the server answers with an error.
        bundle.putLong("USER_ID", 999);
        bundle.putString("TITLE", "Nobody");
        final ProfileDetailActivity activity = Robolectric.buildActivity(ProfileDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProfileDetailActivity.class).putExtra("BUNDLE", bundle))
                .setup().get();
        // The wait looks for the localized not-found text anywhere in the window.
        Host.idleUntil(() -> activity.findViewById(R.id.layoutContent) != null
                && texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.errorDataNotFound)));
        // On an error the content layout is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutContent).getVisibility());
    }

    /** The texts of the views under a view, joined. */
    static String texts(View view) {
        // The result is one string joined with "|", so callers' contains checks are substring
        // matches, not whole-text matches.
        List<String> out = new ArrayList<>();
        collect(view, out);
        return String.join("|", out);
    }

    /**
     * Collects texts depth-first; TextView subclasses such as buttons add their text too.
     */
    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
