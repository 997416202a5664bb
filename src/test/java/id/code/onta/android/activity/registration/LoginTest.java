package id.code.onta.android.activity.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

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

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.startBackend();
        UserSession.getSession(app).clear(app);
        UserModel.clearPreferences(app);
    }

    @Test
    public void registeredUserLogsInFromTheMarketplaceAndTheSessionIsStored() throws Exception {
        // The marketplace's BaseActivity.openMarketplace() starts the login page this way.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("marketplace", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ((InputEditTextView) activity.findViewById(R.id.txtEmail)).setText("rina@onta.example");
        ((InputEditTextView) activity.findViewById(R.id.txtPassword)).setText("secret123");
        activity.findViewById(R.id.btnLogin).performClick();
        Host.idleUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // What the marketplace reads (BaseActivity.getAuthToken) and what the social requests send
        assertTrue(UserSession.getSession(app).getAuthToken().startsWith("Bearer "));
        assertEquals(UserSession.getSession(app).getAuthToken().substring("Bearer".length()),
                AppPreferences.Companion.getInstance().getAuthToken());
        assertEquals(1L, Session.getInstance(app).getId());
        assertEquals("Rina Wijaya", UserModel.loadFromPreferences(app).getFullName());
        assertNotNull(AppPreferences.Companion.getInstance().getUserModel());
        assertEquals("rina", AppPreferences.Companion.getInstance().getUserModel().getNickName());
    }
}
