/*
 * Turns timestamps of the form yyyy-MM-dd'T'HH:mm:ss.SSS plus a zone offset into display values:
 * elapsed time, a relative day with time, 12-hour time, AM/PM and a Calendar. Each method builds
 * its own SimpleDateFormat with Locale.US and reads fields in the device's default time zone. On
 * an unparsable string most methods return Constant.ERROR_INVALID_DATE_FORMAT as text,
 * toTimeInMilisecond throws it, and getCalendarFromTime returns null.
 */
package vn.soldenex.gamehawk.helper;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtil {

	/**
	 * Returns epoch milliseconds. A ParseException is rethrown as a plain Exception whose message
	 * is the invalid-format text.
	 */
	public static long toTimeInMilisecond(String date) throws Exception {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US);
		try {
			Date dateTime = simpleDateFormat.parse(date);
			return dateTime.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			throw new Exception(Constant.ERROR_INVALID_DATE_FORMAT);
		}
	}

	/**
	 * Picks the coarsest unit. More than 2 whole days gives "N days", more than 24 hours gives
	 * "Yesterday", and anything less gives hours, or minutes when under an hour. For example, 30 h
	 * ago gives days 1 and hours 30, so "Yesterday"; 3 days 5 h gives "3 days"; 45 min gives "45
	 * min".
	 */
	public static String toDateString(String date) {
		String output = "";

		Date currentDate = new Date();

		try {
			long dateInMilis = currentDate.getTime()
					- DateUtil.toTimeInMilisecond(date);
			long dateInMiliToDays = TimeUnit.MILLISECONDS.toDays(dateInMilis);
			if (dateInMiliToDays > 2) {
				output = dateInMiliToDays + " days";
			} else {
				long dateInMiliToHours = TimeUnit.MILLISECONDS
						.toHours(dateInMilis);
				if (dateInMiliToHours > 24) {
					output = "Yesterday";
				} else {
					// The modulo keeps only the minutes past the whole hour, but minutes are shown
					// only when the hour count is 0.
					long dateInMiliMinutes = TimeUnit.MILLISECONDS
							.toMinutes(dateInMilis)
							% TimeUnit.HOURS.toMinutes(1);
					if (dateInMiliToHours > 0) {
						output = dateInMiliToHours + " hrs";
					} else {
						output = dateInMiliMinutes + " min";
					}
				}
			}
		} catch (Exception e) {
			// Any failure yields the exception's message, so a bad format shows the invalid-format
			// text.
			output = e.getMessage();
		}

		return output;
	}

	public static String toChallengeDateString(String date) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US);
		String outputDate = "";
		Date parsedDate = null;
		try {
			parsedDate = simpleDateFormat.parse(date);
			Date currentDate = new Date();
			Calendar calendar = GregorianCalendar.getInstance();
			calendar.setTime(parsedDate);
			String dateString = DateUtils.getRelativeTimeSpanString(
					parsedDate.getTime(), currentDate.getTime(),
					DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE)
					.toString();
			// For "Today" or "Tomorrow" the word is kept and the time is appended, as in "Today at
			// 03:30 PM". Any other day shows the weekday name instead, as in "Friday at 03:30 PM".
			// KK is the hour from 0 to 11.
			if (dateString.equals("Today") || dateString.equals("Tomorrow")) {
				SimpleDateFormat timeFormat = new SimpleDateFormat(
						" 'at' KK:mm aa", Locale.US);
				outputDate = dateString
						+ timeFormat.format(calendar.getTime());
			} else {
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"EEEE 'at' KK:mm aa", Locale.US);
				outputDate = dateFormat.format(calendar.getTime());
			}
		} catch (ParseException e) {
			e.printStackTrace();
			outputDate = Constant.ERROR_INVALID_DATE_FORMAT;
		}

		return outputDate;
	}

	public static String getHourMinute(String date) {
		String hourMinute = "";
		Date parsedDate = null;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US);
		try {
			parsedDate = simpleDateFormat.parse(date);
			Calendar calendar = GregorianCalendar.getInstance();
			calendar.setTime(parsedDate);
			// Calendar.HOUR is the 12-hour field (0 to 11), so 13:05 gives "01:05" and 12:05 gives
			// "00:05". Pair it with getAmPm for the half of the day.
			hourMinute = String.format(Locale.US, "%02d:%02d",
					calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE));

		} catch (ParseException e) {
			e.printStackTrace();
			hourMinute = Constant.ERROR_INVALID_DATE_FORMAT;
		}

		return hourMinute;
	}

	public static String getAmPm(String date) {
		String amPm = "";
		Date parsedDate = null;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US);
		try {
			parsedDate = simpleDateFormat.parse(date);
			Calendar calendar = GregorianCalendar.getInstance();
			calendar.setTime(parsedDate);
			amPm = calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
		} catch (ParseException e) {
			e.printStackTrace();
			amPm = Constant.ERROR_INVALID_DATE_FORMAT;
		}
		return amPm;
	}

	/**
	 * Returns the calendar zone's short name in the default locale, with "GMT" replaced by a
	 * space, so a name like "GMT+07:00" becomes " +07:00".
	 */
	public static String getTimeZone(Calendar calendar) {
		return calendar.getTimeZone()
				.getDisplayName(false, TimeZone.SHORT, Locale.getDefault())
				.replace("GMT", " ");
	}

	public static Calendar getCalendarFromTime(String date) {
		Calendar calendar = null;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US);
		try {
			Date parsedDate = simpleDateFormat.parse(date);
			calendar = GregorianCalendar.getInstance();
			calendar.setTime(parsedDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Null when the string could not be parsed.
		return calendar;
	}

}
