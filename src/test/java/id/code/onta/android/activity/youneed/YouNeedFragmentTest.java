/*
 * Checks the fifth timeline tab, a grid of travel-info categories, for both a signed-in user and a
 * guest. The signed-in test taps a category and reads the parcelable model back out of the started
 * intent to see which category was sent. The guest test expects a login prompt whose button
 * replaces the timeline with the login page. tearDown signs out after each test.
 */
package id.code.onta.android.activity.youneed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import id.code.onta.android.Host;
import id.code.onta.android.R;
import id.code.onta.android.Views;
import id.code.onta.android.activity.home.MainActivity;
import id.code.onta.android.activity.timeline.TimelineScreens;
import id.code.onta.android.model.youneed.YouNeedModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YouNeedFragmentTest {

    @After
    public void tearDown() {
        Host.signOut();
    }

    @Test
    public void theLastTabListsTheTravelInfoCategoriesAndOpensOne() throws Exception {
        // Signing in first gives the tab a session, so it loads the grid rather than the login
        // prompt.
        Host.signIn("tom@onta.example", "leader123");
        MainActivity main = TimelineScreens.openTimeline();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(4);
        // Selecting the fifth tab also changes the activity title.
        assertEquals("What do you need", main.getTitle().toString());
        RecyclerView grid = TimelineScreens.laidOutFeed(main);
        // Three categories exist, and position 1 is the second one.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("Embassies", TimelineScreens.texts(grid.findViewHolderForAdapterPosition(1).itemView).get(0));

        // clickable returns the first descendant with a click listener, the view a real tap on the
        // row would reach.
        TimelineScreens.clickable(grid.findViewHolderForAdapterPosition(1).itemView).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(YouNeedActivity.class.getName(), opened.getComponent().getClassName());
        // The extras need the app's class loader before the parcelable model can be rebuilt from
        // the intent.
        opened.setExtrasClassLoader(YouNeedModel.class.getClassLoader());
        YouNeedModel category = opened.getParcelableExtra(YouNeedModel.class.getSimpleName());
        assertEquals("Embassies", category.getName());
    }

    @Test
    public void withoutASessionTheTabOffersTheLogin() throws Exception {
        // No sign-in here, so the tab has no session and must show the guest prompt.
        MainActivity main = TimelineScreens.openTimeline();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(4);
        View page = TimelineScreens.currentPage(main);
        // Waits until the prompt text has been bound, because the page fills in after loading.
        Host.idleUntil(() -> TimelineScreens.texts(page).contains("Please Login"));
        Button login = Views.find(page, Button.class);
        assertEquals("Login", login.getText().toString());
        login.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The login page replaces the timeline.
        assertTrue(TimelineScreens.pages(main).isEmpty());
    }
}
