/*
 * Opens the password reset screen from the login page's forgot-password button and submits one
 * email the server knows and one it does not. A known email hides the reset button, shows a
 * confirmation naming the email, and sets RESULT_OK. An unknown email shows the server's error
 * dialog and leaves the button visible, so the user can try again.
 */
package id.code.onta.android.activity.registration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import id.code.commons.android.view.InputEditTextView;
import id.code.onta.android.Host;
import id.code.onta.android.R;
import id.code.onta.android.ShownDialog;
import id.code.onta.android.activity.home.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.startBackend();
        Host.signOut();
    }

    /** The reset screen as the login page's "Forgot password?" opens it. */
    private PasswordResetActivity openReset() {
        MainActivity main = LoginPage.open();
        main.findViewById(R.id.btnForgotPassword).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PasswordResetActivity.class.getName(), started.getComponent().getClassName());
        PasswordResetActivity reset = Robolectric.buildActivity(PasswordResetActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return reset;
    }

    @Test
    public void resetIsAcceptedForAKnownEmailAndRefusedForAnUnknownOne() throws Exception {
        final PasswordResetActivity known = openReset();
        ((InputEditTextView) known.findViewById(R.id.txtEmail)).setText("budi@onta.example");
        known.findViewById(R.id.btnReset).performClick();
        // The reset button disappears once the server has accepted the request, so its visibility
        // marks the answer.
        Host.idleUntil(() -> known.findViewById(R.id.btnReset).getVisibility() == View.GONE);
        assertEquals("A link to reset your password was sent to budi@onta.example",
                ((TextView) known.findViewById(R.id.txtTitle)).getText().toString());
        // The screen sets RESULT_OK on success, even though it stays open to show the
        // confirmation.
        assertEquals(Activity.RESULT_OK, shadowOf(known).getResultCode());

        final PasswordResetActivity unknown = openReset();
        ((InputEditTextView) unknown.findViewById(R.id.txtEmail)).setText("nobody@onta.example");
        unknown.findViewById(R.id.btnReset).performClick();
        Host.idleUntil(() -> ShownDialog.withMessage("The email is not registered") != null);
        // After a refusal the button stays visible, so the user can send another email.
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.btnReset).getVisibility());
    }
}
