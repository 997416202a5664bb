/*
 * Checks TimelineVoteService sending a vote or an unvote for a post to the backend, and scheduling
 * an AlarmManager retry when the request fails. Each test signs in, runs the intent service on
 * this thread through handleIntent, and then reads the post back from the backend or inspects the
 * next scheduled alarm. A retry alarm carries the original extras plus a backOff in milliseconds
 * that starts at 5000 and doubles on each failed retry; its RetryReceiver starts the service again
 * with them.
 */
package id.code.onta.android.component.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import id.code.onta.android.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class TimelineVoteServiceTest {
    private Application app;
    /**
     * Session token of the signed-in user, so that reading a post shows that user's own vote.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.signIn("tom@onta.example", "leader123");
        token = Host.token();
    }

    @After
    public void tearDown() {
        // Ends the session begun in setUp.
        Host.signOut();
    }

    private void send(Intent intent) {
        Robolectric.buildIntentService(TimelineVoteService.class, intent).create().handleIntent();
    }

    private Intent vote(long postId, boolean unvote) {
        // id is the post id; a true extra.unvote makes the request an unvote.
        return new Intent(app, TimelineVoteService.class).putExtra("id", postId).putExtra("extra.unvote", unvote);
    }

    private JSONObject post(long id) throws Exception {
        return Host.call("GET", "posts/" + id, token, null).getJSONArray("data").getJSONObject(0);
    }

    private ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    @Test
    public void voteThenUnvoteChangesThePostOnTheServer() throws Exception {
        // voteCount is read first because it may already hold other votes; only the difference is
        // checked.
        int before = post(4).getInt("voteCount");

        send(vote(4, false));
        assertEquals(1, post(4).getInt("vote"));
        assertEquals(before + 1, post(4).getInt("voteCount"));

        send(vote(4, true));
        assertEquals(0, post(4).getInt("vote"));
        assertEquals(before, post(4).getInt("voteCount"));
        // Successful requests leave no retry scheduled.
        assertNull(nextAlarm());
    }

    @Test
    public void aFailedVoteIsRetriedWithADoublingBackOff() {
        // Post 999 is expected to fail, so an alarm is set with the first back-off.
        send(vote(999, false));
        ShadowAlarmManager.ScheduledAlarm first = nextAlarm();
        Intent retry = shadowOf(first.operation).getSavedIntent();
        assertEquals(999, retry.getLongExtra("id", 0));
        assertEquals(5000, retry.getIntExtra("backOff", 0));

        // The alarm's receiver starts the service again with the alarm's extras.
        new TimelineVoteService.RetryReceiver().onReceive(app, retry);
        Intent restarted = shadowOf(app).getNextStartedService();
        assertEquals(TimelineVoteService.class.getName(), restarted.getComponent().getClassName());
        // The restarted intent fails again, and the new alarm's backOff doubles from 5000 to
        // 10000.
        send(restarted);
        assertEquals(10000, shadowOf(nextAlarm().operation).getSavedIntent().getIntExtra("backOff", 0));
    }

    @Test
    public void anUnvoteTheServerRefusedIsRetriedAsAnUnvote() throws Exception {
        send(vote(2, false));
        // The unvote sent while this property is set fails, as the vote of 1 below shows; clearing
        // it in finally lets the later calls succeed.
        System.setProperty("backend.maintenance", "true");
        try {
            send(vote(2, true));
        } finally {
            System.clearProperty("backend.maintenance");
        }
        assertEquals(1, post(2).getInt("vote"));

        // The alarm goes off: its broadcast reaches RetryReceiver, which starts the service again.
        nextAlarm().operation.send();
        // Runs the pending broadcast on the main looper, so RetryReceiver has started the service
        // before the started intent is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        send(shadowOf(app).getNextStartedService());
        // The retried request is still an unvote, so the post's vote goes back to 0.
        assertEquals(0, post(2).getInt("vote"));
    }

    @Test
    public void aRepeatedVoteIsNotRetried() throws Exception {
        send(vote(1, false));
        assertEquals(1, post(1).getInt("vote"));
        // Voting again on a post that already has this user's vote must not arm a retry.
        send(vote(1, false));
        assertNull(nextAlarm());
        // Unvotes to put post 1 back as it was for the other tests.
        send(vote(1, true));
    }
}
