package id.code.onta.android.activity.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.ShadowGraphRequest;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.login.FacebookLoginResult;

import id.code.commons.android.model.Session;
import id.code.commons.android.session.UserSession;
import id.code.onta.android.Backend;
import id.code.onta.android.Host;
import id.code.onta.android.R;
import id.code.onta.android.activity.home.MainActivity;
import id.code.onta.android.model.user.UserModel;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Logging in with Facebook and Google: the SDK's signed-in state is set here, the app does the rest. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.facebook", shadows = ShadowGraphRequest.class)
public class ExternalLoginTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.startBackend();
        UserSession.getSession(app).clear(app);
        UserModel.clearPreferences(app);
        // The device installs the providers of the manifest before the app starts; Facebook's
        // initialises its SDK.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "id.code.onta.android.FacebookInitProvider");
    }

    private MainActivity openLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("marketplace", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void facebookAccountOfARegisteredEmailLogsInFromTheMarketplace() throws Exception {
        final MainActivity main = openLogin();
        main.findViewById(R.id.btnFacebook).performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());

        // Rina signs in to Facebook
        AccessToken token = new AccessToken("fb-token-rina", FacebookSdk.getApplicationId(), "10210000000000001",
                Arrays.asList("public_profile", "email"), null, AccessTokenSource.WEB_VIEW, null, null, null);
        AccessToken.setCurrentAccessToken(token);
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, FacebookLoginResult.of(login.intent, token));
        Host.idleUntil(main::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertEquals(1L, Session.getInstance(app).getId());
        assertTrue(UserSession.getSession(app).getAuthToken().startsWith("Bearer "));
        assertEquals("Rina Wijaya", UserModel.loadFromPreferences(app).getFullName());
        // the server linked her Facebook account to her user
        assertEquals("10210000000000001", Backend.get("users/1/profile", Session.getInstance(app).getAuthToken()).getString("facebookId"));
    }
}
