/*
 * Checks that ChatSendService sends the local ChatMessageQueue outbox to the test backend in
 * insertion order, and how it behaves when the server refuses a message or rejects the session.
 * Each test queues messages with insertOutbox, runs onHandleIntent once on a fresh service, and
 * then inspects the outbox, the conversation rows on the backend and any AlarmManager retry.
 */
package id.code.onta.android.component.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import id.code.commons.android.model.Model;
import id.code.commons.android.model.Session;
import id.code.onta.android.Host;
import id.code.onta.android.database.ChatMessageQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatSendServiceTest {
    private Application app;
    private long requestId;

    @Before
    public void setUp() throws Exception {
        Host.startBackend();
        app = RuntimeEnvironment.getApplication();
        // Multiplying by ten keeps requestId + 1 clear of the next test's base: a clock even 1 ms
        // later gives a base at least 10 higher.
        requestId = System.currentTimeMillis() * 10;
        Host.signIn("rina@onta.example", "secret123");
    }

    @Test
    public void outboxIsSentOldestFirstAndThePartnerThenReadsIt() throws Exception {
        ChatMessageQueue.insertOutbox(1, requestId, 2, "first " + requestId, -1);
        // The second message has non-ASCII text, so the round trip also checks its encoding.
        ChatMessageQueue.insertOutbox(1, requestId + 1, 2, "Sampai jumpa di café ☕", -1);

        runService();

        // An empty outbox means both messages were accepted and deleted.
        assertNull(ChatMessageQueue.loadOldestOutbox());
        // Reads the thread from the partner's side with a separate token, which shows the messages
        // reached the server and did not merely leave the queue.
        String budi = Host.token("budi@onta.example", "vendor123");
        JSONArray rows = Host.call("POST", "conversations/users", budi,
                new JSONObject().put("partnerId", 1).put("limit", 15).put("last", 0))
                .getJSONObject("data").getJSONArray("row");
        // The later message is expected in row 0 and the earlier one in row 1.
        assertEquals("Sampai jumpa di café ☕", rows.getJSONObject(0).getString("message"));
        assertEquals("first " + requestId, rows.getJSONObject(1).getString("message"));
    }

    @Test
    public void aRefusedMessageStaysAheadOfLaterOnesAndArmsARetry() throws Exception {
        // Partner 999 is expected to be refused; the later message to partner 2 must then wait
        // behind it.
        ChatMessageQueue.insertOutbox(1, requestId, 999, "to nobody", -1);
        ChatMessageQueue.insertOutbox(1, requestId + 1, 2, "waits", -1);

        runService();

        // The refused message is still the oldest, so it was kept rather than skipped.
        assertEquals(requestId, ChatMessageQueue.loadOldestOutbox().getRequestId());
        List<Model> waiting = new ArrayList<>();
        ChatMessageQueue.loadOutboxForPartner(2, waiting);
        // The message to partner 2 is still queued, so the run stopped at the refusal and did not
        // send past it.
        assertEquals(1, waiting.size());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent retry = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(ChatSendService.RetryReceiver.class.getName(), retry.getComponent().getClassName());
        // The first retry carries a back-off of 5000 ms in the backOff extra.
        assertEquals(5000, retry.getIntExtra("backOff", 0));

        // Fires the receiver by hand with the saved intent; it must start the service again and
        // pass the back-off on.
        new ChatSendService.RetryReceiver().onReceive(app, retry);
        Intent restarted = shadowOf(app).getNextStartedService();
        assertEquals(ChatSendService.class.getName(), restarted.getComponent().getClassName());
        assertEquals(5000, restarted.getIntExtra("backOff", 0));
    }

    @Test
    public void anExpiredSessionStopsTheRunWithoutRetry() throws Exception {
        // Replaces the stored auth token with one the backend rejects, before anything is queued.
        Session.getInstance(app).withAuthToken("Bearer expired").save(app);
        ChatMessageQueue.insertOutbox(1, requestId, 2, "kept", -1);

        runService();

        assertEquals(requestId, ChatMessageQueue.loadOldestOutbox().getRequestId());
        // No alarm: a rejected session ends the run without a retry, while the message stays
        // queued.
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    private void runService() {
        // Calls onHandleIntent on the test thread, so every send has finished when this returns.
        Robolectric.buildService(ChatSendService.class).create().get().onHandleIntent(new Intent());
    }
}
