/*
 * Sends a vote or unvote for one post to the API on the service's worker thread and, when the
 * request fails in a way that may pass, sets a delayed retry. onHandleIntent builds the post's
 * votes URL and sends a DELETE or POST. The response handler, or a thrown exception, calls
 * scheduleRetry, which sets a wake-up alarm aimed at RetryReceiver, and that receiver restarts
 * this service with the copied extras. The backOff extra travels through this loop, so each retry
 * of a post waits longer, up to 900000 ms.
 */
package id.code.onta.android.component.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import id.code.commons.android.model.Session;
import id.code.commons.android.util.StringUtils;
import id.code.onta.android.App;
import id.code.onta.android.model.ApiResponse;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TimelineVoteService extends IntentService
{
	private static final String TAG = TimelineVoteService.class.getSimpleName();
	/**
	 * Kept as a field because inside the anonymous handler below, this refers to the handler and
	 * not the service.
	 */
	private Context context = this;

	private SyncHttpClient httpClient;
	public TimelineVoteService()
	{
		super(TAG);
		this.httpClient = new SyncHttpClient(false, 80, 443);
	}

	/**
	 * Shared by the handler and the catch block of one run; whichever schedules first sets the
	 * flag, and later calls set no second alarm.
	 */
	static class RetryState
	{
		boolean scheduled;
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null) {
			try {
				final long id = intent.getLongExtra("id", 0);
				final boolean unVote = intent.getBooleanExtra("extra.unvote", false);

				final String url = String.format(
						Locale.US,
						"%sposts/%d/votes",
						"https://service.example/app/api/mobile/v1/",
						id);

				final String authToken = Session.getInstance(this).getAuthToken();
				final RequestParams params = new RequestParams();

				final RetryState retryState = new RetryState();

				// With no token nothing is sent and no retry is set, but the finally block still
				// runs.
				if (StringUtils.isBlank(authToken)) {
					return;
				}

				httpClient.addHeader("Authorization", authToken);
				
				final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// A parsable body retries unless its meta status code is in finalCodes; an
						// unparsable body or no body at all schedules a retry.
						if (responseBody != null) {
							String originalString = new String(responseBody);
							App.logError(TAG, error, true);
							App.logDebug(TAG, originalString);
							
							try {
								JSONObject jsonObject = new JSONObject(new String(responseBody));
								ApiResponse response = new ApiResponse(jsonObject);

								if (!isFinalCode(response.getStatusCode())) {
									scheduleRetry(context, retryState, intent, id);
								}
							}
							catch (JSONException e) {
								App.logError(TAG, e, true);
								scheduleRetry(context, retryState, intent, id);
							}
						}
						else {
							App.logError(TAG, error, true);
							scheduleRetry(context, retryState, intent, id);
						}
					}
				};

				try {

					// An unvote is a DELETE and a vote a POST on the same URL, with the same
					// handler.
					if (unVote) {
						httpClient.delete(url, params, responseHandler);
					}
					else {
						httpClient.post(url, params, (ResponseHandlerInterface) responseHandler);
					}
				}
				catch (Exception e) {
					// A failure that the handler already scheduled finds the flag set here, so
					// this call adds no second alarm.
					App.logError(TAG, e, true);
					scheduleRetry(this.context, retryState, intent, id);
				}
			}
			finally {
				// Releases the wake lock that RetryReceiver's startWakefulService took, on every
				// path including the early return.
				RetryReceiver.completeWakefulIntent(intent);
			}
		}
	}

	/**
	 * Alarm target: copies the alarm's extras (id, backOff, extra.unvote) into a new service
	 * intent and starts it holding a wake lock.
	 */
	public static class RetryReceiver extends WakefulBroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// putExtras copies backOff too, so the next failure's nextBackOff doubles the last
			// delay rather than restarting at 5000.
			startWakefulService(context, new Intent(context, TimelineVoteService.class).putExtras(intent));
		}
	}
	
	private static void scheduleRetry(final Context context, final RetryState retryState, final Intent intent, final long id) {
		scheduleAlarm(context, retryState, intent, id, TimelineVoteService.RetryReceiver.class);
	}

	/**
	 * Meta status codes after which a failed request is not retried.
	 */
	static int[] finalCodes = { 
		10002, 10013, 10006, 10026, 10031, 10015
	};

	private boolean isFinalCode(int statusCode) {
		for (int i : finalCodes) {
			if (i == statusCode) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return Next back off in milliseconds (minutes max 15)
	 */
	private static int nextBackOff(Intent intent) {
		// The first attempt has no backOff extra and reads 0. Sequence: 5000, 10000, 20000 …
		// 640000, then 900000 (doubling is capped at 900000), then 900000 from then on.
		int backOff = intent.getIntExtra("backOff", 0);

		if (backOff == 0) {
			backOff = 5000;
		}
		else if (backOff < 900000) {
			backOff = Math.min(backOff * 2, 900000);
		}
		else {
			backOff = 900000;
		}

		return backOff;
	}

	static void scheduleAlarm(
			final Context context,
			final RetryState retryState,
			final Intent intent,
			final long id,
			final Class retryReceiver
		) {
		if (retryState.scheduled == false) {
			retryState.scheduled = true;

			int backOff = nextBackOff(intent);

			Intent retryIntent = new Intent(context, retryReceiver);
			retryIntent.putExtra("backOff", backOff);
			retryIntent.putExtra("id", id);
			// Carries the unvote flag so the retry repeats the same DELETE or POST.
			retryIntent.putExtra("extra.unvote", intent.getBooleanExtra("extra.unvote", false));

			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// The request code is the post id narrowed to int, so retries of one post share a
			// PendingIntent: FLAG_UPDATE_CURRENT refreshes its extras, and setting it again
			// replaces the pending alarm.
			PendingIntent alarmIntent = PendingIntent.getBroadcast(context, (int)id, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			// Counts from boot including sleep, so wall-clock changes don't move it, and wakes the
			// device when due.
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + backOff, alarmIntent);
		}
	}
}
