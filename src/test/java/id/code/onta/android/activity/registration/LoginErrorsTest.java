/*
 * Checks failed login and registration attempts on the real screens. Each test starts from the
 * login page with the backend restarted and no session. A test then submits a form and waits for
 * the matching error dialog, or checks that local validation stopped the request. Finally it
 * checks that the screen stayed open and, for login, that no token was stored.
 */
package id.code.onta.android.activity.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;

import id.code.commons.android.view.InputEditTextView;
import id.code.onta.android.Host;
import id.code.onta.android.R;
import id.code.onta.android.ShownDialog;
import id.code.onta.android.activity.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The error paths of logging in and registering that the screens check. */
@RunWith(RobolectricTestRunner.class)
public class LoginErrorsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() {
        Host.startBackend();
        Host.signOut();
        // Every test begins on the marketplace login page with no session.
        main = LoginPage.open();
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndKeepsTheLoginPage() throws Exception {
        ((InputEditTextView) main.findViewById(R.id.txtEmail)).setText("rina@onta.example");
        ((InputEditTextView) main.findViewById(R.id.txtPassword)).setText("not-her-password");
        main.findViewById(R.id.btnLogin).performClick();
        // The dialog shows the server's error code and message exactly, so the text is matched in
        // full.
        Host.idleUntil(() -> ShownDialog.withMessage("[10009] Wrong email or password") != null);
        assertFalse(main.isFinishing());
        // No token means a rejected login leaves no session behind.
        assertNull(Host.token());
    }

    @Test
    public void emptyFieldIsMarkedAndNothingIsSent() {
        ((InputEditTextView) main.findViewById(R.id.txtEmail)).setText("rina@onta.example");
        // The password field is left empty, so local validation should stop the submit.
        main.findViewById(R.id.btnLogin).performClick();
        // Idling runs anything the click posted, so a request started by it would show up before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("The password must be filled", ((InputEditTextView) main.findViewById(R.id.txtPassword)).getError());
        // no progress dialog: no request went out
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A progress dialog is shown whenever a request goes out, so finding none shows that
            // the validation stopped the submit first.
            assertFalse(dialog instanceof ProgressDialog);
        }
        assertFalse(main.isFinishing());
    }

    @Test
    public void registeringWithATakenEmailIsRefused() throws Exception {
        // The email already belongs to a seeded account, so the server refuses the registration.
        final RegistrationActivity registration = LoginPage.openRegistration();

        ((InputEditTextView) registration.findViewById(R.id.txtEmail)).setText("rina@onta.example");
        ((InputEditTextView) registration.findViewById(R.id.txtPassword)).setText("another123");
        ((InputEditTextView) registration.findViewById(R.id.txtPasswordRetype)).setText("another123");
        registration.findViewById(R.id.btnRegister).performClick();
        Host.idleUntil(() -> ShownDialog.withMessage("The email is already taken") != null);
        assertFalse(registration.isFinishing());
    }
}
