/*
 * Signs in with the test rule, then opens the followings list of user 1, which holds exactly one
 * followed member. Tapping that row opens a profile popup fragment, found by the tag "TAG". Once
 * the popup has loaded, its follow button is clicked twice. After each click the test waits for
 * the server's follower count of user 2 and for the progress bar to hide. The count must go up by
 * one and then come back.
 */
package id.code.onta.android.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalravex.onta.android.activity.follows.UserFollowingsActivity;

import id.code.onta.android.Host;
import id.code.onta.android.R;
import id.code.onta.android.model.user.UserModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The marketplace's profile popup, opened from a follow list. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileDialogFragmentTest {
    /**
     * The JUnit rule wraps every test, so the list and the follow toggles act as this account.
     */
    @Rule
    public final ExternalResource signedIn = Host.signedIn("tom@onta.example", "leader123");

    @Test
    public void popupFromTheFollowingsShowsTheMemberAndTogglesFollow() throws Exception {
        // Rina follows Budi: her followings list has him
        final UserFollowingsActivity activity = Robolectric.buildActivity(UserFollowingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserFollowingsActivity.class)
                        .putExtra(UserModel.class.getSimpleName(), new UserModel(1))).setup().get();
        // The followings load asynchronously, so the row count is only checked after waiting for
        // it.
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        Host.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("Following", activity.getTitle().toString());
        // A fixed layout makes the list bind its row view, so both the text lookup and
        // getChildAt(0) can find it.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(ProfileDetailTest.texts(list).contains("Budi Santoso"));

        ((ViewGroup) list.getChildAt(0)).performClick();
        // The popup's fragment and view appear before its data. Waiting for the name field to show
        // the member ensures the profile request has answered.
        Host.idleUntil(() -> popup(activity) != null && popup(activity).getView() != null
                && "Budi Santoso".equals(((TextView) popup(activity).getView().findViewById(R.id.profileFullName)).getText().toString()));
        final View view = popup(activity).getView();
        // The follow button is only clicked once loading has ended, so the click acts on a loaded
        // profile.
        Host.idleUntil(() -> view.findViewById(R.id.profileProgressBar).getVisibility() == View.GONE);
        // Reading the server count first makes the checks relative, so they hold whatever number
        // of followers the seed gives user 2.
        int before = ProfileDetailTest.serverFollowers(2);

        view.findViewById(R.id.profileBtnFollow).performClick();
        Host.idleUntil(() -> ProfileDetailTest.serverFollowers(2) == before + 1 && view.findViewById(R.id.profileProgressBar).getVisibility() == View.GONE);

        // The second click undoes the first, so the count returns to its starting value and the
        // seeded data is left as it was.
        view.findViewById(R.id.profileBtnFollow).performClick();
        Host.idleUntil(() -> ProfileDetailTest.serverFollowers(2) == before && view.findViewById(R.id.profileProgressBar).getVisibility() == View.GONE);
    }

    /**
     * Returns null until the popup has been added to the fragment manager, which is why the wait
     * above checks for null first.
     */
    private static Fragment popup(UserFollowingsActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("TAG");
    }
}
