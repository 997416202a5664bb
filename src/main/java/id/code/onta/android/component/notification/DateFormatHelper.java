/*
 * Shared SimpleDateFormat patterns in the default locale, plus helpers that format epoch seconds
 * or milliseconds and parse text with a fallback value. The formats are built in the static
 * initializer and can be rebuilt by calling initFormats.
 */
package id.code.onta.android.component.notification;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatHelper {
	public static DateFormat timeFormat;

	public static DateFormat longDateFormat;

	public static DateFormat usDateFormat;

	public static DateFormat isoDateFormat;

	public static DateFormat dateTimeFormat;

	static {
		initFormats();
	}

	/**
	 * Returns epoch milliseconds, or defaultValue when the text does not match the format; e.g.
	 * "02/15/1990" with usDateFormat gives local midnight of that day.
	 */
	public static Long parseDateOrDefault(String date, DateFormat format, Long defaultValue) {
		try {
			return format.parse(date).getTime();
		}
		catch (ParseException e) {
		}

		return defaultValue;
	}

	/**
	 * Takes epoch seconds, not milliseconds: 86400 becomes 86,400,000 ms, which prints as
	 * 1970-01-02 in a UTC time zone.
	 */
	public static String formatDate(long date) {
		return isoDateFormat.format(new Date(date * 1000));
	}

	public static String formatTime(long date) {
		return timeFormat.format(new Date(date * 1000));
	}

	/**
	 * Expects milliseconds and measures from now, giving text such as "5 minutes ago"; the Seconds
	 * variant scales its input first.
	 */
	public static String formatRelativeTime(long time) {
		return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
				DateUtils.SECOND_IN_MILLIS).toString();
	}

	public static String formatRelativeTimeSeconds(long timeSeconds) {
		return formatRelativeTime(timeSeconds * 1000);
	}

	/**
	 * Recreates every format with the current default locale; the static fields are replaced
	 * rather than changed in place.
	 */
	public static void initFormats() {
		timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		longDateFormat = new SimpleDateFormat("d MMMM yyyy", Locale.getDefault());
		usDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
		dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	}
}
