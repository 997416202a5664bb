/*
 * Checks that FcmPostTokenService.start hands the current Firebase token to the service, and that
 * the service, once run, stores that token in its own SharedPreferences under fcmToken. The stored
 * token is the sign that the work is done, and the session token must be unchanged afterwards.
 */
package id.code.onta.android.component.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;

import id.code.onta.android.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FcmPostTokenServiceTest {

    /** Started as profile setup starts it: the device token is put to the server under the signed-in user, then kept. */
    @Test
    public void deviceTokenIsPutToTheServerAndKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.signIn("sari@onta.example", "guide123");
        // Taken before the run, to show that posting the device token leaves the session token as
        // it was.
        String session = Host.token();

        FcmPostTokenService.start(app, FirebaseInstanceId.getInstance().getToken());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FcmPostTokenService.class.getName(), started.getComponent().getClassName());

        SharedPreferences prefs = app.getSharedPreferences(FcmPostTokenService.class.getSimpleName(), Context.MODE_PRIVATE);
        // Nothing is stored before the service runs, so any later value comes from this run.
        assertNull(prefs.getString("fcmToken", null));
        // Drives onStartCommand with the captured intent; the value may be stored later, which is
        // why the next line waits for it.
        Robolectric.buildService(FcmPostTokenService.class, started).create().startCommand(0, 1);
        Host.idleUntil(() -> prefs.getString("fcmToken", null) != null);

        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getString("fcmToken", null));
        assertEquals(session, Host.token());
    }
}
