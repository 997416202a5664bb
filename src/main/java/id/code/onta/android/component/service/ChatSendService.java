/*
 * Drains the local chat outbox by posting each queued message to the conversations endpoint,
 * oldest first, one at a time, on the IntentService worker thread. Each message goes through a
 * blocking SyncHttpClient, so the response handler runs before the loop continues and reports back
 * through a ResultHolder. A send failure hands the original intent to
 * TimelineVoteService.scheduleAlarm with RetryReceiver as the target, and RetryReceiver starts
 * this service again under a wake lock. Every path that has an intent ends by completing it as a
 * wakeful intent.
 */
package id.code.onta.android.component.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import id.code.commons.android.model.Session;
import id.code.onta.android.App;
import id.code.onta.android.model.ApiResponse;
import id.code.onta.android.model.chat.ChatMessageModel;
import id.code.onta.android.database.ChatMessageQueue;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSendService extends IntentService
{
    private static String TAG = ChatSendService.class.getSimpleName();

    private int retryCount = 1;
    private SyncHttpClient httpClient;

    public ChatSendService()
    {
        super(TAG);

        // One client per service instance; the arguments turn off the library's NoHttpResponse
        // workaround and use ports 80 and 443.
        if (httpClient == null)
            httpClient = new SyncHttpClient(false, 80, 443);
        Log.d("uploadImage", "service started: " + System.currentTimeMillis());
    }

    @Override protected void onHandleIntent(final Intent intent)
    {
        String authToken = Session.getInstance(this).getAuthToken();
        // Without an auth token nothing is sent, but any wake lock started for the intent is still
        // released.
        if (authToken == null || intent == null)
        {
            if (intent != null)
                RetryReceiver.completeWakefulIntent(intent);
            return;
        }

        // The session token is attached as the Authorization header for the requests this client
        // makes.
        httpClient.addHeader("Authorization", Session.getInstance(this).getAuthToken());

        try
        {
            // Runs until the outbox is empty, a known server error ends the run, or a failure
            // reschedules it.
            while (true)
            {
                final ChatMessageModel message = ChatMessageQueue.loadOldestOutbox();

                // Null means nothing is left to send; this return still passes through the finally
                // block below.
                if (message == null)
                    return;

                try
                {
                    final ResultHolder result = new ResultHolder();
                    final long requestId = message.getRequestId();
                    String requestPayload = message.toJsonObject().toString();

                    StringEntity entity = new StringEntity(requestPayload, "UTF-8");
                    // Messages are dropped unsent when no user is signed in (id 0), when they were
                    // queued by a different user than the session's, or when they have no partner;
                    // a message with user id 7 while the session id is 9 is deleted and the loop
                    // moves on.
                    if (Session.getInstance(this).getId() == 0 || message.getUserId() != Session.getInstance(this).getId() || message.getPartnerUserId() == 0)
                    {
                        ChatMessageQueue.deleteOutbox(requestId);
                        continue;
                    }

                    // The synchronous client runs the request and its callbacks on this thread, so
                    // result is filled in before the checks after this call.
                    httpClient.post(this, "https://backend.example/api/mobile/v1/conversations",
                            entity, "application/json", new AsyncHttpResponseHandler()
                    {
                        @Override public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                        {
                            // Deleting first means a success removes the message even if the body
                            // below fails to parse.
                            ChatMessageQueue.deleteOutbox(requestId);
                            // Only for media type 0 is the response read and the id in its data
                            // object broadcast as conversationId.
                            if (message.getMediaType().intValue() == 0)
                            {
                                String response = new String(responseBody);
                                JSONObject jsonObject = null;
                                try
                                {
                                    jsonObject = new JSONObject(response).getJSONObject("data");
                                    Log.d("data", jsonObject.toString());
                                    Intent intent = new Intent("com.zalravex.onta.android.onConversationIdReceived");
                                    intent.putExtra("conversationId", jsonObject.getLong("id"));
                                    sendBroadcast(intent);
                                } catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e)
                        {
                            // A body that parses as an ApiResponse decides the outcome; an empty
                            // or unparsable body falls through to recording the error.
                            if (errorResponse != null && errorResponse.length > 0)
                            {
                                result.response = new String(errorResponse);
                                final ApiResponse response = ApiResponse.parse(result.response, false);

                                if (response != null)
                                {
                                    // A known error ends the whole run without scheduling a retry
                                    // and leaves the message in the outbox.
                                    if (response.isKnownError())
                                    {
                                        result.finished = true;
                                        return;
                                    }
                                    else if (response.getStatusCode() == 10003)
                                    {
                                        // Status 10003 removes the message, then falls through to
                                        // record e like any other failure.
                                        ChatMessageQueue.deleteOutbox(requestId);
                                    }
                                }
                            }

                            result.error = e;
                        }
                    });

                    // Rethrowing the recorded error routes it to the catch below, which schedules
                    // a retry and ends this run.
                    if (result.error != null)
                        throw new Exception(result.error);
                    else if (result.finished)
                        return;
                } catch (final JSONException e)
                {
                    // JSON and encoding errors are logged and the loop goes on to the next load.
                    App.logError(TAG, e, true);
                } catch (final UnsupportedEncodingException e)
                {
                    App.logError(TAG, e, true);
                } catch (final Exception e)
                {
                    // Any other failure hands the original intent, this instance's hash code and
                    // RetryReceiver to TimelineVoteService.scheduleAlarm with a fresh RetryState,
                    // then returns; finally still completes the wakeful intent.
                    TimelineVoteService.scheduleAlarm(this, new TimelineVoteService.RetryState(), intent, hashCode(), RetryReceiver.class);
                    return;
                }
            }
        }
        catch (final Exception e)
        {
            // Catches failures outside the per-message block, such as from loading the queue, with
            // the same rescheduling.
            TimelineVoteService.scheduleAlarm(this, new TimelineVoteService.RetryState(), intent, hashCode(), RetryReceiver.class);
        }
        finally
        {
            RetryReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Starts the service with the received extras under a wake lock that completeWakefulIntent in
     * onHandleIntent later releases.
     */
    public static class RetryReceiver extends WakefulBroadcastReceiver
    {
        @Override public void onReceive(final Context context, final Intent intent)
        {
            startWakefulService(context, new Intent(context, ChatSendService.class).putExtras(intent));
        }
    }

    /**
     * Carries the outcome out of the response handler; plain fields are enough because the handler
     * runs on the same thread that reads them.
     */
    private static class ResultHolder
    {
        boolean finished;
        Throwable error;
        String response;
    }
}
