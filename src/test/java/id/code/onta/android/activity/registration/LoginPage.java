/*
 * Opens the login page the way the marketplace does, as MainActivity with the "marketplace" extra
 * set to true. It can also go one step further to the registration page opened from it. Each
 * helper idles the main looper before returning, so posted work has run.
 */
package id.code.onta.android.activity.registration;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import id.code.onta.android.activity.home.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The login page as the marketplace opens it (MainActivity with the "marketplace" extra). */
final class LoginPage {
    private LoginPage() {
    }

    static MainActivity open() {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("marketplace", true)).setup().get();
        // Idling runs work the activity posted during setup, so its views are ready for tests.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The registration page the login page's Register opens. */
    static RegistrationActivity openRegistration() {
        MainActivity main = open();
        // Register starts RegistrationActivity with a plain start, not for a result. The started
        // intent is taken from the queue and built into the activity.
        main.findViewById(id.code.onta.android.R.id.btnRegister).performClick();
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return registration;
    }
}
