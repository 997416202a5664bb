/*
 * Starts at the marketplace while signed out and switches to the favourites tab, which asks for a
 * login. Its login button starts the login page for a result. The test logs in there, then checks
 * that the session reached both session stores: UserSession with the "Bearer " prefix, and
 * AppPreferences. Finally it returns the result to the marketplace and checks that the favourites
 * tab shows the user's favourites from the server.
 */
package id.code.onta.android.activity.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;

import com.zalravex.onta.android.activity.MarketplaceActivity;
import com.zalravex.onta.android.activity.marketplace.FavoriteMarketplaceFragment;
import com.zalravex.onta.android.model.ServiceResponseModelImpl;

import com.zalravex.onta.android.manager.AppPreferences;

import id.code.commons.android.model.Session;
import id.code.commons.android.session.UserSession;
import id.code.commons.android.view.InputEditTextView;
import id.code.onta.android.Host;
import id.code.onta.android.R;
import id.code.onta.android.activity.home.MainActivity;
import id.code.onta.android.model.user.UserModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.startBackend();
        Host.signOut();
    }

    @Test
    public void registeredUserLogsInFromTheMarketplaceAndTheSessionIsStored() throws Exception {
        // The program's start, logged out: the favourites tab asks for a login.
        ActivityController<MarketplaceActivity> hub = Robolectric.buildActivity(MarketplaceActivity.class).setup();
        ((BottomNavigationView) hub.get().findViewById(R.id.bottom_navigation_view)).setSelectedItemId(R.id.menu_marketplace_favorite);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, hub.get().findViewById(R.id.ll_login_favorite).getVisibility());
        assertEquals(View.GONE, hub.get().findViewById(R.id.ll_favorite).getVisibility());
        hub.get().findViewById(R.id.button_login_favorite).performClick();
        // The login page is started for a result. Its intent is reused below, so the login runs
        // with the extras the marketplace set.
        ShadowActivity.IntentForResult login = shadowOf(hub.get()).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), login.intent.getComponent().getClassName());

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, login.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((InputEditTextView) activity.findViewById(R.id.txtEmail)).setText("rina@onta.example");
        ((InputEditTextView) activity.findViewById(R.id.txtPassword)).setText("secret123");
        activity.findViewById(R.id.btnLogin).performClick();
        // The login page finishes only after the server has accepted the login.
        Host.idleUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // What the marketplace reads (BaseActivity.getAuthToken) and what the social requests send
        assertTrue(UserSession.getSession(app).getAuthToken().startsWith("Bearer "));
        // substring drops only the six letters of "Bearer". The AppPreferences token is therefore
        // compared with the space that followed them still at its start.
        assertEquals(UserSession.getSession(app).getAuthToken().substring("Bearer".length()),
                AppPreferences.Companion.getInstance().getAuthToken());
        assertEquals(1L, Session.getInstance(app).getId());
        assertEquals("Rina Wijaya", UserModel.loadFromPreferences(app).getFullName());
        assertNotNull(AppPreferences.Companion.getInstance().getUserModel());
        assertEquals("rina", AppPreferences.Companion.getInstance().getUserModel().getNickName());

        // Back in the marketplace, the favourites tab shows the user's favourites.
        shadowOf(hub.get()).receiveResult(login.intent, Activity.RESULT_OK, null);
        hub.pause().resume();
        assertEquals(View.VISIBLE, hub.get().findViewById(R.id.ll_favorite).getVisibility());
        FavoriteMarketplaceFragment favorites = (FavoriteMarketplaceFragment)
                hub.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Favourites load asynchronously after the resume.
        Host.idleUntil(() -> !favorites.getAdapter().getData().isEmpty());
        List<String> titles = new ArrayList<>();
        for (ServiceResponseModelImpl service : favorites.getAdapter().getData()) titles.add(service.getTitle());
        // One seeded service is a favourite of this user and another is not. The list must
        // therefore be this user's favourites, not every service.
        assertTrue(titles.toString(), titles.contains("Three Gili Islands Day Trip"));
        assertFalse(titles.toString(), titles.contains("Komodo Island Boat Tour (2 days)"));
    }
}
