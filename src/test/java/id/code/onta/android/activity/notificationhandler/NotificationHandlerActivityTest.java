/*
 * Checks how the notification router turns the extras of a tapped push notification into a started
 * screen. A post notification makes the router start post detail carrying that post, and only
 * after an asynchronous step. An inbox notification makes it start the home screen flagged to open
 * its inbox, during create.
 */
package id.code.onta.android.activity.notificationhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import id.code.onta.android.Host;
import id.code.onta.android.activity.home.MainActivity;
import id.code.onta.android.activity.timeline.TimelinePostDetailActivity;
import id.code.onta.android.model.timeline.TimelinePostModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tapped push notification: the router rebuilds the message from its extras and starts the target. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHandlerActivityTest {

    @Test
    public void tappedNotificationOpensItsTarget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.signIn("rina@onta.example", "secret123");

        // Both extras are strings, the form in which the router receives them, including the
        // numeric type and post id.
        Intent post = new Intent(app, NotificationHandlerActivity.class).putExtra("notificationType", "0").putExtra("postId", "3");
        NotificationHandlerActivity router = Robolectric.buildActivity(NotificationHandlerActivity.class, post).create().get();
        // Built with create() only, and then waited on, because the post detail start is recorded
        // only after work the router does off the first pass.
        Host.idleUntil(() -> shadowOf(router).peekNextStartedActivity() != null);
        Intent started = shadowOf(router).getNextStartedActivity();
        assertEquals(TimelinePostDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, ((TimelinePostModel) started.getParcelableExtra("TimelinePostModel")).getId());

        Intent inbox = new Intent(app, NotificationHandlerActivity.class).putExtra("notificationType", "5");
        NotificationHandlerActivity inboxRouter = Robolectric.buildActivity(NotificationHandlerActivity.class, inbox).create().get();
        // Read at once without waiting: the inbox route records its start during create itself.
        started = shadowOf(inboxRouter).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("inbox", false));
    }
}
