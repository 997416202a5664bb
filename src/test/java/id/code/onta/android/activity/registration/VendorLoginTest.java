/*
 * Checks that a vendor account without a business type is sent to complete its profile when it
 * logs in. The account is created directly on the server, and the login is made through the drawer
 * of the main screen. The login opens the vendor setup in edit mode for a result. After the form
 * is saved and its result handed back to the main screen, the login completes. The saved user and
 * the server's vendor profile then confirm the outcome.
 */
package id.code.onta.android.activity.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;

import id.code.commons.android.model.Session;
import id.code.commons.android.view.InputEditTextView;
import id.code.commons.android.view.InputSpinnerView;
import id.code.onta.android.Host;
import id.code.onta.android.R;
import id.code.onta.android.activity.home.MainActivity;
import id.code.onta.android.activity.profile.ProfileVendorSetupActivity;
import id.code.onta.android.model.user.UserModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Each test begins with the backend started and no session, through the `setUp` below.
 */
@RunWith(RobolectricTestRunner.class)
public class VendorLoginTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The backend is started for every test.
        Host.startBackend();
        // The test must start signed out so that the drawer offers the login item.
        Host.signOut();
    }

    @Test
    public void vendorWithoutABusinessTypeCompletesTheVendorProfileAfterLoggingIn() throws Exception {
        // a vendor account the server holds without a business type
        String email = "kadek." + Long.toString(System.nanoTime(), 36) + "@onta.example";
        // Registering through the API with member type 3 and no business type produces the
        // incomplete vendor that the login flow has to catch.
        Host.call("POST", "users/registration", null, new JSONObject().put("email", email)
                .put("password", "vendor789").put("fullName", "Kadek Surya").put("memberType", 3));

        // the drawer's login item of the social pages
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Lets the main screen finish its start-up work before the drawer menu is used.
        shadowOf(Looper.getMainLooper()).idle();
        ((NavigationView) main.findViewById(R.id.navigationView)).getMenu().performIdentifierAction(R.id.navLogin, 0);
        // Idles so the login form is in place before its fields are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((InputEditTextView) main.findViewById(R.id.txtEmail)).setText(email);
        ((InputEditTextView) main.findViewById(R.id.txtPassword)).setText("vendor789");
        // The login request is answered asynchronously; the setup screen is expected instead of a
        // finished login.
        main.findViewById(R.id.btnLogin).performClick();
        // The peek leaves the intent in place, so it can still be taken at the next step.
        Host.idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);

        // the vendor form opens in edit mode to complete the profile
        ShadowActivity.IntentForResult setupIntent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ProfileVendorSetupActivity.class.getName(), setupIntent.intent.getComponent().getClassName());
        // The edit-mode extra tells the vendor form to complete an existing account rather than a
        // fresh registration.
        assertTrue(setupIntent.intent.getBooleanExtra("extra.mode.edit", false));
        final ProfileVendorSetupActivity setup = Robolectric.buildActivity(ProfileVendorSetupActivity.class, setupIntent.intent).setup().get();
        // Waits until the form's lists have loaded before choosing from them.
        Host.idleUntil(() -> setup.findViewById(R.id.layoutContent).getVisibility() == View.VISIBLE);
        ((InputSpinnerView) setup.findViewById(R.id.txtBusinessType)).setSelection(2);
        ((InputEditTextView) setup.findViewById(R.id.txtCompanyName)).setText("Kadek Homestay");
        // Idles so the spinner selection is applied before submitting.
        shadowOf(Looper.getMainLooper()).idle();
        setup.findViewById(R.id.button_submit).performClick();
        Host.idleUntil(setup::isFinishing);
        // The form must finish with `RESULT_OK` for the login to continue.
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());

        // back on the login page the login completes: signed in, the home page
        shadowOf(main).receiveResult(setupIntent.intent, Activity.RESULT_OK, shadowOf(setup).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The stored user carries the full name given at registration, which shows that the login
        // completed and was saved.
        assertEquals("Kadek Surya", UserModel.loadFromPreferences(app).getFullName());
        long id = Session.getInstance(app).getId();
        // The server's vendor profile shows that the business type and company name were saved for
        // this account.
        JSONObject vendor = Host.call("GET", "users/" + id + "/profile", null)
                .getJSONObject("data").getJSONObject("profile_vendor");
        assertEquals("Homestay", vendor.getJSONObject("business_type").getString("name"));
        assertEquals("Kadek Homestay", vendor.getString("companyName"));
    }
}
