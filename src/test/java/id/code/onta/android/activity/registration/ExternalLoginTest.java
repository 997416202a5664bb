/*
 * Runs the Facebook and Google login flows from the login page against the backend. The test fakes
 * what each SDK's own screen would return: a current AccessToken for Facebook, and a
 * GoogleSignInAccount in the result intent for Google. The app then talks to the server itself.
 * The Google test continues through registration: it runs the photo-download service, picks a
 * member type, fills the profile setup, and runs the upload service. Finally it reads the new user
 * back from the server. startedService drains the started-service queue to find the intents these
 * services were started with.
 */
package id.code.onta.android.activity.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.app.Application;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Status;
import com.philliphsu.bottomsheetpickers.date.DatePickerDialog;

import id.code.commons.android.view.InputEditTextView;
import id.code.onta.android.activity.profile.ProfileSetupActivity;
import id.code.onta.android.component.service.PhotoProfileUploadService;
import id.code.onta.android.component.service.PhotoRegistrationExternalService;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.ShadowGraphRequest;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.login.FacebookLoginResult;

import id.code.commons.android.model.Session;
import id.code.commons.android.session.UserSession;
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
        // Clearing any session from an earlier test makes the login page start signed out.
        Host.startBackend();
        Host.signOut();
        // The device installs the providers of the manifest before the app starts; Facebook's
        // initialises its SDK.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "id.code.onta.android.FacebookInitProvider");
    }

    @Test
    public void facebookAccountOfARegisteredEmailLogsInFromTheMarketplace() throws Exception {
        // Clicking the Facebook button only starts FacebookActivity for a result; the lines below
        // play that activity's part.
        final MainActivity main = LoginPage.open();
        main.findViewById(R.id.btnFacebook).performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), login.intent.getComponent().getClassName());

        // Rina signs in to Facebook
        AccessToken token = new AccessToken("fb-token-rina", FacebookSdk.getApplicationId(), "10210000000000001",
                Arrays.asList("public_profile", "email"), null, AccessTokenSource.WEB_VIEW, null, null, null);
        // Setting the current token before delivering the result matches what the SDK leaves
        // behind after a real sign-in.
        AccessToken.setCurrentAccessToken(token);
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, FacebookLoginResult.of(login.intent, token));
        // The login page finishes only once the server has answered, so waiting on isFinishing
        // covers the whole exchange.
        Host.idleUntil(main::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        // The Facebook account's email belongs to seeded user 1, so the login maps onto that
        // existing user instead of registering a new one.
        assertEquals(1L, Session.getInstance(app).getId());
        assertTrue(UserSession.getSession(app).getAuthToken().startsWith("Bearer "));
        assertEquals("Rina Wijaya", UserModel.loadFromPreferences(app).getFullName());
        // the server linked her Facebook account to her user
        assertEquals("10210000000000001", Host.call("GET", "users/1/profile", null).getJSONObject("data").getString("facebookId"));
    }

    @Test
    public void newGoogleAccountRegistersWithItsPhotoAndTheServerHoldsIt() throws Exception {
        // A base-36 form of nanoTime makes the Google id, the email and the nickname unique. The
        // server therefore sees an unknown account each time the test runs.
        String stamp = Long.toString(System.nanoTime(), 36);
        final MainActivity main = LoginPage.open();
        main.findViewById(R.id.btnGoogle).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SignInHubActivity.class.getName(), signIn.intent.getComponent().getClassName());

        // Google's sign-in screen answers with the account (the SDK reads it from this intent); its
        // photo is a picture the backend stand-in holds
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject()
                .put("id", "g-" + stamp).put("email", "dewi." + stamp + "@gmail.example")
                .put("displayName", "Dewi Anggraini").put("photoUrl", "https://service.example/app/media/user_photos/budi-1.png")
                .put("expirationTime", Long.toString(System.currentTimeMillis() / 1000 + 3600))
                .put("obfuscatedIdentifier", "g-" + stamp).put("grantedScopes", new JSONArray()).toString());
        // The sign-in result is passed as the two extras the Google SDK reads from its hub
        // activity's answer.
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));

        // unknown to the server (10007): the photo is fetched and the member type asked
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btnTraveler) != null);
        // The download service is only started, not run, so the test runs it synchronously below.
        Intent photoDownload = startedService(PhotoRegistrationExternalService.class);
        Robolectric.buildIntentService(PhotoRegistrationExternalService.class, photoDownload).create().handleIntent();
        // Running the main looper lets the app handle what the service reported before the member
        // type is chosen.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnTraveler).performClick();

        // Choosing the member type starts the profile setup for a result. Its intent carries the
        // UserModel built from the Google account and the downloaded photo's local path.
        Intent setupIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        UserModel user = setupIntent.getParcelableExtra(UserModel.class.getSimpleName());
        assertEquals("g-" + stamp, user.getGoogleId());
        assertEquals("Dewi Anggraini", user.getFullName());
        assertTrue(new File(user.getProfilePhoto()).length() > 0);

        final ProfileSetupActivity setup = Robolectric.buildActivity(ProfileSetupActivity.class, setupIntent).setup().get();
        // The setup shows its content only after loading, so fields are filled after that.
        Host.idleUntil(() -> setup.findViewById(R.id.layoutContent).getVisibility() == View.VISIBLE);
        ((InputEditTextView) setup.findViewById(R.id.txtNickName)).setText("dewi" + stamp);
        // Tapping the birthday field shows a bottom-sheet DatePickerDialog fragment. The looper is
        // idled so the fragment transaction commits before the loop below looks for it.
        setup.findViewById(R.id.txtBirthday).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the positive button on the picker's dialog accepts its preselected date, which
        // is enough for the form to pass.
        for (Fragment fragment : setup.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DatePickerDialog) {
                ((android.app.DatePickerDialog) ((DatePickerDialog) fragment).getDialog())
                        .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        setup.findViewById(R.id.button_submit).performClick();
        // The setup finishes once the server has accepted the profile.
        Host.idleUntil(setup::isFinishing);

        // the photo upload the setup starts
        Intent upload = startedService(PhotoProfileUploadService.class);
        // The photo upload also only starts a service, so it is run here before the server is
        // asked for the stored photo path.
        Robolectric.buildIntentService(PhotoProfileUploadService.class, upload).create().handleIntent();

        long id = Session.getInstance(app).getId();
        JSONObject held = Host.call("GET", "users/" + id + "/profile", null).getJSONObject("data");
        assertEquals("g-" + stamp, held.getString("googleId"));
        assertEquals("dewi." + stamp + "@gmail.example", held.getString("email"));
        assertEquals("Dewi Anggraini", held.getString("fullName"));
        // The stored photo path must start with the new user's id and a dash. The assertion
        // message shows the actual path when it fails.
        assertTrue(held.getString("profilePhoto"), held.getString("profilePhoto").startsWith("media/user_photos/" + id + "-"));
    }

    /** The latest start of this service since the last look. */
    private Intent startedService(Class<?> service) {
        Intent found = null;
        for (Intent started; (started = shadowOf((Application) app).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && service.getName().equals(started.getComponent().getClassName())) found = started;
        }
        assertNotNull(service.getSimpleName() + " was not started", found);
        return found;
    }
}
