/*
 * Checks DateUtil's relative-age labels, its day-and-time labels and its 12-hour clock parts
 * against timestamps built from the current clock, and checks that the unparsable inputs tried
 * give the error text or null.
 */
package vn.soldenex.gamehawk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.soldenex.gamehawk.helper.Constant;
import vn.soldenex.gamehawk.helper.DateUtil;

/** DateUtil's labels, on timestamps shaped as the backend sends them. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {
	private static final long MIN = 60_000L, HOUR = 60 * MIN;

	/**
	 * The numeric zone offset in the pattern lets DateUtil read the instant exactly as it reads
	 * server data, and Locale.US keeps the digits and the AM/PM text in ASCII.
	 */
	private static String stamp(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(new Date(millis));
	}

	/** Today (or daysAhead later) at hour:minute, local time. */
	private static String at(int daysAhead, int hour, int minute) {
		// Only the day, hour and minute are changed, so the seconds and milliseconds keep the
		// current clock's values.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, daysAhead);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return stamp(c.getTimeInMillis());
	}

	@Test
	public void toDateStringBucketsElapsedTime() {
		long now = System.currentTimeMillis();
		assertEquals("45 min", DateUtil.toDateString(stamp(now - 45 * MIN)));
		// 5 h 20 min ago is expected to read "5 hrs", so the hour count is truncated, not rounded.
		assertEquals("5 hrs", DateUtil.toDateString(stamp(now - 5 * HOUR - 20 * MIN)));
		assertEquals("Yesterday", DateUtil.toDateString(stamp(now - 30 * HOUR)));
		// 71 hours ago still reads "Yesterday" and 80 hours ago reads "3 days", so the switch to a
		// day count lies between the two.
		assertEquals("Yesterday", DateUtil.toDateString(stamp(now - 71 * HOUR)));
		assertEquals("3 days", DateUtil.toDateString(stamp(now - 80 * HOUR)));
	}

	@Test
	public void challengeDateAndClockParts() {
		assertEquals("Today at 03:15 PM", DateUtil.toChallengeDateString(at(0, 15, 15)));
		assertEquals("Tomorrow at 09:05 AM", DateUtil.toChallengeDateString(at(1, 9, 5)));
		Calendar later = Calendar.getInstance();
		later.add(Calendar.DAY_OF_YEAR, 5);
		String weekday = new SimpleDateFormat("EEEE", Locale.US).format(later.getTime());
		assertEquals(weekday + " at 10:00 AM", DateUtil.toChallengeDateString(at(5, 10, 0)));
		// Calendar.HOUR runs 0..11: 12:30 PM reads "00:30" + "PM"
		assertEquals("00:30", DateUtil.getHourMinute(at(0, 12, 30)));
		assertEquals("PM", DateUtil.getAmPm(at(0, 12, 30)));
		assertEquals("11:05", DateUtil.getHourMinute(at(0, 23, 5)));
		assertEquals("AM", DateUtil.getAmPm(at(0, 0, 5)));
	}

	@Test
	public void unparsableDatesGiveTheErrorText() {
		// None of these strings matches the pattern that stamp() writes, and each one is expected
		// to give the error text from all four label methods and null from getCalendarFromTime.
		for (String bad : new String[] {"yesterday", "2015-03-04T10:00:00Z", ""}) {
			assertEquals(Constant.ERROR_INVALID_DATE_FORMAT, DateUtil.toDateString(bad));
			assertEquals(Constant.ERROR_INVALID_DATE_FORMAT, DateUtil.toChallengeDateString(bad));
			assertEquals(Constant.ERROR_INVALID_DATE_FORMAT, DateUtil.getHourMinute(bad));
			assertEquals(Constant.ERROR_INVALID_DATE_FORMAT, DateUtil.getAmPm(bad));
			assertNull(DateUtil.getCalendarFromTime(bad));
		}
	}
}
